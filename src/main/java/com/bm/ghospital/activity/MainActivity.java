/*
 * Hosts the main screen as a FragmentTabHost with three tabs, each built from its own indicator
 * layout. On creation it downloads the full and hot city lists and writes each one to a private
 * file by Java serialization. On every resume it reports to Umeng analytics and either fetches the
 * unread reply count for the badge or hides the badge. Results of Umeng single sign-on started
 * from here are routed back in onActivityResult.
 */
package com.bm.ghospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.bean.CitySave;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.fragment.GentleHFragment;
import com.bm.ghospital.fragment.HomeFragment;
import com.bm.ghospital.fragment.PersonCenterFragment;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CommentUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * @description 主页面：首页、关于、我的三个标签
 * */
public class MainActivity extends FragmentActivity {

	/** fragment的下的标题条 **/
	FragmentTabHost mTabHost = null;
	/** fragment的下的标题的布局 **/
	private View indicator = null;
	/** 我的标签上的未读回复数 **/
	private Button bt_home_tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		getCityData();
	}

	private void initView() {
		bt_home_tishi = (Button) findViewById(R.id.bt_home_tishi);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; fragments are swapped into the container
		// R.id.realtabcontent, and the tags home, about and my identify the tabs.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		indicator = getIndicatorView("首页", R.layout.home_indicator);
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(indicator),
				HomeFragment.class, null);
		indicator = getIndicatorView("关于", R.layout.gh_indicator);
		mTabHost.addTab(mTabHost.newTabSpec("about").setIndicator(indicator),
				GentleHFragment.class, null);
		indicator = getIndicatorView("我的", R.layout.my_indicator);
		mTabHost.addTab(mTabHost.newTabSpec("my").setIndicator(indicator),
				PersonCenterFragment.class, null);
	}

	private View getIndicatorView(String name, int id) {
		// Inflated without a parent; every indicator layout passed in must contain a TextView with
		// id tabText, or setText throws a NullPointerException.
		View v = getLayoutInflater().inflate(id, null);
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		tv.setText(name);
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 同“我的”页面：登录且开启了回复提醒时显示未读回复数
		if (GHApplication.user != null
				&& SharedPreferencesUtils.getInstance().getBoolean("SET")) {
			getNewPinlun(bt_home_tishi);
		} else {
			hideTishi(bt_home_tishi);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 城市列表：全部城市与热门城市存到本地，选择城市和GHApplication.getCityId读取
	private void getCityData() {
		HashMap<String, String> param = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.City_ALL, param, BaseData.class,
				null, citySuccessListener(), null);
	}

	private Response.Listener<BaseData> citySuccessListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				// Either list may be missing from the response; only the lists that are present
				// overwrite their file, so an old saved list stays when the server omits it.
				if (response.data.city != null) {
					saveCity(CommentUtils.CITY_FILE, response.data.city);
				}
				if (response.data.hotCity != null) {
					saveCity(CommentUtils.HOT_CITY_FILE, response.data.hotCity);
				}
			}
		};
	}

	private void saveCity(String file, List<CityBean> cityList) {
		CitySave citySave = new CitySave();
		citySave.cityList = cityList;
		try {
			// MODE_PRIVATE replaces any existing file of that name. CitySave must be serializable,
			// otherwise writeObject throws an IOException that is only logged.
			FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(citySave);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 未读回复数
	public void getNewPinlun(final Button button) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Callers must check GHApplication.user first, as onResume does; a null user throws here.
		param.put("userId", GHApplication.user.userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.NEWREAD, param, BaseData.class,
				null, new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						String num = response.data.unreadReplyNum;
						// For a count of "3" the badge shows 3; an empty value or "0" hides it, so
						// no zero badge appears.
						if (!TextUtils.isEmpty(num) && !"0".equals(num)) {
							button.setText(num);
							button.setVisibility(View.VISIBLE);
						} else {
							hideTishi(button);
						}
					}
				}, null);
	}

	public void hideTishi(Button button) {
		button.setVisibility(View.GONE);
	}

	// 分享
	public void Share(MainActivity activity, String content, String url) {
		CommentUtils.share(activity, content, url);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the Umeng handler for requestCode held by
		// CommentUtils.mController; results without a handler are ignored.
		UMSsoHandler ssoHandler = CommentUtils.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
