/*
 * Holds id, name, departmentNum and sortLetters strings plus an isShow flag. Its child list uses
 * its own type, so entries can nest to any depth.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;
import java.util.List;

public class Level2Departmenttype implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public boolean isShow;
	public String name;
	public String departmentNum;
	public String sortLetters;
	public List<Level2Departmenttype> level2Departmenttype;

}
