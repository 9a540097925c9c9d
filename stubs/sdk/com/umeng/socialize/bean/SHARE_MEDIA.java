/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): the platforms the app signs in
 * with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN
}
