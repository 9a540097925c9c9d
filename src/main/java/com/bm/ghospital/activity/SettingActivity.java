/*
 * Builds the settings screen from its layout in onCreate and handles every tap in one onClick
 * switch. The reminder switch keeps its on/off state only as the ImageView's selected flag, seeded
 * from the "SET" preference and written back to it on each tap. Feedback and help open their own
 * activities, while the disclaimer is a title-less dialog around a WebView.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ghospital.R;
import com.bm.ghospital.sp.SharedPreferencesUtils;

/**
 * 设置：回复提醒开关（"SET"，我的页面据此查询未读回复）、意见反馈、帮助、免责声明、当前版本
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageView iv_xiaoxi_kaiguan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView) findViewById(R.id.search)).setText("设置");
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_xiaoxi_kaiguan = (ImageView) findViewById(R.id.iv_xiaoxi_kaiguan);
		iv_xiaoxi_kaiguan.setSelected(SharedPreferencesUtils.getInstance().getBoolean("SET"));
		iv_xiaoxi_kaiguan.setOnClickListener(this);
		findViewById(R.id.rl_yijian).setOnClickListener(this);
		findViewById(R.id.rl_help).setOnClickListener(this);
		findViewById(R.id.rl_mianze).setOnClickListener(this);
		// The version name comes from the package's own manifest entry; if the lookup fails, the
		// text keeps whatever the layout holds.
		try {
			((TextView) findViewById(R.id.new_version)).setText(
					"V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_xiaoxi_kaiguan:
			// 回复提醒开关
			boolean on = !iv_xiaoxi_kaiguan.isSelected();
			// The new state is the opposite of what is shown, and it is written to the view and
			// the preference together so the two stay in step.
			iv_xiaoxi_kaiguan.setSelected(on);
			SharedPreferencesUtils.getInstance().saveBoolean("SET", on);
			break;
		case R.id.rl_yijian:
			startActivity(new Intent(this, OpinionFeedbackActivity.class));
			break;
		case R.id.rl_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.rl_mianze:
			// 免责声明
			Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.mianze);
			WebView wv_user_agreement = (WebView) dialog.findViewById(R.id.wv_user_agreement);
			// Loads the HTML from the user_file string resource with no base URL, treating the
			// content as UTF-8 text/html.
			wv_user_agreement.loadDataWithBaseURL(null, getString(R.string.user_file), "text/html", "utf-8", null);
			dialog.show();
			break;
		}
	}
}
