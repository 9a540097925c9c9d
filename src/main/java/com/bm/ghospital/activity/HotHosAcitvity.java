/*
 * Shows this week's hospital ranking as a list loaded once in onCreate. It sends the same grade
 * ordering, coordinates, city id and first-page paging (20 entries) as the doctor ranking, but to
 * Urls.HOSPITAILLIST. The progress dialog opened before the request is closed in the response
 * callback, which then refills the list shared with HospitalAdapter. The back arrow finishes the
 * activity.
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
import com.bm.ghospital.adapter.HospitalAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.ServiceHttp;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：本周热门医院
 */

public class HotHosAcitvity extends Activity implements OnClickListener {

	private ListView listView;
	/**
	 * Created in initView before the adapter, so that HospitalAdapter and the response callback
	 * share one list instance.
	 */
	private List<HospitalList> list;
	private HospitalAdapter hAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_hos);
		initTitle();
		initView();
		// Shown before the request starts and cancelled as the first step of onResponse.
		DialogUtils.showProgressDialog("正在加载", this);
		getHotHospital();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.iv_title_name)).setText("本周医院排行");
		ImageView back = (ImageView) findViewById(R.id.iv_title_back);
		back.setOnClickListener(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		list = new ArrayList<HospitalList>();
		hAdapter = new HospitalAdapter(this, list);
		listView.setAdapter(hAdapter);

	}

	/**
	 * Builds the query from static GHApplication state. The city id is looked up twice: once for
	 * the request and once for the log line.
	 */
	private void getHotHospital() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderType", "grade");
		params.put("orderValue", "gradeSum");
		params.put("longitude", GHApplication.longitude + "");
		params.put("latitude", GHApplication.latitude + "");
		params.put("cityId",
				GHApplication.getCityId(GHApplication.CCity, this));

		Logger.e("longitude", GHApplication.longitude + "");
		Logger.e("latitude", GHApplication.latitude + "");
		Logger.e("cityId",
				GHApplication.getCityId(GHApplication.CCity, this) + "swssss");
		params.put("pageNum", 1 + "");
		params.put("pageSize", 20 + "");
		ServiceHttp sh = new ServiceHttp(this, Urls.HOSPITAILLIST, params,
				new Response.Listener<BaseData>() {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(BaseData response) {
						// The dialog is closed before any null check, so it goes away even when
						// result is null.
						DialogUtils.cancleProgressDialog();
						list.clear();
						// With a null result the cleared list is left empty and the adapter is not
						// notified.
						if (response.data.result != null) {
							list.addAll((List<HospitalList>) response.data.result);
							// Zero hospitals shows a toast. Otherwise the adapter is told to
							// redraw from the refilled list.
							if (list.size() == 0) {
								Toast.makeText(HotHosAcitvity.this, "更多医院即将上线……",
										Toast.LENGTH_SHORT).show();
							} else {
								hAdapter.notifyDataSetChanged();
							}
							Logger.e("hshshshshsh", list.size() + "");
						}
					}
				});
		// HospitalList.class is the element type that result is cast to above.
		sh.setBean(HospitalList.class);
		sh.getData();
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
}
