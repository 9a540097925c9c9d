/*
 * Holds a user's profile as public strings: id, status, names, mobile, password, addresses, level,
 * score, head, sex, and sign-in, collection and concern counts. Even counts and scores are
 * strings, so callers must parse them before comparing.
 */
package com.bm.ghospital.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userId;
	public String status;
	public String nickname;
	public String mobile;
	public String password;
	public String address;
	public String laddress;
	public String levelName;
	public String userName;
	public String score;
	public String head;
	public String sex;
	public String levelPicture;
	public String signinScore;
	public String levelId;
	public String signinstatus;
	public String collectionNum;
	public String concernNum;
	public String newReplyConcern;
	public String siginNum;

}
