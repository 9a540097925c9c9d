/*
 * Shows a list of doctors that is fetched once when the screen opens, requested with orderType
 * "grade" and orderValue "gradeSum". onCreate binds the adapter to the list, shows a progress
 * dialog and starts the request. The response callback closes the dialog, refills that same list
 * in place and refreshes the adapter. Location and city come from static state on GHApplication,
 * and the title-bar back arrow finishes the activity.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.FindDocAdpter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.Doctor;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotDocAcitvity extends Activity implements OnClickListener{

	private ListView listView;
	/**
	 * Backing list handed to FindDocAdpter in initView; it is cleared and refilled rather than
	 * replaced, so the adapter always reads the same instance.
	 */
	private List<Doctor> list = new ArrayList<Doctor>();
	private FindDocAdpter mFindDocAdpter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_hos);
		initTitle();
		initView();
		// The dialog stays up until onResponse cancels it.
		DialogUtils.showProgressDialog("正在加载", this);
		getHotHospital();
	}
	private void initTitle() {
		((TextView) findViewById(R.id.iv_title_name)).setText("本周医生排行");
		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setOnClickListener(this);
	}
	private void initView(){
		listView = (ListView) findViewById(R.id.list);
		mFindDocAdpter = new FindDocAdpter(this, list);
		listView.setAdapter(mFindDocAdpter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Asks only for page 1 with a page size of 20, so at most that first page is shown.
	 */
	private void getHotHospital(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderType", "grade");
		params.put("orderValue", "gradeSum");
		// Coordinates are turned into strings by concatenating with an empty string.
		params.put("longitude", GHApplication.longitude + "");
		params.put("latitude", GHApplication.latitude + "");
		params.put("cityId", GHApplication.getCityId(GHApplication.CCity, this));
		
		Logger.e("longitude", GHApplication.longitude+"");
		Logger.e("latitude", GHApplication.latitude+"");
		Logger.e("cityId", GHApplication.getCityId(GHApplication.CCity, this)+"swssss");
		params.put("pageNum", 1+"");
		params.put("pageSize", 20+"");
		ServiceHttp sh = new ServiceHttp(this, Urls.DOCTORLIST, params,
				new Response.Listener<BaseData>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(BaseData response) {
						DialogUtils.cancleProgressDialog();
						// The list is cleared before the null check, so a null result leaves it
						// empty.
						list.clear();
						if(response.data.result!=null){
							list.addAll((List<Doctor>) response.data.result);
							// An empty result shows a toast instead of refreshing the adapter.
							if (list.size()==0) {
								Toast.makeText(HotDocAcitvity.this, "更多医生即将上线……", Toast.LENGTH_SHORT).show();
							}else {
							mFindDocAdpter.notifyDataSetChanged();
							}
							Logger.e("hshshshshsh",list.size()+"");
						}
					}
				});
		// setBean gets Doctor.class, which matches the unchecked cast of result to List<Doctor>
		// above.
		sh.setBean(Doctor.class);
		sh.getData();
	}

}
