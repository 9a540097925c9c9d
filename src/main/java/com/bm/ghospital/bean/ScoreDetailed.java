/*
 * Holds one score record: id, user id, score, description and creation time, all as strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class ScoreDetailed implements Serializable {
	private static final long serialVersionUID = 1L;
	public String description;
	public String userId;
	public String score;
	public String createTime;
	public String id;

}
