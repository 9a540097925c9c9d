/*
 * Shows the user's collected doctors, departments, hospitals, physical-exam centers and medical
 * news in five collapsible sections, fetched again on every resume. Each section pairs a header
 * LinearLayout with a MyListView whose adapter, built in initView, is bound to one list field of
 * this activity. The response listener refills those same list objects in place and then notifies
 * all five adapters, so the lists must never be reassigned. A header is hidden while its list is
 * empty, and tapping it toggles its list through a per-section flag.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.HosNewsAdapter;
import com.bm.ghospital.adapter.MyCollectDepartmentlistAdapter;
import com.bm.ghospital.adapter.MyCollectDoctorlistlistAdapter;
import com.bm.ghospital.adapter.MyCollectExamlistlistAdapter;
import com.bm.ghospital.adapter.MyCollectHospitallistAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.HosNewsBean;
import com.bm.ghospital.bean.MyCollectDepartmentlistBean;
import com.bm.ghospital.bean.MyCollectDoctorBean;
import com.bm.ghospital.bean.MyCollectExamlistBean;
import com.bm.ghospital.bean.MyCollectHospitallistBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCollectionActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_yiyuan;
	private LinearLayout ll_keshi;
	private LinearLayout ll_yisheng;
	private LinearLayout ll_tijianzhongxin;
	private LinearLayout ll_medcall_list;
	private MyListView lv_doctorlist;
	private MyListView lv_departmentlist;
	private MyListView lv_hospitallist;
	private MyListView lv_physicalcenterlist;
	private MyListView lv_medcall_list;
	private MyCollectHospitallistAdapter hosAdapter;
	private MyCollectDoctorlistlistAdapter docAdapter;
	private MyCollectDepartmentlistAdapter depAdapter;
	private MyCollectExamlistlistAdapter examAdapter;
	private HosNewsAdapter newsAdapter;
	/**
	 * Each list is created once and shared with its adapter; it is only ever cleared and refilled,
	 * never replaced.
	 */
	private List<MyCollectHospitallistBean> hosList = new ArrayList<MyCollectHospitallistBean>();
	private List<MyCollectDepartmentlistBean> depList = new ArrayList<MyCollectDepartmentlistBean>();
	private List<MyCollectDoctorBean> docList = new ArrayList<MyCollectDoctorBean>();
	private List<MyCollectExamlistBean> examList = new ArrayList<MyCollectExamlistBean>();
	private List<HosNewsBean> lists = new ArrayList<HosNewsBean>();
	/**
	 * Flags start false. The first tap on a header hides its list and sets the flag, and the next
	 * tap shows it again, so after an odd number of taps the list is hidden.
	 */
	private boolean yishengIsShow;
	private boolean keshiIsShow;
	private boolean yiyuanIsShow;
	private boolean tijianzhongxinIsShow;
	private boolean yixunIsShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android rejects window features requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_collection);
		initTitle();
		// Adapters are bound here before onResume starts the first fetch, so the response listener
		// always finds them set.
		initView();
	}

	/**
	 * Shows a progress dialog that only the response listener closes, then posts the user id with
	 * the stored coordinates converted to strings by concatenation.
	 */
	public void getCollectionList(String id) {
		DialogUtils.showProgressDialog("正在加载", this);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", id);
		param.put("latitude", GHApplication.latitude + "");
		param.put("longitude", GHApplication.longitude + "");
		Logger.e("GHApplication.longitude", GHApplication.longitude + "测试");
		Logger.e("GHApplication.latitude", GHApplication.latitude + "测试");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				MyCollectionActivity.this);
		request.HttpVolleyRequestPost(Urls.MYCOLLECTIONLIST
				, param, BaseData.class, null, ListsuccessListenen(), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume updates the lists after returning from another screen; it
		// reads GHApplication.user.userId, so a signed-in user is required.
		getCollectionList(GHApplication.user.userId);
	}

	public Response.Listener<BaseData> ListsuccessListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// An IOException from getLog is printed and ignored, so the lists still update.
				try {
					GHApplication.getLog(MyCollectionActivity.this,
							GHApplication.json);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Each list is replaced only when its response field is non-null. An empty list
				// clears the section and hides its header, while a null field keeps the previous
				// items on screen.
				if (response.data.doctorlist != null) {
					docList.clear();
					docList.addAll(response.data.doctorlist);
					Logger.e("医生", docList.size() + "测试");
				}
				if (response.data.departmentlist != null) {
					depList.clear();
					depList.addAll(response.data.departmentlist);
				}
				if (response.data.hospitallist != null) {
					hosList.clear();
					hosList.addAll(response.data.hospitallist);
				}
				if (response.data.physicalcenterlist != null) {
					examList.clear();
					examList.addAll(response.data.physicalcenterlist);
				}
				if (response.data.medicallist != null) {
					lists.clear();
					lists.addAll(response.data.medicallist);
				}
				// A header is shown only when its list holds at least one item, e.g. three doctors
				// show ll_yisheng and zero hide it.
				if (docList.size() == 0) {
					ll_yisheng.setVisibility(View.GONE);
				} else {
					ll_yisheng.setVisibility(View.VISIBLE);
				}
				if (depList.size() == 0) {
					ll_keshi.setVisibility(View.GONE);
				} else {
					ll_keshi.setVisibility(View.VISIBLE);
				}
				if (hosList.size() == 0) {
					ll_yiyuan.setVisibility(View.GONE);
				} else {
					ll_yiyuan.setVisibility(View.VISIBLE);
				}
				if (examList.size() == 0) {
					ll_tijianzhongxin.setVisibility(View.GONE);
				} else {
					ll_tijianzhongxin.setVisibility(View.VISIBLE);
				}
				if (lists.size() == 0) {
					ll_medcall_list.setVisibility(View.GONE);
				} else {
					ll_medcall_list.setVisibility(View.VISIBLE);
				}
				// The lists were changed in place, so each adapter must be told to redraw.
				depAdapter.notifyDataSetChanged();
				hosAdapter.notifyDataSetChanged();
				docAdapter.notifyDataSetChanged();
				examAdapter.notifyDataSetChanged();
				newsAdapter.notifyDataSetChanged();

			}
		};
	}

	private void initView() {
		ll_yiyuan = (LinearLayout) findViewById(R.id.ll_yiyuan);
		ll_keshi = (LinearLayout) findViewById(R.id.ll_keshi);
		ll_yisheng = (LinearLayout) findViewById(R.id.ll_yisheng);
		ll_tijianzhongxin = (LinearLayout) findViewById(R.id.ll_tijianzhongxin);
		ll_medcall_list = (LinearLayout) findViewById(R.id.ll_medcall_list);
		ll_medcall_list.setOnClickListener(this);
		ll_yiyuan.setOnClickListener(this);
		ll_keshi.setOnClickListener(this);
		ll_yisheng.setOnClickListener(this);
		ll_tijianzhongxin.setOnClickListener(this);
		lv_hospitallist = (MyListView) findViewById(R.id.lv_hospitallist);
		hosAdapter = new MyCollectHospitallistAdapter(this, hosList);
		lv_hospitallist.setAdapter(hosAdapter);
		lv_departmentlist = (MyListView) findViewById(R.id.lv_departmentlist);
		depAdapter = new MyCollectDepartmentlistAdapter(this, depList);
		lv_departmentlist.setAdapter(depAdapter);
		lv_doctorlist = (MyListView) findViewById(R.id.lv_doctorlist);
		docAdapter = new MyCollectDoctorlistlistAdapter(this, docList);
		lv_doctorlist.setAdapter(docAdapter);
		lv_physicalcenterlist = (MyListView) findViewById(R.id.lv_physicalcenterlist);
		examAdapter = new MyCollectExamlistlistAdapter(this, examList);
		lv_physicalcenterlist.setAdapter(examAdapter);
		lv_medcall_list = (MyListView) findViewById(R.id.lv_medcall_list);
		newsAdapter = new HosNewsAdapter(this, lists);
		lv_medcall_list.setAdapter(newsAdapter);
		// The lists are still empty here, so all five headers start hidden until the first
		// response fills them.
		if (docList.size() == 0) {
			ll_yisheng.setVisibility(View.GONE);
		} else {
			ll_yisheng.setVisibility(View.VISIBLE);
		}
		if (depList.size() == 0) {
			ll_keshi.setVisibility(View.GONE);
		} else {
			ll_keshi.setVisibility(View.VISIBLE);
		}
		if (hosList.size() == 0) {
			ll_yiyuan.setVisibility(View.GONE);
		} else {
			ll_yiyuan.setVisibility(View.VISIBLE);
		}
		if (examList.size() == 0) {
			ll_tijianzhongxin.setVisibility(View.GONE);
		} else {
			ll_tijianzhongxin.setVisibility(View.VISIBLE);
		}
		if (lists.size() == 0) {
			ll_medcall_list.setVisibility(View.GONE);
		} else {
			ll_medcall_list.setVisibility(View.VISIBLE);
		}
	}

	private void initTitle() {
		Intent mIntent = getIntent();
		// Expects the launching intent to carry an extras bundle; a "Title" of 1 shows 帮助, and any
		// other value or a missing key shows 我的收藏.
		if (mIntent.getExtras().getInt("Title", 0) == 1) {
			((TextView) findViewById(R.id.search)).setText("帮助");
		} else {
			((TextView) findViewById(R.id.search)).setText("我的收藏");
		}

		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yisheng:
			if (!yishengIsShow) {
				lv_doctorlist.setVisibility(View.GONE);
			} else {
				lv_doctorlist.setVisibility(View.VISIBLE);
			}
			yishengIsShow = !yishengIsShow;
			break;
		case R.id.ll_keshi:
			if (!keshiIsShow) {
				lv_departmentlist.setVisibility(View.GONE);
			} else {
				lv_departmentlist.setVisibility(View.VISIBLE);
			}
			keshiIsShow = !keshiIsShow;
			break;
		case R.id.ll_yiyuan:
			if (!yiyuanIsShow) {
				lv_hospitallist.setVisibility(View.GONE);
			} else {
				lv_hospitallist.setVisibility(View.VISIBLE);
			}
			yiyuanIsShow = !yiyuanIsShow;
			break;
		case R.id.ll_tijianzhongxin:
			if (!tijianzhongxinIsShow) {
				lv_physicalcenterlist.setVisibility(View.GONE);
			} else {
				lv_physicalcenterlist.setVisibility(View.VISIBLE);
			}
			tijianzhongxinIsShow = !tijianzhongxinIsShow;
			break;
		case R.id.ll_medcall_list:
			if (!yixunIsShow) {
				lv_medcall_list.setVisibility(View.GONE);
			} else {
				lv_medcall_list.setVisibility(View.VISIBLE);
			}
			yixunIsShow = !yixunIsShow;
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
