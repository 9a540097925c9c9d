/*
 * Holds one entry as public fields: an int id, name, grade, address, description, rank, five
 * hospitalItem strings, and int counts of comments, departments and doctors. Coordinates, city and
 * province ids and distance are all strings, so callers must parse them before doing any
 * arithmetic.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class HospitalList implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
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
	public String address;
	public String longitude;
	public String latitude;
	public String description;
	public String rankName;
	public String cityId;
	public String provinceId;
	public String distance;

}
