/*
 * Lists results for one level-2 department, passed as the "DeaId" extra, in the current city near
 * the app's stored coordinates, twenty per page. onCreate loads page 1, and each footer pull
 * raises currPageNum and loads the next page until the server's totalPage is passed. Each response
 * appends to searhList, except page 1, which ends up holding only its own rows; an empty first
 * load closes the screen. Leaving by the back key or the back icon clears the "hospital_distance"
 * preference.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.CourseAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.courseMessage;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchDepaActivity extends Activity implements View.OnClickListener {
	// 科室
	private ListView lv_serch_dep;
	private CourseAdapter searchAdapter;
	private List<courseMessage> searhList = new ArrayList<courseMessage>();
	private String deaId;
	private PullToRefreshView lv_home_news_ref;
	/**
	 * Page last requested; raised before each footer load.
	 */
	private int currPageNum = 1;
	/**
	 * totalPage from the latest response that carried a page object; 0 until then.
	 */
	private int tolPageNum = 0;
	SharedPreferencesUtils share = new SharedPreferencesUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_depart_list);
		deaId = this.getIntent().getStringExtra("DeaId");
		initTitle();
		initView();
		// Only the first load shows a progress dialog; the response handler cancels it on every
		// response.
		DialogUtils.showProgressDialog("正在搜索", this);
		getData(deaId, currPageNum);
	}

	/**
	 * 标题
	 */
	private void initTitle() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView search = (TextView) findViewById(R.id.search);
		search.setText("科室列表");

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		lv_home_news_ref = (PullToRefreshView) findViewById(R.id.lv_home_news_ref);
		lv_serch_dep = (ListView) findViewById(R.id.lv_serch_dep);
		searchAdapter = new CourseAdapter(this, searhList);
		lv_serch_dep.setAdapter(searchAdapter);
		
		// Only pull-up loading is used.
		lv_home_news_ref.setPullDownAble(false);
		lv_home_news_ref
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The increment comes before the check: with tolPageNum 3, pulls load
						// pages 2 and 3, and the next pull makes it 4, so the footer is marked
						// ended instead.
						currPageNum++;
						Logger.e("currPageNum", currPageNum + "");
						Logger.e("tolPageNum", tolPageNum + "");
						if (currPageNum <= tolPageNum) {
							getData(deaId, currPageNum);
						} else {
							lv_home_news_ref.isEnd();
							lv_home_news_ref.setFooterTipsVisible(false);
						}
					}

				});
	}

	/**
	 * 加载搜多数据
	 */
	private void getData(String DeaId, int PageNum) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Level2Id", DeaId);
		param.put("longitude", GHApplication.longitude + "");
		param.put("latitude", GHApplication.latitude + "");
		param.put("pageNum", PageNum + "");
		param.put("cityId", GHApplication.getCityId(GHApplication.CCity, this));

		Logger.e("shoucity", GHApplication.CCity
				+ GHApplication.getCityId(GHApplication.CCity, this) + "="
				+ GHApplication.getCityId(GHApplication.CCity, this));

		// A page size of 20 matches the short-page check in the response handler.
		param.put("pageSize", String.valueOf(20));
		Log.e("",
				DeaId + "=" + GHApplication.longitude + "="
						+ GHApplication.latitude);
		ServiceHttp ss = new ServiceHttp(this,
				Urls.SEAHCDEIDPARTMENT, param,
				new Response.Listener<BaseData>() {
					@Override
					public void onResponse(BaseData response) {
						DialogUtils.cancleProgressDialog();
						// Footer state is reset after the first load and after later pages alike.
						lv_home_news_ref.onFooterRefreshComplete();
						if (response.data.page != null) {
							tolPageNum = response.data.page.totalPage;
						}
						if (response.data.result != null) {
							// Rows are appended first; an empty list after this means page 1
							// returned nothing, which shows the message and closes the screen.
							searhList.addAll(response.data.result);
							if (searhList.size() == 0) {
								Toast.makeText(SearchDepaActivity.this,
										"暂无搜索结果", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								// 后续页已在上面加入列表
								if (currPageNum == 1) {
									// On page 1 the list is rebuilt from this response alone, so
									// 20 returned rows give a 20-row list.
									searhList.clear();
									searhList.addAll(response.data.result);
								}
								searchAdapter.notifyDataSetChanged();
							}

							// A short page, such as 5 rows, means no more data: the footer ends
							// and pull-up is turned off. A full page of 20 keeps loading enabled.
							if (response.data.result.size() < 20) {
								lv_home_news_ref.isEnd();
								lv_home_news_ref.setPullUpAble(false);
							} else {
								lv_home_news_ref.unEnd();
							}

						} else {
							Toast.makeText(SearchDepaActivity.this,
									"暂无搜索结果", Toast.LENGTH_SHORT).show();
							finish();

						}
					}
				});
		ss.setBean(courseMessage.class);
		ss.getData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Clears the stored "hospital_distance" value before closing, as the back icon does;
		// returning true stops the default back handling.
		case KeyEvent.KEYCODE_BACK: //监控/拦截/屏蔽返回键
		    share.saveInfo("hospital_distance", "");
			finish();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			share.saveInfo("hospital_distance", "");
			finish();
			break;
		}
	}
}
