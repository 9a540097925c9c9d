/*
 * Handles sign-in by phone and password, or through WeChat, QQ or Sina Weibo. The phone login
 * posts the mobile number and the MD5 of the trimmed password. On success it stores the user in
 * GHApplication.user, saves both values in shared preferences and closes the screen. WeChat login
 * sends an authorization request through the static api and learns the outcome only when this
 * activity resumes, through the static WXFROM flag. QQ and Sina go through LoginUtils, whose
 * single sign-on results arrive in onActivityResult, and the three buttons stay unclickable while
 * an authorization runs.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.LoginUtils;
import com.bm.ghospital.utils.MD5Tools;
import com.bm.ghospital.utils.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

/**
 * 登录界面：手机号加密码登录，也可用微信、QQ、新浪微博登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 微信接口，WXEntryActivity用它接收授权结果
	public static IWXAPI api;
	// 微信登录的结果，由WXEntryActivity写入：1 登录成功，2 取消或失败
	public static int WXFROM = 0;
	// 第三方登录按钮，授权时不可点，LoginUtils在授权取消时恢复
	public static ImageView iv_weixin_log, iv_qq_log, iv_sina_log;
	private EditText username, password;
	private LoginUtils logtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// The WeChat API object is static so that the activity receiving the callback can reach
		// it; it is registered right after creation, before any request is sent.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		logtils = new LoginUtils(this);
		initView();
	}

	private void initView() {
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.tv_reigst).setOnClickListener(this);
		iv_weixin_log = (ImageView) findViewById(R.id.iv_weixin_log);
		iv_qq_log = (ImageView) findViewById(R.id.iv_qq_log);
		iv_sina_log = (ImageView) findViewById(R.id.iv_sina_log);
		iv_weixin_log.setOnClickListener(this);
		iv_qq_log.setOnClickListener(this);
		iv_sina_log.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first display and after returning from the WeChat screen; any
		// value other than 1 resets the flag and re-enables the third-party buttons, so a
		// cancelled or failed WeChat login leaves the screen usable.
		if (WXFROM == 1) {
			// 微信登录成功
			WXFROM = 0;
			finish();
		} else {
			WXFROM = 0;
			setThirdClickable(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// Both fields are trimmed, so input of only spaces counts as empty and shows the
			// matching toast instead of sending a request.
			String phone = username.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast(this, "手机号码不能为空", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast(this, "密码不能为空", Toast.LENGTH_SHORT);
			} else {
				login(phone, MD5Tools.encodeByMD5(pwd));
			}
			break;
		case R.id.tv_forget_password:
			Intent forgetIntent = new Intent(this, RegistActivity.class);
			// The forgot-password and register entries open the same RegistActivity; only this
			// "Forget" extra of 1 tells them apart.
			forgetIntent.putExtra("Forget", 1);
			startActivity(forgetIntent);
			break;
		case R.id.tv_reigst:
			startActivity(new Intent(this, RegistActivity.class));
			break;
		case R.id.iv_weixin_log:
			setThirdClickable(false);
			// The scope asks WeChat for user info, and the state string travels with the request
			// and comes back in the authorization response.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ghospital_login";
			api.sendReq(req);
			break;
		case R.id.iv_qq_log:
			setThirdClickable(false);
			logtils.login(SHARE_MEDIA.QQ);
			break;
		case R.id.iv_sina_log:
			setThirdClickable(false);
			logtils.login(SHARE_MEDIA.SINA);
			break;
		}
	}

	/**
	 * 手机号登录，密码以MD5发送；服务器拒绝时HttpVolleyRequest提示它的msg
	 */
	private void login(final String phone, final String md5Password) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", phone);
		param.put("password", md5Password);
		DialogUtils.showProgressDialog("正在登录", this);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		// The error listener is null, so a network or parse failure only shows the message from
		// HttpVolleyRequest.
		request.HttpVolleyRequestPost(Urls.LOGIN, param, BaseData.class,
				UserInfo.class, new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						// Runs only when HttpVolleyRequest saw status "0"; the hashed password,
						// not the plain one, is what gets saved.
						DialogUtils.cancleProgressDialog();
						GHApplication.user = response.data.user;
						SharedPreferencesUtils.getInstance().saveInfo("Phone", phone);
						SharedPreferencesUtils.getInstance().saveInfo("PassWord", md5Password);
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}, null);
	}

	private void setThirdClickable(boolean clickable) {
		iv_weixin_log.setClickable(clickable);
		iv_qq_log.setClickable(clickable);
		iv_sina_log.setClickable(clickable);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = LoginUtils.mController.getConfig().getSsoHandler(requestCode);
		// getSsoHandler returns the Umeng handler that matches requestCode, or null when the
		// result belongs to no single sign-on request; in that case nothing more is done.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
