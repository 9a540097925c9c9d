/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service): a service's settings and the
 * single sign-on handlers, which are shared by all services as the SDK's own.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();
	private boolean showToast = true;

	/** The stand-in service signs in to every platform itself, so each counts as installed. */
	public static boolean isSupportQQZoneSSO(Context context) {
		return true;
	}

	public static boolean isSupportSinaSSO(Context context) {
		return true;
	}

	public static void addSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public void setSsoHandler(UMSsoHandler handler) {
		addSsoHandler(handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void closeToast() {
		showToast = false;
	}

	public boolean isShowToast() {
		return showToast;
	}
}
