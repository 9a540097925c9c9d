/*
 * Shows the user's points balance in a list header and, below it, the paged history of point
 * records, with a link from the header to the exchange screen. The balance comes first from the
 * launching intent's score extra and is overwritten in onResume by the logged-in user's score when
 * present. History loads 20 records per page: onResume fetches page 1, and each pull-up advances
 * currutPage and fetches only while it does not exceed totlPage, which every successful response
 * updates. The error listener rolls the page back after a failed request.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.MyIntegralAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.ScoreDetailed;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的积分页面
 * 1、显示当前的积分
 * 2、显示积分使用的历史记录
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener{
	
	private ListView lv_myintegral;
	private TextView tv_jifenshu;
	/**
	 * Balance passed in the score extra; stays null when the activity is started without extras.
	 */
	private String score;
	private MyIntegralAdapter mAdapter;
	private List<ScoreDetailed> lists=new ArrayList<ScoreDetailed>();
	private View my_integral_top;
	private PullToRefreshView lv_intergral_ref;
	private int currutPage=1;
	/**
	 * Total pages as last reported by the server; starting at 1 means a pull-up before the first
	 * response goes to page 2 and stops at the end state.
	 */
	private int totlPage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integral);
		if(getIntent().getExtras()!=null){
			score=getIntent().getExtras().getString("score");
		}
		
		
		initTitle();
		initView();
	}
	
@Override
protected void onResume() {
	super.onResume();
	// The user's stored score, if non-empty, replaces the intent value that initView already
	// displayed.
	if(GHApplication.user!=null && !TextUtils.isEmpty(GHApplication.user.score)){
		tv_jifenshu.setText(GHApplication.user.score);
	}
	if(GHApplication.user!=null){
		currutPage=1;
		getData(GHApplication.user.userId);
	}
	
}
		
	private void initView() {
		lv_intergral_ref=(PullToRefreshView) findViewById(R.id.lv_intergral_ref);
		lv_myintegral=(ListView) findViewById(R.id.lv_myintegral);
		my_integral_top=LayoutInflater.from(this).inflate(R.layout.my_integral_top, null);
		
		TextView tv_jifenduihuan=(TextView) my_integral_top.findViewById(R.id.tv_jifenduihuan);
		tv_jifenshu=(TextView) my_integral_top.findViewById(R.id.tv_jifenshu);
		tv_jifenduihuan.setOnClickListener(this);
		// Added before setAdapter, which older platform versions require; the false flag keeps the
		// header from being selectable.
		lv_myintegral.addHeaderView(my_integral_top,null,false);
		mAdapter=new MyIntegralAdapter(this,lists);
		lv_myintegral.setAdapter(mAdapter);
		//设置积分
		if(!TextUtils.isEmpty(score)){
			tv_jifenshu.setText(score);
		}
		// Only pull-up paging is enabled; a full reload happens from page 1 in onResume instead.
		lv_intergral_ref.setPullDownAble(false);
		lv_intergral_ref.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				currutPage+=1;
				// With totlPage 3 and currutPage at 3, a pull-up makes it 4, so no request is sent
				// and the footer switches to the end state with its tips hidden.
				if(currutPage<=totlPage){
					getData(GHApplication.user.userId);
				}else{
					lv_intergral_ref.isEnd();
					lv_intergral_ref.setFooterTipsVisible(false);
					
				}
			}
		});
	}

	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("我的积分");
		ImageView ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_jifenduihuan:
			Intent duihuanIntent=new Intent(this,IntegralExchangeActivity.class);
			startActivity(duihuanIntent);
			break;
		}
	}
	
	/**
	 * 获取积分使用的记录
	 */
	private void getData(String userId){
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId",userId);
		map.put("pageNum",currutPage+"");
		map.put("pageSize","20");
		request.HttpVolleyRequestPost(Urls.SCORE, map, BaseData.class, ScoreDetailed.class, successListenen(), errorListener());
	
	}
	
	private Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// 加载失败：收起底部，上拉加的页码退回
				if(currutPage>1){
					currutPage-=1;
				}
				lv_intergral_ref.onFooterRefreshComplete();
			}
		};
	}
	
	private Response.Listener<BaseData> successListenen(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				lv_intergral_ref.onFooterRefreshComplete();
				// Stored before the result check so the pull-up bound always follows the latest
				// server count.
				totlPage=response.data.page.totalPage;
				if(response.data.result!=null){
					// Page 1 replaces earlier records; later pages append to them.
					if(currutPage==1){
						lists.clear();
					}
					lists.addAll(response.data.result);
					mAdapter.notifyDataSetChanged();
				}
				// A missing or short page (fewer than 20 records) disables pull-up; a full page
				// re-enables it.
				if(response.data.result==null || response.data.result.size()<20){
					lv_intergral_ref.isEnd();
					lv_intergral_ref.setPullUpAble(false);
				}else{
					lv_intergral_ref.unEnd();
					lv_intergral_ref.setPullUpAble(true);
				}
				
				
				
			}
		};
	}
}
