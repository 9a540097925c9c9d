/*
 * Stand-in for the Umeng social SDK (a sign-in and sharing service). Every call answers its
 * listener on the main thread, as the service would once the user has agreed: doOauthVerify signs
 * in with a Bundle whose "uid" is fixed for the platform and the device, getPlatformInfo gives that
 * uid and a screen name, deleteOauth signs out. openShare shares the content set before and shows
 * "分享成功" unless the config's toasts are closed.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid(context, platform));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid(context, platform));
				info.put("screen_name", platform + "_" + uid(context, platform).substring(0, 6));
				listener.onComplete(200, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(200, new SocializeEntity(descriptor));
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void openShare(final Activity activity, boolean forceShowBoard) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (config.isShowToast()) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static String uid(Context context, SHARE_MEDIA platform) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes((platform + "/" + device).getBytes()).toString().replace("-", "");
	}
}
