/*
 * Holds a single createTime string for one entry.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class SigninListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String createTime;

}
