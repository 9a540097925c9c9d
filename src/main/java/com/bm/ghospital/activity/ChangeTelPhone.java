/*
 * Changes the logged-in user's mobile number. It shows the current number from the "username"
 * extra and takes the new number twice. On submit it checks that both entries match and fit the
 * mobile pattern, then posts the userId and new number to Urls.CHANGEMYSG behind a progress dialog
 * and closes on success. initView must run before initData, because initData writes into the
 * old-number field.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.ToastUtil;

import java.util.HashMap;

/**
 * 
 * Description:修改手机号界面
 */
public class ChangeTelPhone extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_change_updata;
	private EditText et_new_tel, et_old_tel, et_new_tel_tw0;
	private String telPhone = "";
	private LinearLayout ll_error_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_telphone);
		initView();
		initData();
	}

	private void initData() {
		telPhone = getIntent().getExtras().getString("username");
		et_old_tel.setText(telPhone);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView title = (TextView) findViewById(R.id.search);
		title.setText("修改手机号");
		et_old_tel = (EditText) findViewById(R.id.et_old_tel);
		et_new_tel = (EditText) findViewById(R.id.et_new_tel);
		et_new_tel_tw0 = (EditText) findViewById(R.id.et_new_tel_tw0);
		ll_error_msg = (LinearLayout) findViewById(R.id.ll_error_msg);
		tv_change_updata = (TextView) findViewById(R.id.tv_change_updata);
		iv_back.setOnClickListener(this);
		tv_change_updata.setOnClickListener(this);
		// The pattern accepts 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
		// 13812345678 passes, while 12812345678 fails on its second digit. The check only warns
		// when the field loses focus.
		et_new_tel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneNumber = et_new_tel.getText().toString().trim();
				String telRegex = "^(1([34578][0-9]))\\d{8}$";
				if (hasFocus == false) {
					if (phoneNumber.matches(telRegex)!=true) {
						ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确",
								Toast.LENGTH_SHORT);
					}

				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_updata:
			// A mismatch is checked first and shows the error row; a format failure hides the row
			// and shows a message; only input that passes both is submitted.
			if (!et_new_tel_tw0.getText().toString().trim()
					.equals(et_new_tel.getText().toString().trim())) {
				ll_error_msg.setVisibility(View.VISIBLE);
			} else if (!et_new_tel.getText().toString().trim().matches("^(1([34578][0-9]))\\d{8}$")) {
				ll_error_msg.setVisibility(View.GONE);
				ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确",
						Toast.LENGTH_SHORT);
			} else {
				ll_error_msg.setVisibility(View.GONE);
				getData();
			}
			break;

		case R.id.iv_back:
			finish();
			break;
		default:
			break;

		}
	}

	private void getData() {
		DialogUtils.showProgressDialog("正在加载", ChangeTelPhone.this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", GHApplication.user.userId);
		// Sends the second entry, which the click handler has required to equal et_new_tel.
		param.put("mobile", et_new_tel_tw0.getText().toString().trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				ChangeTelPhone.this);
		request.HttpVolleyRequestPost(Urls.CHANGEMYSG, param,
				BaseData.class, null, successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// The progress dialog is dismissed only here, since no error listener is passed to
				// the request.
				DialogUtils.cancleProgressDialog();
				Toast.makeText(ChangeTelPhone.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
		};

	}

}
