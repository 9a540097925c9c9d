/*
 * Holds an id, name, picture and score for one entry, all stored as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class ExchangeIntegral implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String picture;
	public String score;
}
