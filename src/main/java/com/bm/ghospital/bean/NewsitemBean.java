/*
 * Holds a title, an id and an update time for one item, all as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class NewsitemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String id;
	public String updateTime;

}
