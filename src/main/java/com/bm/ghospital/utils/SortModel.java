/*
 * Holds one entry of a letter-grouped list: a name and id, the sort letter PinyinComparator and
 * SideBar group on, a selection flag, and a list of Level2Departmenttype.
 */
package com.bm.ghospital.utils;

import com.bm.ghospital.bean.Level2Departmenttype;

import java.io.Serializable;
import java.util.List;

/**
 * 按拼音首字母分组的一项（城市或一级科室）。
 */
public class SortModel implements Serializable {
	/**
	 * A fixed version lets instances serialized earlier still be read while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String id;
	public List<Level2Departmenttype> level2Departmenttype;
	public boolean isChoose;
	/** 拼音首字母（A-Z），热门及非字母开头的为"#" */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
