/*
 * Holds detail fields: title, skill, jobtime, description, deanmobile, an address with longitude
 * and latitude as strings, a collection flag string, the total comment count, and the author,
 * grade and text of one comment. Here id is an int.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class DoctorDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String skill;
	public String jobtime;
	public String description;
	public String deanmobile;
	public String longitude;
	public String latitude;
	public String address;
	public int commentNum;
	public String commentUserHead;
	public String commentId;
	public String commentUserNickname;
	public String commentGradeSum;
	public String commentContent;
	public String isCollection;
	public int id;

}
