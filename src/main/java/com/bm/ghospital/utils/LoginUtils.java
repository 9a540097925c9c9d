/*
 * Runs third-party sign-in through the social SDK. The constructor configures one shared service,
 * and login or Binding then starts OAuth for a chosen platform. When a uid comes back, it is
 * posted to the app server. login posts the uid and platform to Urls.LOGTHIRD, stores the returned
 * user in GHApplication.user and closes LoginActivity. Binding also sends the current user's id,
 * to Urls.LOGBAING. Since mController is static, at least one LoginUtils must be constructed
 * before any other method runs.
 */
package com.bm.ghospital.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.activity.LoginActivity;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoginUtils {

	/**
	 * Static so the configured service outlives each instance. It stays null until the first
	 * constructor call, and the other methods use it without a null check.
	 */
	public static UMSocialService mController;
	private Context context;

	public LoginUtils(Context context) {
		this.context = context;
		// Setup runs only on the first construction. Later instances reuse this configuration,
		// including the QQ handler built from the first context.
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			// 添加新浪sso授权登陆

			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			// These three settings silence the SDK's toasts, its logging and its error-code
			// display.
			mController.getConfig().closeToast();
			Log.LOG=false;
			SocializeConstants.SHOW_ERROR_CODE=false;
			// 添加QQ平台
		
			// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，
			// 参数3为开发者在QQ互联申请的APP kEY.
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			// The handler above is built from the context cast to Activity. The first LoginUtils
			// must therefore get an Activity, or a ClassCastException is thrown before this
			// registration.
			qqSsoHandler.addToSocialSDK();
		}

	}

	/**
	 * All the work happens in the callback. Only onCancel makes the three LoginActivity icons
	 * clickable again.
	 */
	public void login(final SHARE_MEDIA media) {

		mController.doOauthVerify(context, media, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				System.out.println("onStart=======开始授权");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				System.out.println("onError=======授权错误");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// 只记录返回的键名，不记录授权令牌
				System.out.println("value.toString()=======" + (value == null ? null : value.keySet()));
				Logger.e(".......", String.valueOf(value == null ? null : value.keySet()));
				// Success requires a non-empty uid in the returned bundle; a null bundle or a
				// missing uid falls through to the failure toast. On success, getUserInfo starts a
				// progress dialog and a profile fetch alongside the server call built below.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					// uid不为空，获取用户信息
					getUserInfo(media);
					String uid = value.getString("uid");
					if (!TextUtils.isEmpty(uid)) {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("thirdpartyId", uid);
						Logger.e("TDGTDGTDGDTDG", uid);
						param.put("thirdpartyType", "" + String.valueOf(media));
						Logger.e("TDGTDGTDGDTDG", "" + String.valueOf(media));

						// setBean makes the response parse as UserInfo before getData sends the
						// request. onResponse reads data.data.user and casts context to
						// LoginActivity, so login must be called from that activity.
						ServiceHttp s = new ServiceHttp(
								context,
								Urls.LOGTHIRD , param,
								new Response.Listener<BaseData>() {
									@Override
									public void onResponse(BaseData data) {
										GHApplication.user = data.data.user ;
										Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
										((LoginActivity) context).finish();
									}
								});
						s.setBean(UserInfo.class);
						s.getData();
						
					}
				} else {
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				// These static icons on LoginActivity are made clickable again so the user can
				// pick a platform again.
				LoginActivity.iv_sina_log.setClickable(true);
				LoginActivity.iv_qq_log.setClickable(true);
				LoginActivity.iv_weixin_log.setClickable(true);
				Toast.makeText(context, "登录取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same OAuth flow as login, but links the third-party uid to the signed-in account.
	 * GHApplication.user must be non-null when the callback runs, because its userId is read.
	 */
	public void Binding(final SHARE_MEDIA media) {
		// 执行授权
		mController.doOauthVerify(context, media, new SocializeListeners.UMAuthListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
				android.util.Log.e("RUN", "2");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				android.util.Log.e("RUN", "3");
			}

			public void onStart() {
				Toast.makeText(context, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				android.util.Log.e("RUN", "4");

				// 只记录返回的键名，不记录授权令牌
				Logger.e(".......", String.valueOf(value == null ? null : value.keySet()));
				// 获取相关授权信息
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					android.util.Log.e("RUN", "5" + value.keySet());
					String uid = value.getString("uid");
					Logger.e("TDGTDGTDGDTDG", uid);

					if (!TextUtils.isEmpty(uid)) {
						android.util.Log.e("RUN", "6");
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("thirdpartyId", uid);
						Logger.e("TDGTDGTDGDTDG", uid);
						// The current session's userId ties the binding to the logged-in account.
						param.put("userId", GHApplication.user.userId);
						param.put("thirdpartyType", "" + String.valueOf(media));
						ServiceHttp s = new ServiceHttp(
								context,
								Urls.LOGBAING, param,
								new Response.Listener<BaseData>() {
									@Override
									public void onResponse(BaseData data) {
										Toast.makeText(context, "绑定成功", Toast.LENGTH_SHORT).show();

									}
								});
						// Unlike login, no bean is set here, and the response only triggers the
						// success toast.
						s.getData();
					}

				} else {
					android.util.Log.e("RUN", "7");
					Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(context, "授权取消", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Static, so calling setUid on any instance changes what getUid returns on every instance. It
	 * is separate from the local uid variables in the callbacks.
	 */
	private static String uid;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Always removes the QQ authorization, whatever media is passed. Both callbacks are empty, so
	 * nothing is reported back.
	 */
	public void Delete(SHARE_MEDIA media) {
		// 删除QQ授权
		mController.deleteOauth(context, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
			
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, SocializeEntity entity) {

			}

		});
	}

	/**
	 * Shows a progress dialog through DialogUtils, then requests the platform profile. The
	 * profile's screen name and image URL are read into local variables only.
	 */
	private void getUserInfo(SHARE_MEDIA media) {
		DialogUtils.showProgressDialog("正在登录，请稍候...", context);
		mController.getPlatformInfo(context, media, new SocializeListeners.UMDataListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// The map is read only when the status is 200 and the map is non-null; any other
				// status or a null map leaves the callback doing nothing.
				if (status == 200 && info != null) {
					Set<String> keys = info.keySet();
					for (String key : keys) {
						if ("screen_name".equals(key)) {
							String screenName = (String) info.get(key);
						}

						if ("profile_image_url".equals(key)) {
							String imageUrl = (String) info.get(key);
						}
					}

				}

			}
		});
	}
}
