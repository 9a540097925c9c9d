/*
 * Carries a comment's author, text, time, grade, praise and reply counts, and five objectItem
 * values as public fields, plus two booleans, show and flag, that start false.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class CommentListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userId;
	public String name;
	public String gradeNum;
	public String content;
	public String createTime;
	public String praise;
	public int replyNum;
	public String head;
	public int agree;
	public String id;
	public String userNickname;
	public String objectItem1;
	public String objectItem2;
	public String objectItem3;
	public String objectItem4;
	public String objectItem5;
	public boolean show = false;
	public boolean flag = false;
	@Override
	public String toString() {
		// The text includes most fields but leaves out the five objectItem fields and flag.
		return "CommentListBean [userId=" + userId + ", name=" + name
				+ ", gradeNum=" + gradeNum + ", content=" + content
				+ ", createTime=" + createTime + ", praise=" + praise
				+ ", replyNum=" + replyNum + ", head=" + head + ", agree="
				+ agree + ", id=" + id + ", userNickname=" + userNickname
				+ ", show=" + show + "]";
	}
}
