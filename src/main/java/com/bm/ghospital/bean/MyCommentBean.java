/*
 * Holds one comment entry. objectType is an int, stored beside separate name fields for hospital,
 * department, doctor and physicalcenter. gradeSum is a float here, unlike the string grade fields
 * in other beans. show starts false and tag starts true.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class MyCommentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public float gradeSum;
	public String id;
	public boolean show = false;
	public String picture;
	public String objectName;
	public String hospitalName;
	public String departmentName;
	public String objectId;
	public String objectItem1;
	public String objectItem2;
	public String objectItem3;
	public String objectItem4;
	public String objectItem5;
	public int objectType;
	public String content;
	public int commentNum;
	public int replyNum;
	public String distance;
	public String createTime;
	public boolean tag = true;
	public String physicalcenterName;
	public String doctorName;
	public int departmentNum;
	public int doctorNum;


}
