/*
 * Holds one city's id, name and code, all as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class CityBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String code;
}
