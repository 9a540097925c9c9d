/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): single sign-on with Sina Weibo.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	@Override
	public int getRequestCode() {
		return 0x5101;
	}
}
