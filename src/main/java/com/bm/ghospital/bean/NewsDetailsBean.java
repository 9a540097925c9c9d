/*
 * Holds a full news item: the HosNewsDBean fields except description, plus content. width and
 * height stay strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class NewsDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String id;
	public String isCollection;
	public String picture;
	public String width;
	public String height;
	public String updateTime;
	public String content;


}
