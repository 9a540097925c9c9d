/*
 * Wraps a single userId string in a serializable object.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class PesronMsg implements Serializable{
	private static final long serialVersionUID = 1L;

	public String userId;
}
