/*
 * Holds a detail record as public fields: a description, a doctor count, a hospital name, map
 * coordinates as strings, a collection flag as a string, the author, grade and text of one
 * comment, and a total commentNum.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class CouresDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String doctorNum;
	public String description;
	public String commentContent;
	public String commentUserHead;
	public String commentId;
	public String commentGradeSum;
	public String commentUserNickname;
	public String isCollection;
	public int commentNum;
	public String hospitalName;
	public String latitude;
	public String longitude;

}
