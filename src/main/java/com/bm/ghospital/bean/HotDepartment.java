/*
 * Holds an id and a name, both as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class HotDepartment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;

}
