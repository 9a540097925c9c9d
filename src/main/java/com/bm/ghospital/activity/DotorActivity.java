/*
 * Shows a hospital screen with three tabs (introduction, departments, doctors) in which the
 * doctors tab starts selected: its label is green and the other two tabs' underline views are
 * hidden. The title is fixed text and the collect icon is hidden. onClick handles only the back
 * arrow, which finishes, and the introduction tab, which opens IntroduceActivity; taps on the
 * doctor tab reach onClick but match no case.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.ghospital.R;

public class DotorActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView iv_title_back;
	private TextView iv_title_name;
	private ImageView iv_title_collect;

	private ImageView iv_hospital_picture;
	private RelativeLayout rl_hop_introduce;
	private TextView tv_hop_introduce;
	private View v_hop_introduce;
	private RelativeLayout rl_hop_office;
	private TextView tv_hop_office;
	private View v_hop_office;
	private RelativeLayout rl_hop_doctor;
	private TextView tv_hop_doctor;
	private View v_hop_doctor;
	private ListView lv_hop_doctor;// 医生列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hop_doctor);
		mContext = this;
		initView();

	}

	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_name.setText("上海市第一人名医院");
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		// INVISIBLE rather than GONE, so the icon keeps its space in the title bar.
		iv_title_collect.setVisibility(View.INVISIBLE);

		rl_hop_introduce = (RelativeLayout) findViewById(R.id.rl_hop_introduce);
		tv_hop_introduce = (TextView) findViewById(R.id.tv_hop_introduce);
		v_hop_introduce = findViewById(R.id.v_hop_introduce);
		// Underline views mark the selected tab; the introduction and office ones start hidden and
		// v_hop_doctor stays visible.
		v_hop_introduce.setVisibility(View.INVISIBLE);

		rl_hop_office = (RelativeLayout) findViewById(R.id.rl_hop_office);
		tv_hop_office = (TextView) findViewById(R.id.tv_hop_office);
		v_hop_office = findViewById(R.id.v_hop_office);
		v_hop_office.setVisibility(View.INVISIBLE);

		rl_hop_doctor = (RelativeLayout) findViewById(R.id.rl_hop_doctor);
		tv_hop_doctor = (TextView) findViewById(R.id.tv_hop_doctor);
		// Green text marks the doctors tab as the selected one.
		tv_hop_doctor
				.setTextColor(DotorActivity.this.getResources().getColor(
						R.color.green_back));
		v_hop_doctor = findViewById(R.id.v_hop_doctor);
		lv_hop_doctor = (ListView) findViewById(R.id.lv_hop_doctor);
		
		// The office tab gets no listener here, unlike the introduction and doctor tabs.
		iv_title_back.setOnClickListener(this);
		rl_hop_introduce.setOnClickListener(this);
		rl_hop_doctor.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.rl_hop_introduce:
			mIntent.setClass(mContext, IntroduceActivity.class);
			startActivity(mIntent);
			break;

		case R.id.iv_title_back:

			finish();
			break;
		}
	}

}
