/*
 * One screen serves three flows picked by the integer extra "Forget": 0 registers, 1 recovers a
 * password and 2 changes the account phone number. The mode sets the title and labels, the SMS
 * action type and what submitting does. The user enters a number and requests a code. createCode
 * builds a six-digit code locally, keeps it in the code field and sends it with the number through
 * sendCode; the countdown that blocks the code button starts when that send succeeds. Submitting
 * runs canRegist, which compares the typed code with the stored one; modes 0 and 1 then open the
 * next screen with the number, while mode 2 posts the new number on a worker thread whose result
 * comes back through mHandler.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpPostUtil;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ErrorUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.ToastUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

/**
 * 注册界面，也用于找回密码和修改手机号
 * 
 *         获取验证码计时60s，不可点，之后可点
 */
public class RegistActivity extends Activity implements View.OnClickListener {
	// 返回
	private ImageView ibt_top_back;
	// 标题
	private TextView tv_center;
	// 姓名，电话
	private EditText username;
	/**
	 * Holds the verification code the user types; canRegist compares it with code.
	 */
	private EditText et_password;
	// 验证码，提交
	private TextView tv_phone, tv_get_code, tv_tijiao;
	private LinearLayout ll_regist_tishi;
	/**
	 * Last code built by createCode; it is null until the first request, so before any request
	 * canRegist rejects whatever code is typed, and each new request replaces it.
	 */
	private String code;
	// 判断注册，找回密码，修改手机
	private int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		// A missing extra gives 0; values other than 0, 1 and 2 keep the layout's title, send
		// actionType "register", and make submit do nothing after validation.
		mode = this.getIntent().getIntExtra("Forget", 0);
		initView();
		initTitle();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		username = (EditText) findViewById(R.id.username);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		ll_regist_tishi = (LinearLayout) findViewById(R.id.ll_regist_tishi);

		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(this);

		ibt_top_back = (ImageView) findViewById(R.id.ibt_top_back);
		ibt_top_back.setOnClickListener(this);

		tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
		tv_tijiao.setOnClickListener(this);

		// Checks the number when the field loses focus so a format error shows before a code is
		// requested; an empty field also fails the pattern and shows the format message.
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The pattern below wants eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then
				// nine more digits; a number starting 16 or one with only ten digits fails.
				String phoneNumber = username.getText().toString().trim();
				// 验证手机号
				String telRegex = "^(1([34578][0-9]))\\d{8}$";

