/*
 * Holds part of HospitalList's fields (no address, description, city or province ids) plus
 * objectId. id is set to 0 explicitly, which is also Java's int default. Coordinates and distance
 * stay strings.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class MyCollectHospitallistBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id=0;
	public String name;
	public String gradeSum;
	public int commentNum;
	public int departmentNum;
	public int doctorNum;
	public String hospitalItem1;
	public String hospitalItem2;
	public String hospitalItem3;
	public String hospitalItem4;
	public String hospitalItem5;
	public String picture;
	public String latitude;
	public String longitude;
	public String distance;
	public String rankName;
	public String objectId;

}
