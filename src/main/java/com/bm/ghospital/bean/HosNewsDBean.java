/*
 * Holds the same fields as HosNewsBean plus width and height, which are stored as strings, not
 * numbers.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class HosNewsDBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String picture;
	public String title;
	public String description;
	public String width;
	public String height;
	public String id;
	public String updateTime;
	public String isCollection;
}
