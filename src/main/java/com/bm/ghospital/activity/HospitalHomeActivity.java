/*
 * Hosts the tabs for one hospital, or for one of its departments, using Intent extras that it
 * saves into SharedPreferences. With no departmentId it shows intro, departments and doctors tabs;
 * with one it shows department info and doctors, titled with the stored courseName. The tab opened
 * is chosen in onResume from the stored "hopFlag". Both back paths clear "departmentId".
 */
package com.bm.ghospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.fragment.CourseFragment;
import com.bm.ghospital.fragment.DocFragment;
import com.bm.ghospital.fragment.IntroduceFragment;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 医院介绍页面
 * */
public class HospitalHomeActivity extends FragmentActivity implements
		View.OnClickListener {

	/** 标题条上的返回按钮 **/
	private ImageView iv_title_back;
	/** 标题上的文字 **/
	private TextView iv_title_name;
	/** 标题条上的收藏按钮 **/
	private ImageView iv_title_collect;
	/** fragment的下的标题条 **/
	FragmentTabHost mTabHost = null;
	/** fragment的下的标题的布局 **/
	private View indicator = null;
	/**
	 * These static fields are not assigned here: initView declares locals with the same names.
	 */
	public static int hospitalId;
	public static String hospitalName;
	public static String departmentId;
	private int flag = 0;

	SharedPreferencesUtils share = new SharedPreferencesUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hos_home);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		iv_title_back.setOnClickListener(this);
		Intent mIntent = getIntent();
		// 要显示的标签页
		flag = mIntent.getExtras().getInt("flag", 0);
		share.saveInfo("hopFlag", flag + "");
		// 从上一个页面传入的参数
		int hospitalId = mIntent.getExtras().getInt("hospitalId", 0);
		String hospitalName = mIntent.getExtras().getString("hospitalName");
		String departmentId = mIntent.getExtras().getString("departmentId");
		
		if (!TextUtils.isEmpty(departmentId)) {
			// 参数保存
			share.saveInfo("departmentId", departmentId);
		}
		// A missing or zero hospitalId leaves the previously saved value in place, and the same
		// holds for an empty departmentId.
		if (hospitalId != 0) {
			share.saveInfo("hospitalId", hospitalId + "");
		}
		share.saveInfo("hospitalName", hospitalName);
		iv_title_name.setText(hospitalName);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// 当departmentId无值，表示进入医院信息。
		if (TextUtils.isEmpty(departmentId)) {
			iv_title_name.setText(hospitalName);
			indicator = getIndicatorView("医院介绍", R.layout.hop_home_title);
			mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator(indicator),
					IntroduceFragment.class, null);
			indicator = getIndicatorView("科室", R.layout.hop_home_title);
			mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(indicator),
					CourseFragment.class, null);
		} else {
			// 当departmentId有值，表示进入科室信息。
			// 赋值
			String courseName = share.getInfo("courseName");

			iv_title_name.setText(courseName);
			// 只显示科室信息一个页面
			indicator = getIndicatorView("科室信息", R.layout.hop_home_title);
			mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator(indicator),
					IntroduceFragment.class, null);
		}
		indicator = getIndicatorView("医生", R.layout.hop_home_title);
		mTabHost.addTab(mTabHost.newTabSpec("about").setIndicator(indicator),
				DocFragment.class, null);
	}

	private View getIndicatorView(String name, int id) {
		View v = getLayoutInflater().inflate(id, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_hop_text);
		tv.setText(name);
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing "departmentId" stops a later visit, and any screen that reads the stored
			// value, from treating a finished department view as still active.
			share.saveInfo("departmentId", "");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			share.saveInfo("departmentId", "");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// "hopFlag" is always saved in initView, which runs before onResume, so parseInt gets a
		// number. Values other than 0–2 leave the current tab unchanged.
		flag = Integer.parseInt(share.getInfo("hopFlag"));
		System.out.println(flag + "=========");
		switch (flag) {
		case 0:
			mTabHost.setCurrentTabByTag("my");
			break;
		case 1:
			mTabHost.setCurrentTabByTag("home");
			break;
		case 2:
			mTabHost.setCurrentTabByTag("about");
			break;
		default:
			break;
		}
	}

}
