/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): the single sign-on of one
 * platform's app. The stand-in signs in without that app, so the result an activity receives for
 * the handler's request code carries nothing to hand on.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.addSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
