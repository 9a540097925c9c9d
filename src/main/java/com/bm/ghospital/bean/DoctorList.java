/*
 * Holds the same list-entry fields as Doctor except doctorrankName. distance is a double that
 * defaults to 0 under Java's field rules.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class DoctorList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String picture;
	public String gradeSum;
	public double distance;
	public int commentNum;
	public String doctorItem1;
	public String doctorItem2;
	public String doctorItem3;
	public String doctorItem4;
	public String doctorItem5;
	public String hospitalName;
	public String departmentName;
	public String id;

}
