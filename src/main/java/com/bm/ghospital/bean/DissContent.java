/*
 * Holds a single show flag that stays false until a caller sets it.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class DissContent implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean show = false;

}
