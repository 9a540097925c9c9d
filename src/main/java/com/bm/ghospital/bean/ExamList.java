/*
 * Holds one entry as public fields: name, rank, grade, a mobile number, coordinates as strings,
 * province and city ids as ints, distance as a float, and five more string fields.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class ExamList implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String gradeSum;
	public int provinceId;
	public int cityId;
	public String rankName;
	public String rankLevel;
	public int commentNum;
	public float distance;
	public String rankId;
	public String picture;
	public String mobile;
	public String latitude;
	public String longitude;
	public String tijianliucheng;
	public String tijianhuanjing;
	public String baogaojiedu;
	public String gexinghuafangan;
	public String fuwutaidu;
}
