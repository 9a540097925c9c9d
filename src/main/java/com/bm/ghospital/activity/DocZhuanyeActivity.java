/*
 * Shows a doctor's specialty and working hours, fetched by doctorId. onCreate reads the id, binds
 * the views and shows a loading dialog. onResume then posts the request, and the success listener
 * dismisses the dialog and fills both text fields. The back arrow closes the screen.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;

import java.util.HashMap;

/**
 * 	医生专业页
 */
public class DocZhuanyeActivity extends Activity implements OnClickListener{
	private ImageView iv_title_back,iv_title_collect;
	private TextView iv_title_name;
	private String doctorId;
	private TextView tv_doctor_zhuanchang,tv_doctor_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_doctor_zhuanye);
		Intent mIntent = getIntent();
		// The id comes from the "doctorId" extra and is reused by every onResume fetch.
		doctorId = mIntent.getExtras().getString("doctorId");
		initView();
		DialogUtils.showProgressDialog("正在加载", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so the text reflects the server each time the screen returns.
		getData(doctorId);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void getData(String doctorId){
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctorId", doctorId);
		HttpVolleyRequest<BaseData> httpRequest = new HttpVolleyRequest<BaseData>(
				DocZhuanyeActivity.this);
		// No item class and no error listener are passed, so only the success path updates the
		// screen.
		httpRequest.HttpVolleyRequestPost(Urls.DOCTORZHUANYE, params, BaseData.class, null, successListenen(),null);			
	}
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// Each field is updated only when its text is non-empty, so empty skill or jobtime
				// leaves the layout's default text.
				if (!TextUtils.isEmpty(response.data.doctor.skill)) {
					tv_doctor_zhuanchang.setText(response.data.doctor.skill+"");
				}
				if (!TextUtils.isEmpty(response.data.doctor.jobtime)) {
					tv_doctor_time.setText(response.data.doctor.jobtime+"");
				}
			}
		
		};
	}
	private void initView() {
		iv_title_back = (ImageView)findViewById(R.id.iv_title_back);
		iv_title_name = (TextView)findViewById(R.id.iv_title_name);
		iv_title_name.setText("专业信息");
		iv_title_collect = (ImageView)findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		iv_title_back.setOnClickListener(this);
		tv_doctor_zhuanchang = (TextView)findViewById(R.id.tv_doctor_zhuanchang);
		tv_doctor_time = (TextView)findViewById(R.id.tv_doctor_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;
		}	
	}
	

}