				if (hasFocus) {
					// 获得焦点
				} else {
					// 失去焦点
					if (!phoneNumber.matches(telRegex)) {
						ToastUtil
								.showToast(getApplicationContext(),
										"手机号码格式不正确", Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		tv_center = (TextView) findViewById(R.id.tv_center);
		// Must run after initView, because mode 2 relabels tv_tijiao and tv_phone, which initView
		// looks up.
		switch (mode) {
		case 0:
			tv_center.setText("注册");
			break;
		case 1:
			tv_center.setText("找回密码");
			break;
		case 2:
			this.getIntent().getExtras().getString("telPhone");
			tv_center.setText("修改手机号");
			tv_tijiao.setText("提交");
			tv_phone.setText("新手机号");
			break;
		}
		CommentUtils.TitleAnimation(tv_center);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibt_top_back:
			this.finish();
			break;
		case R.id.tv_tijiao:
			// canRegist shows its own toast on failure, so a false result simply ends the click.
			if (canRegist()) {
				if (mode == 0) {
					Intent phoneIntent = new Intent(getApplicationContext(),
							ConfirmationPasswordActivity.class);
					if (!"".equals(username.getText().toString().trim())) {
						phoneIntent.putExtra("username", username.getText()
								.toString().trim());
					}
					startActivity(phoneIntent);
					finish();
				} else if (mode == 1) {
					Intent phoneIntent = new Intent(getApplicationContext(),
							ChangePasswordActivity.class);
					if (!"".equals(username.getText().toString().trim())) {
						phoneIntent.putExtra("username", username.getText()
								.toString().trim());
					}
					startActivity(phoneIntent);
					finish();
				} else if (mode == 2) {
					// Mode 2 stays on this screen until mHandler reports the server result.
					getData();

				}
			}
			break;
		case R.id.tv_get_code:

			// Repeat taps are blocked only once a send succeeds and TimeCount makes the button
			// unclickable.
			if (canSendCode()) {

				// 获取验证码
				createCode();
			}

			break;
		}

	}

	/**
	 * 修改手机号
	 */
	private void getData() {
		DialogUtils.showProgressDialog("正在加载", RegistActivity.this);
		// The blocking HTTP call runs off the main thread; results return through mHandler because
		// dialogs, toasts and finish must run on the main thread.
		new Thread() {
			public void run() {
				try {
					HttpPostUtil post = new HttpPostUtil(
							Urls.CHANGEMYSG);
					post.addTextParameter("userId", GHApplication.user.userId);
					post.addTextParameter("mobile", username.getText().toString()
							.trim());
					byte[] bytes = post.send();
					String result = new String(bytes);
					JSONObject jsonResult = new JSONObject(result);
					// Server status "0" means success; any other status forwards the server's msg
					// text as what=1.
					if (jsonResult.getString("status").equals("0")) {
						mHandler.sendEmptyMessage(0);
					} else {
						Message message = new Message();
						message.obj = jsonResult.getString("msg");
						message.what = 1;
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a network error or JSON that does not parse, is
					// reported as what=1 with the generic error string.
					mHandler.obtainMessage(1, getString(R.string.general_error)).sendToTarget();
				}

			};
		}.start();
	}

	/**
	 * Built without a looper argument while the activity is constructed on the main thread, so its
	 * messages run there. what=0 closes the dialog, stores the new number under "Phone" and closes
	 * the screen; what=1 shows the error text carried in obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtils.cancleProgressDialog();
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				SharedPreferencesUtils.getInstance().saveInfo("Phone",
						username.getText().toString().trim());
				finish();
				break;
			case 1:
				ErrorUtils.showErrorMsg(RegistActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * 发送短连
	 */
	private void sendCode(String code) {
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this);
		param.put("mobile", username.getText().toString().trim());
		param.put("msg", code);
		// Modes 1 and 2 both send the "findpassword" action; every other mode sends "register".
		if (mode == 1) {
			param.put("actionType", "findpassword");
			Logger.e("找回", username.getText().toString().trim());
		} else if (mode == 2) {
			param.put("actionType", "findpassword");
			Logger.e("修改手机号", username.getText().toString().trim());
		} else {
			param.put("actionType", "register");
			Logger.e("注册", username.getText().toString().trim());
		}

		// The success listener closes the progress dialog and starts the countdown; the error
		// listener argument is null.
		request.HttpVolleyRequestPost(
				Urls.SENDCODE, param, BaseData.class,
				CityBean.class, successListener(), null);
	}

	/**
	 * 生成验证码
	 */
	private void createCode() {
		// Each of six SecureRandom digits from 0 to 9 is appended as text, so leading zeros stay:
		// draws 0, 4, 7, 1, 9, 2 give "047192".
		code = "";
		Random rd = new SecureRandom();
		for (int i = 0; i < 6; i++) {
			code += rd.nextInt(10);
		}
		// This dialog is closed by successListener when the send succeeds.
		DialogUtils.showProgressDialog("正在发送", RegistActivity.this);
		sendCode(code);
	}

	/**
	 * 数据请求成功
	 */
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				Toast.makeText(RegistActivity.this, "发送成功", Toast.LENGTH_SHORT)
						.show();
				// 60000 ms in total with 1000 ms ticks; the button shows whole seconds left, so
				// 42700 ms remaining shows "42秒".
				TimeCount tc = new TimeCount(60000, 1000);
				tc.start();
			}
		};
	}

	/**
	 * 判断可不可以获取验证码
	 */
	private boolean canSendCode() {
		// Same number checks as canRegist, without the code checks.
		boolean can = false;
		// 获取输入的账号
		String phoneNumber = username.getText().toString().trim();

		// 验证手机号
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(getApplicationContext(), "手机号码不能为空",
					Toast.LENGTH_SHORT);
		} else if (!phoneNumber.matches(telRegex)) {
			ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确",
					Toast.LENGTH_SHORT);
		} else {
			can = true;
		}

		return can;
	}

	/**
	 * 判断可不可以注册，
	 */
	private boolean canRegist() {
		// Checks run in order and stop at the first failure, each with its own toast: empty
		// number, bad format, empty code, then a code differing from the last one generated. The
		// typed code is not trimmed, so a trailing space makes it differ.
		boolean can = false;
		// 获取输入的账号和验证码
		String phoneNumber = username.getText().toString().trim();
		String verifCode = et_password.getText().toString();

		// 验证手机号
		String telRegex = "^(1([34578][0-9]))\\d{8}$";
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(getApplicationContext(), "手机号码不能为空",
					Toast.LENGTH_SHORT);
		} else if (!phoneNumber.matches(telRegex)) {
			ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确",
					Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(verifCode)) {
			ToastUtil.showToast(getApplicationContext(), "验证码不能为空",
					Toast.LENGTH_SHORT);
		} else if (!verifCode.equals(code)) {
			ToastUtil.showToast(getApplicationContext(), "验证码错误",
					Toast.LENGTH_SHORT);
		} else {
			can = true;
		}

		return can;
	}

	/**
	 * 
	 * @Description 计时器
	 * 
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the button usable again after the countdown so a new code can be requested.
			tv_get_code.setText("重新发送");
			tv_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick so the button stays blocked for the whole countdown.
			tv_get_code.setClickable(false);
			tv_get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, a focused EditText gives up the keyboard when the touch lands
		// outside it; the event is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Reached when the window's views did not consume a non-down event, so the activity's own
		// handler gets it.
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch lies outside its window rectangle; the
	 * bounds are strict, so a touch exactly on an edge counts as outside. A field at (20, 100)
	 * sized 300×50 keeps the keyboard for a touch at (50, 120) and hides it for (50, 200).
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
