/*
 * Lets a user set a new password in one of two modes, chosen by the "tag" intent extra. In mode 0
 * it resets the password for the mobile number passed as "username", posting to
 * Urls.RESETTINGPASSWORD. In mode 1 it changes the logged-in user's password, posting the old and
 * new passwords to Urls.CHANGEPASSWORD. onCreate reads the extras before initTitle and initView
 * wire the listeners, and onClick validates with canRegist or canChange before any request goes
 * out. Passwords are trimmed and MD5-hashed before they are sent, and taps outside a focused input
 * close the soft keyboard.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.MD5Tools;
import com.bm.ghospital.utils.ToastUtil;

import java.util.HashMap;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Mode from the intent, defaulting to 0. 1 shows the old-password row and uses the change
	 * flow; any other value leaves the layout unchanged and makes the submit button do nothing.
	 */
	private int tag;
	private EditText password, new_password, agin_password;
	private TextView tv_revise_tijiao;
	private LinearLayout ll_error_msg;
	/**
	 * Mobile number from the "username" extra, sent as "mobile" in reset mode; the mismatch checks
	 * also test it.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_password);
		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle.
		username = getIntent().getExtras().getString("username");
		tag = getIntent().getIntExtra("tag", 0);
		initTitle();
		initView();
	}

	private void initView() {
		LinearLayout ll_queren_password = (LinearLayout) findViewById(R.id.ll_queren_password);
		ll_error_msg = (LinearLayout) findViewById(R.id.ll_error_msg);
		if (tag == 1) {
			ll_queren_password.setVisibility(View.VISIBLE);
		} else if (tag == 0) {
			ll_queren_password.setVisibility(View.GONE);
		}
		agin_password = (EditText) findViewById(R.id.agin_password);
		new_password = (EditText) findViewById(R.id.new_password);
		tv_revise_tijiao = (TextView) findViewById(R.id.tv_revise_tijiao);
		tv_revise_tijiao.setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
		// When the confirmation field loses focus, the error row shows if its text differs from
		// the new password. When the field gains focus, the row is hidden only if the texts
		// already match; otherwise it keeps its current state.
		agin_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (!agin_password.getText().toString().trim()
							.equals(new_password.getText().toString().trim())
							&& username != "") {
						ll_error_msg.setVisibility(View.VISIBLE);
					} else {
						ll_error_msg.setVisibility(View.GONE);
					}
				} else {
					if (agin_password.getText().toString().trim()
							.equals(new_password.getText().toString().trim())
							|| username == "") {
						ll_error_msg.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		// Caps the new password at 16 characters. onTextChanged keeps the latest text, and
		// afterTextChanged trims it if it grew too long. For example, typing a 17th character with
		// the cursor at 17 deletes the range 16..17, leaving 16 characters with the cursor at 17.
		new_password.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				editStart = new_password.getSelectionStart();
				editEnd = new_password.getSelectionEnd();
				if (temp.length() > 16) {
					Toast.makeText(ChangePasswordActivity.this, "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					// setText runs this watcher again, but the text is now 16 characters, so the
					// delete branch does not repeat.
					new_password.setText(s);
					new_password.setSelection(tempSelection);
				}
			}
		});
		
		
		// The 6-character minimum is only a warning toast on losing focus; input is not blocked
		// here, and canChange enforces the minimum at submit.
		new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (new_password.getText().toString().length() < 6) {
						Toast.makeText(getApplicationContext(), "密码长度限制6-16位",
								Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});
		
		// The same 16-character cap, applied to the old-password field.
		password.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				editStart = password.getSelectionStart();
				editEnd = password.getSelectionEnd();
				if (temp.length() > 16) {
					Toast.makeText(ChangePasswordActivity.this, "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
					s.delete(editStart-1, editEnd);
					int tempSelection = editStart;
					password.setText(s);
					password.setSelection(tempSelection); 
				}
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (password.getText().toString().length() < 6) {
						Toast.makeText(getApplicationContext(), "密码长度限制6-16位", Toast.LENGTH_SHORT).show();
					}
					
				}
				
			}
		});
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.search);
		title.setText("修改密码");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submit checks with canRegist in reset mode and canChange in change mode; a failed check
		// has already shown its message, so nothing is sent.
		case R.id.tv_revise_tijiao:
			if (tag == 0) {
				if (canRegist()) {
					getData();
				}
			} else if (tag == 1) {
				if (canChange()) {
					HashMap<String, String> param = new HashMap<String, String>();
					// Reads the userId from GHApplication.user, so change mode expects a logged-in
					// user.
					param.put("userId", GHApplication.user.userId);
					param.put("oldPassword", MD5Tools.encodeByMD5(password
							.getText().toString().trim()));
					param.put("newPassword", MD5Tools.encodeByMD5(new_password
							.getText().toString().trim()));
					ServiceHttp sh = new ServiceHttp(ChangePasswordActivity.this,
							Urls.CHANGEPASSWORD, param,
							new Response.Listener<BaseData>() {

								@Override
								public void onResponse(BaseData arg0) {
									Toast.makeText(ChangePasswordActivity.this,
											"修改成功", Toast.LENGTH_SHORT).show();
									// The session user is cleared and the login screen opened, so
									// the next login uses the new password. The "kaiguan"
									// broadcast goes to any receivers registered for that action.
									GHApplication.user = null;
									Intent intent = new Intent(
											ChangePasswordActivity.this,
											LoginActivity.class);
									startActivity(intent);
									Intent intent1 = new Intent();
									intent1.setAction("kaiguan");
									sendBroadcast(intent1);
									finish();
								}
							});
					sh.getData();
				}
			}
			break;

		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否可以修改
	 */
	private boolean canChange() {
		// Checks run in order and the first failure shows its message and returns false. The order
		// is: new password empty, confirmation empty, new or old password outside 6–16 characters
		// after trimming, then a mismatch shown through the error row. For example, a new password
		// "abc" fails on length (3).
		boolean flag = false;
		if (TextUtils.isEmpty(new_password.getText().toString())) {
			ToastUtil.showToast(ChangePasswordActivity.this, "请新输入密码", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(agin_password.getText().toString())) {
			ToastUtil.showToast(ChangePasswordActivity.this, "请确认密码", Toast.LENGTH_SHORT);
		} else if (new_password.getText().toString().trim().length() > 16
				|| new_password.getText().toString().trim().length() < 6) {
			ToastUtil.showToast(ChangePasswordActivity.this, "密码长度限制6-16位", Toast.LENGTH_SHORT);
		} else if (password.getText().toString().trim().length() > 16
				|| password.getText().toString().trim().length() < 6) {
			ToastUtil.showToast(ChangePasswordActivity.this, "密码长度限制6-16位", Toast.LENGTH_SHORT);
		}

		else {
			if (!agin_password.getText().toString().trim()
					.equals(new_password.getText().toString().trim())&&username!="") {
				ll_error_msg.setVisibility(View.VISIBLE);
			} else {
				ll_error_msg.setVisibility(View.GONE);
				if (TextUtils.isEmpty(password.getText().toString().trim())) {
					ToastUtil.showToast(ChangePasswordActivity.this, "请输入旧密码",
							Toast.LENGTH_SHORT);
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 判断是否可以注册
	 */
	private boolean canRegist() {
		// Reset mode checks only that both fields are filled and match; length is not checked
		// here.
		boolean flag = false;
		if (TextUtils.isEmpty(new_password.getText().toString())) {
			ToastUtil.showToast(ChangePasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(agin_password.getText().toString())) {
			ToastUtil.showToast(ChangePasswordActivity.this, "请确认密码", Toast.LENGTH_SHORT);
		}

		else {
			if (!agin_password.getText().toString().trim()
					.equals(new_password.getText().toString().trim())&&username!="") {
				ll_error_msg.setVisibility(View.VISIBLE);
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 
	 * 功能：修改密码
	 */
	public void getData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("mobile", username);
		// Sends the confirmation field's value; canRegist has compared it with the new password
		// before this runs.
		param.put("password", MD5Tools.encodeByMD5(agin_password.getText()
				.toString().trim()));
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				ChangePasswordActivity.this);
		request.HttpVolleyRequestPost(Urls.RESETTINGPASSWORD, param,
				BaseData.class, null, successListener(), null);
	}

	/**
	 * Only a success listener is supplied; the error-listener argument above is null.
	 */
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				Toast.makeText(ChangePasswordActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
	 * Compares the event's x and y with the view's window position and size. For an input at
	 * (20,100) that is 200×40, a tap at (50,120) is inside and returns false, while (50,150) is
	 * outside and returns true. The comparisons are strict, so a tap exactly on an edge counts as
	 * outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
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
		// A null or non-EditText focus never hides the keyboard.
		return false;
	}

}
