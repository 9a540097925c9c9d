/*
 * Shows a month calendar of the user's check-ins. A Calendar field holds the month on display. The
 * previous and next buttons move it and call showMonth, which rewrites the heading and makes the
 * grid adapter rebuild its cells. The check-in list is fetched once for the logged-in user and
 * replaced when the response carries results, and a day cell is marked activated when any record's
 * createTime falls on that day of the shown month.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.bm.ghospital.R;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.SigninListBean;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 签到记录：按月显示日历，签过到的日子标出
 */
public class SigninActivity extends Activity implements View.OnClickListener {

	private TextView tv_month;
	private GridView gridview;
	private DayAdapter mAdapter;
	/** 当前显示的月份 */
	private Calendar month = Calendar.getInstance();
	/**
	 * Replaced wholesale by each successful response; it starts empty so the grid can draw before
	 * any data arrives.
	 */
	private List<SigninListBean> list = new ArrayList<SigninListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_list);
		initTitle();
		initView();
		// Without a logged-in user no request is made, and the calendar shows no marks.
		if (GHApplication.user != null) {
			getData(GHApplication.user.userId);
		}
	}

	private void initTitle() {
		((TextView) findViewById(R.id.search)).setText("签到记录");
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}

	private void initView() {
		tv_month = (TextView) findViewById(R.id.tv_month);
		findViewById(R.id.btn_prev_month).setOnClickListener(this);
		findViewById(R.id.btn_next_month).setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		mAdapter = new DayAdapter();
		gridview.setAdapter(mAdapter);
		showMonth();
	}

	private void showMonth() {
		tv_month.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_prev_month:
			// Calendar.add rolls the year as needed: going back from January shows December of the
			// year before.
			month.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.btn_next_month:
			month.add(Calendar.MONTH, 1);
			showMonth();
			break;
		}
	}

	/**
	 * 获取签到记录
	 */
	private void getData(String userId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("userId", userId);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.QIANDAOLIST, param, BaseData.class, SigninListBean.class,
				successListenen(), null);
	}

	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if (response.data.result != null) {
					list.clear();
					list.addAll(response.data.result);
					showMonth();
				}
			}
		};
	}

	/** 当前月的这一天是否签过到（createTime 为毫秒数） */
	private boolean isSigned(int day) {
		Calendar c = Calendar.getInstance();
		for (SigninListBean bean : list) {
			// Each record is parsed again for every day drawn, so a month costs days times records
			// parses; a non-numeric createTime throws NumberFormatException.
			c.setTimeInMillis(Long.parseLong(bean.createTime));
			if (c.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& c.get(Calendar.MONTH) == month.get(Calendar.MONTH)
					&& c.get(Calendar.DAY_OF_MONTH) == day) {
				return true;
			}
		}
		return false;
	}

	/** 日历格子：月初之前空出，再依次是这个月的每一天 */
	private class DayAdapter extends BaseAdapter {

		private int offset() {
			Calendar first = (Calendar) month.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			// Sunday is the first column: for a month whose 1st is a Wednesday, DAY_OF_WEEK is 4,
			// giving 3 blank cells, and a 31-day month then needs 34 cells.
			return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		}

		@Override
		public int getCount() {
			return offset() + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		@Override
		public Object getItem(int position) {
			// Positions before the offset give day numbers below 1; with offset 3, position 0 maps
			// to -2 and position 3 to day 1.
			return position - offset() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SigninActivity.this, R.layout.calendar_item, null);
			}
			TextView tvtext = (TextView) convertView.findViewById(R.id.tvtext);
			int day = (Integer) getItem(position);
			// Blank cells are also deactivated, because a recycled view may still carry a previous
			// day's mark.
			if (day < 1) {
				tvtext.setText("");
				tvtext.setActivated(false);
			} else {
				tvtext.setText(String.valueOf(day));
				tvtext.setActivated(isSigned(day));
			}
			return convertView;
		}
	}
}
