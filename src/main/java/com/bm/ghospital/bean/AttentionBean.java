/*
 * Holds one followed topic as read from JSON, with public id and isConcern fields and a name
 * exposed only through its getter.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

/**
 * 一个关注话题（users/getConcernList 的一行）；isConcern 为 "Y" 已关注、"N" 未关注。
 */
public class AttentionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String isConcern;
	private String name;

	public String getName() {
		return name;
	}

	public void setIsConcern(String isConcern) {
		this.isConcern = isConcern;
	}
}
