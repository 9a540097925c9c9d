/*
 * Top level of a department tree: each entry has an id, a name, a sortLetters key and a list of
 * Level2Departmenttype children.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;
import java.util.List;

public class Level1Departmenttype implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sortLetters;
	public String id;
	public String name;
	public List<Level2Departmenttype> level2Departmenttype;

}
