/*
 * Pairs an int id with a display name and a fieldName string.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class GetGradeItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String fieldName;

}
