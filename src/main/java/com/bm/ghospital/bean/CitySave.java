/*
 * Wraps a list of CityBean entries in one serializable object.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;
import java.util.List;

public class CitySave implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<CityBean>cityList;

}
