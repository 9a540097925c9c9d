/*
 * Holds a list entry's fields: name, grade, picture, rank, hospital and department names, five
 * doctorItem strings and a comment count. distance is a double that stays 0 unless it is assigned.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class Doctor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String gradeSum;
	public String picture;
	public String doctorrankName;
	public int commentNum;
	public String doctorItem1;
	public String doctorItem2;
	public String doctorItem3;
	public String doctorItem4;
	public String doctorItem5;
	public String hospitalName;
	public String departmentName;
	public String id;
	public double distance=0;

}
