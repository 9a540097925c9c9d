/*
 * Holds the same fields as MyCollectDepartmentlistBean except objectId, and adds departmentName.
 * commentNum is the only int field.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class courseMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	public String departmentItem1;
	public String departmentItem2;
	public String departmentItem3;
	public String departmentItem4;
	public String departmentItem5;
	public String id;
	public String name;
	public String picture;
	public String gradeSum;
	public int commentNum;
	public String departmentName;
	public String hospitalName;
	public String distance;
	public String doctorNum;

}
