/*
 * Shows a hospital page with three tabs (introduction, offices and doctors), with the introduction
 * tab active: its text is green, and the office and doctor indicators are hidden. Tapping the
 * office or doctor row opens CourseActivity or DotorActivity and finishes this screen. Back
 * navigation from there therefore skips this page. The title back arrow simply finishes.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.ghospital.R;

public class IntroduceActivity extends Activity implements OnClickListener {

	private ImageView iv_title_back;
	private ImageView iv_title_collect;
	private TextView iv_title_name;

	private RelativeLayout rl_hop_introduce;
	private TextView tv_hop_introduce;
	private View v_hop_introduce;
	private RelativeLayout rl_hop_office;
	private TextView tv_hop_office;
	private View v_hop_office;
	private RelativeLayout rl_hop_doctor;
	private TextView tv_hop_doctor;
	private View v_hop_doctor;

	/**
	 * Holds this activity itself and is used as the Intent context in onClick.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which is why it runs ahead of super.onCreate and the
		// layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hop_introduce);
		mContext = IntroduceActivity.this;
		InitView();
	}
	private void InitView() {

		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_name.setText("上海市第一人名医院");

		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		// INVISIBLE rather than GONE keeps the collect icon's space in the title bar.
		iv_title_collect.setVisibility(View.INVISIBLE);
		rl_hop_introduce = (RelativeLayout)findViewById(R.id.rl_hop_introduce);
		tv_hop_introduce = (TextView)findViewById(R.id.tv_hop_introduce);
		tv_hop_introduce.setTextColor(getResources().getColor(R.color.green_back));
		v_hop_introduce = findViewById(R.id.v_hop_introduce);
		rl_hop_office = (RelativeLayout)findViewById(R.id.rl_hop_office);
		tv_hop_office = (TextView)findViewById(R.id.tv_hop_office);
		v_hop_office = findViewById(R.id.v_hop_office);
		v_hop_office.setVisibility(View.INVISIBLE);
		rl_hop_doctor = (RelativeLayout)findViewById(R.id.rl_hop_doctor);
		tv_hop_doctor = (TextView)findViewById(R.id.tv_hop_doctor);
		v_hop_doctor = findViewById(R.id.v_hop_doctor);
		v_hop_doctor.setVisibility(View.INVISIBLE);
		initListen();
	}
	/**
	 * The introduction row gets no listener, so tapping it does nothing.
	 */
	private void initListen() {
		iv_title_back.setOnClickListener(this);
		rl_hop_office.setOnClickListener(this);
		rl_hop_doctor.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// One Intent is created per click; the back branch leaves it unused.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.rl_hop_office:
			mIntent.setClass(mContext, CourseActivity.class);
			startActivity(mIntent);
			// Finishing right after startActivity removes this screen from the back stack.
			finish();
			break;
		case R.id.rl_hop_doctor:
			Log.w("0000","0000000000"); 
			mIntent.setClass(mContext, DotorActivity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.iv_title_back:
			finish();
			break;
		
		}
	}

}
