/*
 * Holds a collected entry's fields: five departmentItem strings, and name, picture, hospital name,
 * grade, doctor count and distance as strings. It also has an int comment count, an id and a
 * separate objectId.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class MyCollectDepartmentlistBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String departmentItem1;
	public String departmentItem2;
	public String departmentItem3;
	public String departmentItem4;
	public String departmentItem5;
	public String id;
	public String name;
	public String picture;
	public int commentNum;
	public String distance;
	public String hospitalName;
	public String gradeSum;
	public String doctorNum;
	public String objectId;


}
