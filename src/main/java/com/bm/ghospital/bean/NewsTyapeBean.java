/*
 * Pairs a name and an id with a select flag, which is false by default.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class NewsTyapeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String id;
	public boolean select;

}
