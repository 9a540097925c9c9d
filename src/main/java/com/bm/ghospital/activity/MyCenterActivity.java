/*
 * Shows the signed-in user's profile (nickname, address, sex, phone, avatar) and refreshes it from
 * the server on each resume while GHApplication.user holds a user id. Taps lead to profile
 * editing, phone change, password change, the followed list, third-party account binding and
 * logout. The binding popup wraps the login_third view, which initView inflates once, in a new
 * PopupWindow on each showPop call. A receiver registered in initData and removed in onDestroy
 * closes the screen when a "kaiguan" broadcast arrives. WeChat authorization goes through the
 * IWXAPI field, and SSO results come back through onActivityResult to the handler held by
 * LoginUtils.mController.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.UserInfo;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.LoginUtils;
import com.bm.ghospital.utils.NetPictureUtils;
import com.bm.ghospital.utils.ToastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

public class MyCenterActivity extends Activity implements View.OnClickListener,
		IWXAPIEventHandler {
	private TextView search;
	private TextView tv_mynick;
	private TextView tv_myaddress;
	private ImageView iv_my_icon;
	private TextView tv_logout;
	private ImageView iv_sina_log;
	private View login_third;
	private LoginUtils logtils;
	private PopupWindow popupMenu;// 弹出框控件
	private LinearLayout ll_bangding, ll_myphone;
	private TextView tv_myphone, tv_mysex;
	/**
	 * Last mobile number received from the server; stays empty until a response carries a
	 * non-empty mobile, and is handed to RegistActivity when the phone row is tapped.
	 */
	private String telPhone = "";
	SharedPreferencesUtils share = new SharedPreferencesUtils();
	/**
	 * Created in onCreate with the app id, then replaced by a new instance each time wxLogin runs.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts window features requested before the content view is set, so this
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		api = WXAPIFactory.createWXAPI(MyCenterActivity.this,
				"YOUR_WEIXIN_APP_ID", false);
		// initView must run before any click or response arrives, because onClick and
		// successListenen use the views and LoginUtils it assigns.
		initTitle();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getData reads user.userId, so the request is skipped when there is no user or the id is
		// empty; the views then keep their layout text.
		if (GHApplication.user != null
				&& !TextUtils.isEmpty(GHApplication.user.userId)) {
			getData();
		}
	}

	/**
	 * Posts the current userId to Urls.MYMSG and asks for BaseData with UserInfo as the nested
	 * type; the only listener handed over is the success listener below.
	 */
	private void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", GHApplication.user.userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		/**
		 * 获取用户信息 service/users/getOne?userId=xxx
		 */
		request.HttpVolleyRequestPost(Urls.MYMSG, param,
				BaseData.class, UserInfo.class, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// The fetched user replaces the global GHApplication.user, so later readers see
				// the refreshed profile. Each view is updated only for a non-empty field, so an
				// empty server value leaves the previous text in place.
				if (response.data.user != null) {
					GHApplication.user = response.data.user;
					if (!TextUtils.isEmpty(GHApplication.user.nickname)) {
						tv_mynick.setText(GHApplication.user.nickname);
					}
					if (!TextUtils.isEmpty(GHApplication.user.address)) {
						tv_myaddress.setText(GHApplication.user.address);
					}
					if (!TextUtils.isEmpty(GHApplication.user.sex)) {
						// Sex code "0" shows 男 and "1" shows 女; any other non-empty code leaves
						// the label unchanged.
						if (GHApplication.user.sex.equals("0")) {
							tv_mysex.setText("男");
						} else if (GHApplication.user.sex.equals("1")) {
							tv_mysex.setText("女");
						}
					}
					if (!TextUtils.isEmpty(GHApplication.user.mobile)) {
						telPhone = GHApplication.user.mobile;
						tv_myphone.setText(GHApplication.user.mobile);
					}

					if (!TextUtils.isEmpty(GHApplication.user.head)) {
						NetPictureUtils.mSetImageDrawable(
								GHApplication.user.head, iv_my_icon, 2);
					}
				}

			}
		};
	}

	private void initTitle() {
		search = (TextView) findViewById(R.id.search);
		search.setText("个人信息");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		// The right title icon is made visible here and opens DataModifyActivity through onClick.
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setOnClickListener(this);
	}

	private void initView() {
		logtils = new LoginUtils(this);
		LinearLayout ll_my_guanzhu = (LinearLayout) findViewById(R.id.ll_my_guanzhu);
		ll_my_guanzhu.setOnClickListener(this);
		LinearLayout ll_change_password = (LinearLayout) findViewById(R.id.ll_change_password);
		ll_change_password.setOnClickListener(this);

		iv_my_icon = (ImageView) findViewById(R.id.iv_my_icon);
		tv_myaddress = (TextView) findViewById(R.id.tv_myaddress);
		tv_mynick = (TextView) findViewById(R.id.tv_mynick);
		tv_mysex = (TextView) findViewById(R.id.tv_mysex);
		tv_myphone = (TextView) findViewById(R.id.tv_myphone);
		ll_myphone = (LinearLayout) findViewById(R.id.ll_myphone);
		ll_bangding = (LinearLayout) findViewById(R.id.ll_bangding);
		ll_bangding.setOnClickListener(this);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(this);
		// Inflated once with no parent; every popup built in showPop reuses this same view and its
		// listeners.
		login_third = LayoutInflater.from(MyCenterActivity.this)
				.inflate(R.layout.login_third, null);
		iv_sina_log = (ImageView) login_third.findViewById(R.id.iv_sina_log);
		ImageView iv_qq_log = (ImageView) login_third.findViewById(R.id.iv_qq_log);
		ImageView iv_weixin_log = (ImageView) login_third
				.findViewById(R.id.iv_weixin_log);
		iv_qq_log.setOnClickListener(this); // qq登录
		iv_weixin_log.setOnClickListener(this); // 微信登录
		iv_sina_log.setOnClickListener(this); // 新浪登录
		// A tap on the popup's own background closes it like the close buttons do.
		login_third.setOnClickListener(this);
		ll_myphone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right:
			// Sends the text currently on screen, so before the first response arrives the layout
			// defaults are sent, and sex goes as its shown label rather than the "0"/"1" code.
			Intent dataIntent = new Intent(this, DataModifyActivity.class);
			dataIntent.putExtra("nickName", tv_mynick.getText().toString());
			dataIntent.putExtra("address", tv_myaddress.getText().toString());
			dataIntent.putExtra("sex", tv_mysex.getText().toString());
			startActivity(dataIntent);
			break;
		case R.id.iv_weixin_log:
			// This case and the QQ, Sina and login_third cases call popupMenu.dismiss(), so they
			// expect showPop to have assigned popupMenu already.
			popupMenu.dismiss();
			wxLogin();
			break;
		case R.id.iv_qq_log:
			popupMenu.dismiss();
			// QQ binding starts only when QQ Zone SSO support is reported; otherwise a toast asks
			// the user to install the QQ client.
			boolean supportQQ = SocializeConfig.isSupportQQZoneSSO(this);
			if (supportQQ)
			{
				logtils.Binding(SHARE_MEDIA.QQ);
				popupMenu.dismiss();
			} else {
				Toast.makeText(this, "请安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_sina_log:
			// Sina binding starts whether or not SSO support is reported, and the popup closes in
			// both branches.
			boolean supportSina = SocializeConfig.isSupportSinaSSO(this);
			if (supportSina)
			{
				logtils.Binding(SHARE_MEDIA.SINA);
				popupMenu.dismiss();
			} else {
				logtils.Binding(SHARE_MEDIA.SINA);
				popupMenu.dismiss();
			}
			break;
		case R.id.login_third:
			popupMenu.dismiss();
			break;
		case R.id.ll_my_guanzhu: // 我的关注
			intent = new Intent(this, MyAttentionActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myphone:
			Intent mIntent = new Intent(MyCenterActivity.this,
					RegistActivity.class);
			// Passes the extra "Forget" with value 2, together with the last mobile number
			// received.
			mIntent.putExtra("Forget", 2);
			mIntent.putExtra("telPhone", telPhone);
			startActivity(mIntent);
			break;
		case R.id.ll_bangding:
			showPop();
			break;
		case R.id.ll_change_password:
			Intent changePassword = new Intent(this,
					ChangePasswordActivity.class);
			// Reads GHApplication.user directly, so this row expects a signed-in user.
			changePassword.putExtra("username", GHApplication.user.mobile);
			changePassword.putExtra("tag", 1);
			startActivity(changePassword);
			break;
		case R.id.tv_logout: // 退出登录
			// Logout clears the saved "PassWord" entry and the global user before opening
			// LoginActivity, then finishes this screen. logtils.Delete for QQ runs on a separate
			// thread so the UI does not wait for it.
			SharedPreferencesUtils.getInstance().saveInfo("PassWord", "");
			GHApplication.user = null;
			new Thread() {
				public void run() {
					logtils.Delete(SHARE_MEDIA.QQ);
				};
			}.start();
			Intent fIntent = new Intent(MyCenterActivity.this,
					LoginActivity.class);
			startActivity(fIntent);
			finish();
			break;
		}
	}

	private void wxLogin() {

		String APP_ID = "YOUR_WEIXIN_APP_ID";
		// A fresh API object is created with no app id and then registered with APP_ID before the
		// auth request is sent.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(APP_ID);

		SendAuth.Req req = new SendAuth.Req();
		// Asks WeChat for user-info scope authorization; the state string is returned unchanged
		// with the response.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);
	}

	private void showPop() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The popup fills the whole screen and is shown at the top of the window that ll_bangding
		// belongs to.
		popupMenu = new PopupWindow(login_third, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupMenu.setFocusable(true);// 为了能捕捉touch事件

		// A PopupWindow needs a background drawable before the back key and outside touches can
		// dismiss it.
		popupMenu.setBackgroundDrawable(new BitmapDrawable());

		int[] location = new int[2];
		ll_bangding.getLocationOnScreen(location);
		popupMenu.showAtLocation(ll_bangding, Gravity.TOP, 0, 0);
		popupMenu.update();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = LoginUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		ToastUtil.showToast(this, "ssoHandlerCOMMAND_GETMESSAGE_FROM_WX",
				Toast.LENGTH_SHORT);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Registration here must be paired with the unregisterReceiver call in onDestroy, or the
	 * activity's receiver leaks.
	 */
	private void initData() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("kaiguan");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "kaiguan" broadcast closes this screen, whatever its extras.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onReq(BaseReq req) {
		// Shows the raw request, then a second toast naming the type if it is one of the two
		// WeChat message commands.
		ToastUtil.showToast(this, req.toString(), Toast.LENGTH_SHORT);
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			ToastUtil.showToast(this, "COMMAND_GETMESSAGE_FROM_WX",
					Toast.LENGTH_SHORT);
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			ToastUtil.showToast(this, "COMMAND_SHOWMESSAGE_FROM_WX",
					Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Shows the raw response, then a second toast naming the result for success, user cancel
		// or auth denied; other codes get only the first toast.
		ToastUtil.showToast(this, resp.toString(), Toast.LENGTH_SHORT);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ToastUtil.showToast(this, "ERR_OK", Toast.LENGTH_SHORT);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil.showToast(this, "ERR_USER_CANCEL", Toast.LENGTH_SHORT);
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			ToastUtil.showToast(this, "ERR_AUTH_DENIED", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
}
