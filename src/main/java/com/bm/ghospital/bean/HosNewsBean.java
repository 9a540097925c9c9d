/*
 * Holds one news entry: title, update time, picture, id, description and collection flag, all as
 * strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class HosNewsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String updateTime;
	public String picture;
	public String id;
	public String description;
	public String isCollection;

}
