/*
 * Holds the same fields as HopDetail in a different order: address, string coordinates, collection
 * flag, int id, comment count, and one comment's id, author, grade and text.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class Physicalcenter implements Serializable {
	private static final long serialVersionUID = 1L;
	public String address;
	public String commentContent;
	public int id;
	public String isCollection;
	public String commentGradeSum;
	public String latitude;
	public String commentUserNickname;
	public int commentNum;
	public String longitude;
	public String commentId;
	public String commentUserHead;

}
