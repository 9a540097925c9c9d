/*
 * Holds five strings: user id, nickname, content, creation time and head. toString prints all five
 * in declaration order.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class CommentReplyBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userId;
	public String userNickname;
	public String content;
	public String createTime;
	public String head;
	@Override
	public String toString() {
		return "CommentReplyBean [userId=" + userId + ", userNickname="
				+ userNickname + ", content=" + content + ", createTime="
				+ createTime + ", head=" + head + "]";
	}
}
