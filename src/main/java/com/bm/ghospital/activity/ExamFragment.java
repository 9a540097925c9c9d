/*
 * Shows a paged list of physical exam centres for the current city, fetched by POST request and
 * sorted by the choice held in Tag. Every fresh query resets currPageNum to 1. That happens in
 * onResume, on a pull-down, on Enter or the search button, and when a sort popup option is picked.
 * A pull-up asks for the next page. The success listener replaces the shared list on page 1 and
 * appends to it on later pages, then tells the PullToRefreshView whether more pages may exist.
 * Tapping outside the focused input box hides the soft keyboard.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.ExamAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.ExamList;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.view.PullToRefreshView;
import com.bm.ghospital.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExamFragment extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private ListView lv_hospital;
	/**
	 * Backing list handed to ExamAdapter, so it is only mutated in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private List<ExamList> list = new ArrayList<ExamList>();
	private ExamAdapter mExamAdapter;
	private LinearLayout ll_hospital_grade, ll_hospital_level, ll_hospital_distance;
	private TextView tv_hospital_level, tv_hospital_distance, tv_hospital_grade, tv_title_city;
	/**
	 * Sort code from 0 to 9 that downIt turns into an orderType/orderValue pair. The popup
	 * handlers use the same numbering, and the default 2 means distance, nearest first.
	 */
	private int Tag = 2;
	SelectPicPopupWindow menuWindow;
	/**
	 * 顶部返回按钮，顶部搜索按钮
	 */
	private ImageView iv_back, iv_title_search;
	private EditText et_query;
	private RelativeLayout ll_choosecity;
	private PullToRefreshView refreshView;
	/**
	 * One-based page index shared by every request path; the pull-up listener increments it and
	 * the error listener rolls it back.
	 */
	private int currPageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_hospital);
		mContext = this;
		initView();
		// The dialog is cancelled when the first page or its error arrives.
		DialogUtils.showProgressDialog("正在加载", mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every time the activity resumes, page 1 is reloaded with the current city name,
		// including on return from ChooseCityActivity.
		currPageNum=1;
		tv_title_city.setText(GHApplication.CCity);
		Log.w("GHApplication.longitude", GHApplication.longitude + "--" + GHApplication.latitude);
		downIt(Tag);

	}

	/**
	 * pageSize is fixed at 20, matching the size check in the success listener, and cityId is
	 * looked up from the current city name at call time.
	 */
	private void getData(String orderType, String orderValue, String longitude, String latitude) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderType", orderType);
		param.put("orderValue", orderValue);
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("cityId", GHApplication.getCityId(GHApplication.CCity, mContext));
		param.put("pageNum", String.valueOf(currPageNum));
		param.put("pageSize", "20");
		// A blank or whitespace-only query sends no name, so the server is asked for all centres.
		if (!TextUtils.isEmpty(et_query.getText().toString().trim())) {
			param.put("name", et_query.getText().toString().trim());
		}
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
		request.HttpVolleyRequestPost(Urls.EXAMLIST, param,
				BaseData.class, ExamList.class, successListenen(), errorListener());
  
	}

	/**
	 * Page 1 clears the list before adding, so its result replaces old rows; later pages append.
	 * Example: with 45 matches, pages return 20, 20 and 5 rows, and the 5 marks the end. With
	 * exactly 40 matches, page 2 still reports more, and page 3 then returns 0 rows and marks the
	 * end.
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				System.out.println(response.data.result);
				if(currPageNum==1){
					list.clear();
					if(response.data.result.size()==0){
						Toast.makeText(mContext, "更多体检中心即将上线……", Toast.LENGTH_SHORT).show();
					}
				}
				list.addAll(response.data.result);
				// A page shorter than pageSize means no further page exists, so pull-up loading is
				// turned off until a full page arrives again.
				if(response.data.result.size()<20){
					refreshView.isEnd();
				}else{
				 
					refreshView.unEnd();			 
				}
				// Both refresh indicators are closed because the listener does not track whether a
				// pull-down or a pull-up started the request.
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mExamAdapter.notifyDataSetChanged();
			}
		};
	}

	// 请求失败：进度框和提示已由HttpVolleyRequest处理；收起刷新，上拉失败时页数退回
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed pull-up undoes its increment, so the next pull-up asks for the same
				// page again; page 1 never drops to 0.
				if (currPageNum > 1) {
					currPageNum--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
		};
	}

	private void initView() {
		tv_title_city = (TextView) findViewById(R.id.tv_title_city);
		tv_title_city.setText(GHApplication.CCity);
		et_query = (EditText) findViewById(R.id.et_query);
		et_query.setHint("请输入体检中心关键字");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_title_search = (ImageView) findViewById(R.id.iv_title_search);
		// 设置按钮属性
		et_query.setVisibility(View.VISIBLE);
		iv_title_search.setVisibility(View.VISIBLE);
		// 为顶部的按钮设置监听事件
		iv_back.setOnClickListener(this);
		iv_title_search.setOnClickListener(this);
		ll_choosecity = (RelativeLayout) findViewById(R.id.ll_choosecity);
		ll_choosecity.setOnClickListener(this);
		tv_hospital_level = (TextView) findViewById(R.id.tv_hospital_level);
		tv_hospital_distance = (TextView) findViewById(R.id.tv_hospital_distance);
		tv_hospital_grade = (TextView) findViewById(R.id.tv_hospital_grade);

		ll_hospital_grade = (LinearLayout) findViewById(R.id.ll_hospital_grade);
		ll_hospital_level = (LinearLayout) findViewById(R.id.ll_hospital_level);
		ll_hospital_distance = (LinearLayout) findViewById(R.id.ll_hospital_distance);

		ll_hospital_grade.setOnClickListener(this);
		ll_hospital_level.setOnClickListener(this);
		ll_hospital_distance.setOnClickListener(this);

		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
		lv_hospital.setOnItemClickListener(this);
		mExamAdapter = new ExamAdapter(mContext, list);
		lv_hospital.setAdapter(mExamAdapter);

		// Returning false lets the EditText keep handling every key, including Enter.
		et_query.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This search sorts in the order shown (Tag), so paging keeps it; it runs once, on key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					// Old rows are removed at once so they are not shown while the new search
					// loads.
					list.clear();
					mExamAdapter.notifyDataSetChanged();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0);
					// 新的搜索从第一页开始
					currPageNum = 1;
					downIt(Tag);

				}
				return false;
			}
		});

		// Pull-down restarts at page 1 with the current sort; pull-up requests the following page
		// with the same sort.
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_view);
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				currPageNum = 1;
				downIt(Tag);
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Incremented before the request is sent; errorListener decrements it again if the
				// request fails.
				currPageNum++;
				System.out.println(currPageNum);
				downIt(Tag);
			}
		});

	}

	/**
	 * Re-issues the request for a stored sort code. A code outside 0 to 9 sends nothing, and the
	 * refresh indicators then stay open. Example: Tag 5 sends orderType grade with orderValue
	 * tijianhuanjing.
	 */
	private void downIt(int tag) {
		switch (tag) {
		case 1:
			getData("rank", "high", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 0:
			getData("rank", "low", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 2:
			getData("distance", "near", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 3:
			getData("distance", "far", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 4:
			getData("grade", "commentNum", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 5:
			getData("grade", "tijianhuanjing", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 6:
			getData("grade", "tijianliucheng", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 7:
			getData("grade", "fuwutaidu", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 8:
			getData("grade", "gexinghuafangan", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		case 9:
			getData("grade", "baogaojiedu", GHApplication.longitude + "", GHApplication.latitude + "");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * Restores all three header labels to their defaults, so only the label of the newly chosen
	 * option shows a selection.
	 */
	private void reSet() {
		tv_hospital_level.setText("级别");
		tv_hospital_distance.setText("距离");
		tv_hospital_grade.setText("智能排序");
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		// Each header tap builds a new popup wired to itemsOnClick and shows it just below the
		// tapped header.
		switch (v.getId()) {
		case R.id.iv_back:// 返回按钮
			finish();
			break;
		case R.id.ll_hospital_level:// 级别
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 0, 2);
			ll_hospital_level.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_level, 0, 0);
			break;
		case R.id.ll_hospital_distance:// 距离
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 1, 2);
			ll_hospital_distance.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_distance, 0, 0);
			break;
		case R.id.ll_hospital_grade:// 排序
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick, 2, 2);
			ll_hospital_grade.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_grade, 0, 0);
			break;
		case R.id.iv_title_search:// 搜索按钮
			// Checks the untrimmed text, so spaces pass here. getData then trims them away and
			// sends no name. The list is not cleared first; the page-1 response replaces it.
			if (TextUtils.isEmpty(et_query.getText().toString())) {
				Toast.makeText(mContext, "关键字不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				currPageNum = 1;
				downIt(Tag);
			}

			break;

		case R.id.ll_choosecity:// 城市选择
			Intent cityIntent = new Intent(mContext, ChooseCityActivity.class);
			startActivity(cityIntent);
			break;
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Each option resets the labels, stores its code in Tag so that later paging and onResume
		// keep the same sort, restarts at page 1, and requests directly with the pair downIt uses
		// for that code.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 级别-由高到低
			case R.id.tv_popu_gaodi:
				reSet();
				Tag = 1;
				currPageNum=1;
				tv_hospital_level.setText("由高到低");
				getData("rank", "high", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 级别-由低到高
			case R.id.tv_popu_digao:
				reSet();
				Tag = 0;
				currPageNum=1;
				tv_hospital_level.setText("由低到高");
				getData("rank", "low", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 地理位置-由近到远
			case R.id.tv_popu_jinyuan:
				reSet();
				Tag = 2;
				currPageNum=1;
				tv_hospital_distance.setText("由近到远");
				getData("distance", "near", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 地理位置-由远到近
			case R.id.tv_popu_yuanjin:
				reSet();
				Tag = 3;
				currPageNum=1;
				tv_hospital_distance.setText("由远到近");
				getData("distance", "far", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-点评最多
			case R.id.tv_popu_dianping:
				reSet();
				Tag = 4;
				currPageNum=1;
				tv_hospital_grade.setText("点评最多");
				getData("grade", "commentNum", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-环境最佳
			case R.id.tv_popu_huanjin:
				reSet();
				Tag = 5;
				currPageNum=1;
				tv_hospital_grade.setText("环境最佳");
				getData("grade", "tijianhuanjing", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-流程便捷
			case R.id.tv_popu_fuwu:
				reSet();
				Tag = 6;
				currPageNum=1;
				tv_hospital_grade.setText("流程便捷");
				getData("grade", "tijianliucheng", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-服务热情
			case R.id.tv_popu_zhuanye:
				reSet();
				Tag = 7;
				currPageNum=1;
				tv_hospital_grade.setText("服务热情");
				getData("grade", "fuwutaidu", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-个性化设计
			case R.id.tv_popu_pinglun:
				reSet();
				Tag = 8;
				currPageNum=1;
				tv_hospital_grade.setText("个性化设计");
				getData("grade", "gexinghuafangan", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 智能排序-可报告解读
			case R.id.tv_popu_renqi:
				reSet();
				Tag = 9;
				currPageNum=1;
				tv_hospital_grade.setText("可报告解读");
				getData("grade", "baogaojiedu", GHApplication.longitude + "", GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	 

	// 按下时若点在输入框之外，则隐藏软键盘
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each finger-down the keyboard is hidden if the focused view is an EditText lying
		// outside the touch, and the event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when the window does
		// not consume them, as the default Activity dispatch does.
		return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
	}

	/**
	 * Returns true only when v is an EditText and the touch falls outside its on-window bounds,
	 * compared with strict inequalities. Example: an EditText at left 100 with width 300 keeps the
	 * keyboard for x between 101 and 399, while x = 100 counts as outside. A null focus or a view
	 * of another type returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
