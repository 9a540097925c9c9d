/*
 * Shows a paged list of hospitals for the current city, sorted by the order the user picks, with
 * an optional name filter. The sort order is held as a number in Tag, and downIt turns it into the
 * orderType/orderValue pair that getData sends. The pull-to-refresh header, the search controls,
 * onResume and the sort popup all reset currPageNum to 1 and request again, while the footer asks
 * for the next page. The success listener then replaces or extends the shared list that the
 * adapter shows. Touching outside the focused search box hides the soft keyboard.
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
import com.bm.ghospital.adapter.HospitalAdapter;
import com.bm.ghospital.bean.BaseData;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.constant.Urls;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.http.HttpVolleyRequest;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.view.PullToRefreshView;
import com.bm.ghospital.view.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Although named a fragment, this is an Activity, and it fills its own window from
 * R.layout.frg_hospital.
 */
public class HospitalFragment extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/** 显示当前的城市名称的控件 **/
	private TextView tv_title_city;
	/** 点击城市可进入的控件 **/
	private RelativeLayout ll_choosecity;
	/** 标题条上的搜索框 **/
	private EditText et_query;
	/** 标题条上的返回按钮 **/
	private ImageView iv_back;
	/** 标题条上的搜索按钮 **/
	private ImageView iv_title_search;
	/** 显示医院列表 **/
	private ListView lv_hospital;
	/** 等级 **/
	private TextView tv_hospital_level;
	/** 距离 **/
	private TextView tv_hospital_distance;
	/** 评价 **/
	private TextView tv_hospital_grade;
	/** 筛选按钮 **/
	private LinearLayout ll_hospital_level, ll_hospital_distance,
			ll_hospital_grade;
	/** 存放数据的list集合 **/
	private List<HospitalList> list = new ArrayList<HospitalList>();
	/** 上下拉刷新的控件 **/
	private PullToRefreshView refreshView;
	/** 设置适配器的对象 **/
	private HospitalAdapter mHospitalAdapter;
	/** 设置页面 **/
	private Context mContext;
	/** 判断用户是选择的 什么排序方式 **/
	private int Tag =2;
	/** 页数 **/
	private int currPageNum = 1;
	/** 弹出框 **/
	SelectPicPopupWindow menuWindow;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, so this line stays at the top.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_hospital);
		mContext = this;
		initView();
		// The dialog is closed when the answer or the error arrives; the first request is sent from
		// onResume, which runs after onCreate.
		DialogUtils.showProgressDialog("正在加载", mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen (for example back from ChooseCityActivity) reloads from page
		// 1 with the current GHApplication.CCity, which brings a new city choice into effect.
		currPageNum = 1;
		tv_title_city.setText(GHApplication.CCity);
		Log.w("GHApplication.longitude", GHApplication.longitude + "--"
				+ GHApplication.latitude);
		downIt(Tag);
	}

	/**
	 * OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	/**
	 * 网络请求
	 * 
	 * @param longitude
	 */
	private void getData(String orderType, String orderValue, String longitude,
			String latitude) {
		// All values go as strings. cityId is looked up from the city name each time, so it
		// follows GHApplication.CCity at the moment of the request.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderType", orderType);
		param.put("orderValue", orderValue);
		param.put("longitude", longitude);
		param.put("latitude", latitude);
		param.put("cityId", GHApplication.getCityId(GHApplication.CCity, mContext));
		// The name filter is trimmed, and it is added only when non-empty, so a box holding only
		// spaces searches without a name.
		if (!TextUtils.isEmpty(et_query.getText().toString().trim())) {
			param.put("name", et_query.getText().toString().trim());
		}
		// pageSize 20 must match the 20 that the success listener compares against to detect the
		// last page.
		param.put("pageNum", String.valueOf(currPageNum));
		param.put("pageSize", "20");
		Log.e("orderType", orderType);
		Log.e("orderValue", orderValue);
		Log.e("longitude", longitude);
		Log.e("latitude", latitude);
		Log.e("cityId", GHApplication.getCityId(GHApplication.CCity, mContext));
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				HospitalFragment.this);
		request.HttpVolleyRequestPost(Urls.HOSPITAILLIST,
				param, BaseData.class, HospitalList.class, successListenen(),
		errorListener());
	}

	/**
	 * 请求成功后的监听
	 * 
	 * @return Response
	 */
	private Response.Listener<BaseData> successListenen() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				DialogUtils.cancleProgressDialog();
				// On page 1 the old rows are dropped, so a new sort, search or refresh replaces
				// the list instead of adding to it. The empty-result toast appears only for page
				// 1.
				if (currPageNum == 1) {
					if (response.data.result.size() == 0 ) {
						Toast.makeText(mContext, "更多医院即将上线……", Toast.LENGTH_SHORT).show();
					}
					list.clear();
				}
				list.addAll(response.data.result);
				// A page shorter than 20 marks the end. With 45 matches, pages 1 and 2 return 20
				// each and page 3 returns 5, so page 3 calls isEnd and footer loading stops. A
				// full page re-enables it with unEnd.
				if (response.data.result.size() < 20) {
					refreshView.isEnd();
				} else {
					refreshView.unEnd();
				}
				// Both refresh indicators are closed whichever gesture started the request,
				// because the listener does not track which one did.
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mHospitalAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * 请求失败后的监听：进度框和提示已由HttpVolleyRequest处理；收起刷新，上拉失败时页数退回
	 * 
	 * @return Response
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Stepping back undoes the currPageNum++ made by the footer listener, so the next
				// pull-up asks for the same page again. Page 1 is never decremented below 1.
				if (currPageNum > 1) {
					currPageNum--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title_city = (TextView) findViewById(R.id.tv_title_city);
		ll_choosecity = (RelativeLayout) findViewById(R.id.ll_choosecity);
		ll_choosecity.setOnClickListener(this);

		// 搜索框
		et_query = (EditText) findViewById(R.id.et_query);
		// The search box and search icon are made visible here, so this screen depends on the
		// shared title bar having them in its layout.
		et_query.setVisibility(View.VISIBLE);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_title_search = (ImageView) findViewById(R.id.iv_title_search);
		iv_title_search.setVisibility(View.VISIBLE);

		iv_back.setOnClickListener(this);
		iv_title_search.setOnClickListener(this);
		lv_hospital = (ListView) findViewById(R.id.lv_hospital);
		tv_hospital_level = (TextView) this.findViewById(R.id.tv_hospital_level);
		tv_hospital_distance = (TextView) this
				.findViewById(R.id.tv_hospital_distance);
		tv_hospital_grade = (TextView) this.findViewById(R.id.tv_hospital_grade);
		// 筛选框
		ll_hospital_grade = (LinearLayout) this
				.findViewById(R.id.ll_hospital_grade);
		ll_hospital_grade.setOnClickListener(this);
		ll_hospital_level = (LinearLayout) this
				.findViewById(R.id.ll_hospital_level);
		ll_hospital_level.setOnClickListener(this);
		ll_hospital_distance = (LinearLayout) this
				.findViewById(R.id.ll_hospital_distance);
		ll_hospital_distance.setOnClickListener(this);
		lv_hospital.setOnItemClickListener(this);
		// 设置适配器
		mHospitalAdapter = new HospitalAdapter(mContext, list);
		lv_hospital.setAdapter(mHospitalAdapter);
		// 设置搜索框下键盘的搜索按钮
		et_query.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The Enter key searches in the order shown (Tag), so paging keeps it, once: on key
				// up only. Returning false lets the key event continue to its default handling.
				if (keyCode ==KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_query.getWindowToken(), 0); // 强制隐藏键盘
					currPageNum = 1;
					downIt(Tag);
				}
				return false;
			}
		});
		// 上拉下拉刷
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
				// Advances the page before the request, and errorListener steps it back if the
				// request fails.
				currPageNum++;
				downIt(Tag);
			}
		});
	}
	
	/**
	 * Maps the stored sort number to request parameters: 0–1 rank high/low, 2–3 distance near/far,
	 * 4 most comments, 5–9 hospitalItem1–5. Any other value sends no request, and the refresh
	 * indicators then stay open.
	 */
	private void downIt(int tag){
		switch (tag) {
		case 0:
			getData("rank", "high",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 1:
			getData("rank", "low",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 2:
			getData("distance","near",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 3:
			getData("distance", "far",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 4:
			getData("grade", "commentNum",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 5:
			getData("grade", "hospitalItem1",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 6:
			getData("grade", "hospitalItem2",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 7:
			getData("grade", "hospitalItem3",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 8:
			getData("grade", "hospitalItem4",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;
		case 9:
			getData("grade", "hospitalItem5",
					GHApplication.longitude+"",
					GHApplication.latitude+"");
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the three filter labels back to their default text, so only the label of the newly
	 * chosen sort shows a selection.
	 */
	private void reSet() {
		tv_hospital_level.setText("级别");
		tv_hospital_distance.setText("距离");
		tv_hospital_grade.setText("智能排序");
	}

	@Override
	public void onClick(View v) {
		// location is filled by getLocationInWindow in the filter cases but never read afterwards.
		// Each popup is anchored with showAsDropDown at offset 0,0.
		int[] location = new int[2];
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_hospital_level:
			// The third constructor argument picks which popup to build (0 level, 1 distance, 2
			// grade), and every choice inside it is handled by itemsOnClick.
			menuWindow = new SelectPicPopupWindow(HospitalFragment.this,
					itemsOnClick, 0 ,0);
			ll_hospital_level.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_level,0, 0);
			break;
		case R.id.ll_hospital_distance:
			menuWindow = new SelectPicPopupWindow(HospitalFragment.this,
					itemsOnClick, 1 ,0);
			ll_hospital_distance.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_distance, 0, 0);
			break;
		case R.id.ll_hospital_grade:
			menuWindow = new SelectPicPopupWindow(HospitalFragment.this,
					itemsOnClick, 2, 0);
			ll_hospital_grade.getLocationInWindow(location);
			menuWindow.showAsDropDown(ll_hospital_grade, 0, 0);
			break;
		case R.id.iv_title_search:
			// This check uses the untrimmed text, unlike getData, so the Enter key can search with
			// an empty box but this button cannot.
			if(!TextUtils.isEmpty(et_query.getText().toString())){
			currPageNum = 1;
			downIt(Tag);
			}else{
				Toast.makeText(mContext, "关键字不能为空!", Toast.LENGTH_SHORT).show();
			}
			break;
		// After ChooseCityActivity returns, onResume reloads the list with the new city. This case
		// has no break and falls into default, which does nothing.
		case R.id.ll_choosecity:
			Intent cityIntent = new Intent(mContext,
					ChooseCityActivity.class);
			startActivity(cityIntent);
		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// menuWindow is the popup most recently created in onClick, so it is the one the tapped
		// item belongs to.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 级别排序
			case R.id.tv_popu_gaodi:
				reSet();
				// Tag must equal the downIt case that sends the same orderType/orderValue as this
				// request. Otherwise later paging or refresh would switch to another order (Tag 0
				// is rank/high: the highest level first, as the doctor and centre lists ask).
				Tag = 0;
				currPageNum = 1;
				tv_hospital_level.setText("由高到低");
				getData("rank", "high",
						GHApplication.longitude + "",
						GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_digao:
				reSet();
				// Each case below follows the same steps: reset the labels, store Tag to match its
				// downIt case, restart at page 1, label the chosen filter, and request directly.
				Tag = 1;
				currPageNum = 1;
				tv_hospital_level.setText("由低到高");
				getData("rank", "low",
						GHApplication.longitude + "",
						GHApplication.latitude + "");
				menuWindow.dismiss();
				break;
			// 距离排序
			case R.id.tv_popu_jinyuan:
				reSet();
				Tag = 2;
				currPageNum = 1;
				tv_hospital_distance.setText("由近到远");
				getData("distance","near",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_yuanjin:
				reSet();
				Tag = 3;
				currPageNum = 1;
				tv_hospital_distance.setText("由远到近");
				getData("distance", "far",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
				// 智能排序
			case R.id.tv_popu_dianping:
				reSet();
				Tag = 4;
				currPageNum = 1;
				tv_hospital_grade.setText("点评最多");
				getData("grade", "commentNum",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_huanjin:
				reSet();
				Tag = 5;
				currPageNum = 1;
				tv_hospital_grade.setText("就医环境");
				getData("grade", "hospitalItem1",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_fuwu:
				reSet();
				Tag = 6;
				currPageNum = 1;
				tv_hospital_grade.setText("诊疗流程");
				getData("grade", "hospitalItem2",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_zhuanye:
				reSet();
				Tag = 7;
				currPageNum = 1;
				tv_hospital_grade.setText("诚信收费");
				getData("grade", "hospitalItem3",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_pinglun:
				reSet();
				Tag = 8;
				currPageNum = 1;
				tv_hospital_grade.setText("便民设施");
				getData("grade", "hospitalItem4",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			case R.id.tv_popu_renqi:
				reSet();
				Tag = 9;
				currPageNum = 1;
				tv_hospital_grade.setText("诊室布局");
				getData("grade", "hospitalItem5",
						GHApplication.longitude+"",
						GHApplication.latitude+"");
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Only a touch-down is checked, so the keyboard hides at the start of a tap outside the search
	 * box while the touch is still delivered normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * rectangle in window coordinates.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on the edge counts as outside. For
			// example, with left 10 and width 100 (right 110), x = 110 hides the keyboard.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}
