/*
 * Holds four strings: a weidian picture and url, a twoDimensionCode and a companydescription.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class NewHomeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String weidianPicture;
	public String weidianUrl;
	public String twoDimensionCode;
	public String companydescription;
}
