/*
 * Top-level response wrapper: a status string, a message, and a MapData payload whose list element
 * type is T.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public MapData<T> data;
	public String msg;

}
