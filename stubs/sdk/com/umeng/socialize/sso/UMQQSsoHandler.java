/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): single sign-on with QQ, under
 * the app's QQ app id and key.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	final String appId;
	final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	@Override
	public int getRequestCode() {
		return 0x5102;
	}
}
