/*
 * Stand-in for the WeChat SDK (a sign-in service). sendReq(SendAuth.Req) does what the WeChat app
 * does once the user agrees: it opens the app's wxapi.WXEntryActivity with the answer, a code fixed
 * for the app id and the device; handleIntent there hands the handler a SendAuth.Resp with ERR_OK
 * and that code.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "wx_type";
	private static final String EXTRA_ERR_CODE = "wx_err_code";
	private static final String EXTRA_CODE = "wx_code";
	private static final String EXTRA_STATE = "wx_state";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAPI(context, appId);
	}

	/**
	 * checkSignature is ignored in this stub; the WeChat SDK uses it to decide whether to check
	 * the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXAPI(context, appId);
	}

	private static class WXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		WXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// Only SendAuth.Req is answered; any other request gives false, unlike the WeChat SDK,
			// which also sends messages.
			if (!(req instanceof SendAuth.Req)) {
				return false;
			}
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Intent intent = new Intent().setClassName(context.getPackageName(),
					context.getPackageName() + ".wxapi.WXEntryActivity")
					.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
					.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
					.putExtra(EXTRA_CODE, UUID.nameUUIDFromBytes((appId + "/" + device).getBytes()).toString())
					.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_SENDAUTH) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			handler.onResp(resp);
			return true;
		}
	}
}
