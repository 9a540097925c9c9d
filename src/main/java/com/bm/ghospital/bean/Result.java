/*
 * Holds an address, a uid and a name, all as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address;
	public String uid;
	public String name;
}
