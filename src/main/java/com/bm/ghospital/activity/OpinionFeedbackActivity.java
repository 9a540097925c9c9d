/*
 * Collects a feedback title and body from the user and posts them with the user's id to the
 * feedback endpoint, then closes the screen when the reply arrives. The phone field is filled from
 * the logged-in user and cannot take focus, yet canTijiao still requires it to be non-empty and
 * match the mobile pattern before anything is sent. Touch dispatch is overridden so that a press
 * outside the focused EditText hides the soft keyboard.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.Listener;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;

import java.util.HashMap;

/**
 * 意见反馈
 *
 */
public class OpinionFeedbackActivity extends Activity implements OnClickListener {

	/**
	 * Title, body and phone inputs, found in initView and read again on each submit.
	 */
	private EditText edt_title, edt_content,edt_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initTitle();
		initView();
	}

	private void initView() {
		edt_title = (EditText) findViewById(R.id.edt_title);
		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		TextView tv_tijiao = (TextView) findViewById(R.id.tv_tijiao);
		tv_tijiao.setOnClickListener(this);
		
		// Not focusable, so the field only holds the prefilled mobile number and cannot be typed
		// into.
		edt_phone.setFocusable(false);
		
		if(GHApplication.user != null && !TextUtils.isEmpty(GHApplication.user.mobile)){
			edt_phone.setText(GHApplication.user.mobile);
		}
	}

	private void initTitle() {
		((TextView)findViewById(R.id.search)).setText("反馈意见");
		((ImageView)findViewById(R.id.iv_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_tijiao://提交
			// Submission also needs a logged-in user; without one the tap does nothing and no
			// message is shown.
			if (canTijiao() && (GHApplication.user != null)) {
				tijiaoData(GHApplication.user.userId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判断能否提交
	 */
	private boolean canTijiao() {
		// Checks run in order title, content, phone, and only the first failure is toasted.
		boolean canTijiao = false;
		if (TextUtils.isEmpty(edt_title.getText().toString().trim())) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(edt_content.getText().toString().trim())) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else{
			// The pattern accepts 11 digits that start with 1 followed by 3, 4, 5, 7 or 8, for
			// example 13812345678.
			String regex = "^(1([34578][0-9]))\\d{8}$";
			if(TextUtils.isEmpty(edt_phone.getText().toString().trim())){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			}else if(!edt_phone.getText().toString().trim().matches(regex)) {
				Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}else{
				canTijiao = true;
			}
		}
		return canTijiao;
	}

	/**
	 * 提交数据
	 */
	private void tijiaoData(String userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("title", edt_title.getText().toString().trim());
		params.put("content", edt_content.getText().toString().trim());
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(this);
		// The data bean class is null, as the success listener only needs to know that a reply
		// arrived.
		httpRequest.HttpVolleyRequestPost(Urls.FEEDBACK, params, BaseData.class, null, QiandaoSuccessListenen(),
				null);
	}

	private Listener<BaseData> QiandaoSuccessListenen() {
		return new Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				Toast.makeText(OpinionFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				
				// The screen closes after the toast, so one successful reply ends the feedback
				// flow.
				OpinionFeedbackActivity.this.finish();
			}
		};
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者虚拟按键等）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The keyboard is hidden only on ACTION_DOWN, before the press reaches any view.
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
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the press lies outside its
	 * bounds.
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
			// The bounds are strict: an EditText at (40,200) sized 600 by 100 keeps the keyboard
			// only for 40<x<640 and 200<y<300.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
