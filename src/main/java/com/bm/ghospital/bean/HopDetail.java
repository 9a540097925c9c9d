/*
 * Holds an address with string coordinates, a collection flag string, an int id, the total comment
 * count, and the id, author, grade and text of one comment.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class HopDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address;
	public String longitude;
	public String latitude;
	public String isCollection;
	public int commentNum;
	public String commentId;
	public String commentContent;
	public String commentUserHead;
	public String commentUserNickname;
	public int id;
	public String commentGradeSum;

}
