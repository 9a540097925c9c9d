/*
 * Lets the user pick a city from a pinyin-sorted list, with hot cities pinned at the top and a
 * header row showing the current city, and returns the choice through setResult(200) with
 * "cityName" and "cityID" extras. onCreate picks the header city, then initView wires the
 * listeners and starts a background thread that reads the saved city lists and posts message 1 to
 * handler. The handler builds the lists, inflates the header and creates the adapter on the main
 * thread. Search input refilters SourceDateList, which backs the adapter, from the full copy
 * SourceDateAllList. filterData relies on adapter, linear and hotCitySave, which exist only after
 * message 1 is handled.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.SortAdapter;
import com.bm.ghospital.bean.CityBean;
import com.bm.ghospital.bean.CitySave;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.CharacterParser;
import com.bm.ghospital.utils.CommentUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.utils.PinyinComparator;
import com.bm.ghospital.utils.SortModel;
import com.bm.ghospital.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseCityActivity extends Activity implements View.OnClickListener {
	private GeoCoder mSearch = null;
	public LocationClient location = null;
	private String city;
	private View dingwei;
	private ListView lv_city_choose;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音来排列ListView里面的数据类 */
	private PinyinComparator pinyinComparator;
	private SortAdapter adapter;
	/** 右侧快速导航 */
	private SideBar slideBar;
	private TextView float_letter;
	private EditText search_edit;
	private TextView catalog;
	private TextView tv_serch_his;
	/**
	 * Natural height of the header's hot-city block; during a search it is applied as negative top
	 * padding to slide that block out of view.
	 */
	private int measuredHeight;
	/**
	 * Rows shown by the adapter; filterData replaces its contents on each query.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Every parsed city, sorted, without the prepended hot cities; it is the source every search
	 * filters.
	 */
	private List<SortModel> SourceDateAllList = new ArrayList<SortModel>();
	List<String> lists = new ArrayList<String>();
	List<CityBean> CityBeans = new ArrayList<CityBean>();
	/**
	 * Hot cities, passed to the adapter and re-prepended with letter "#" whenever the query is
	 * cleared.
	 */
	private List<CityBean> cityL = new ArrayList<CityBean>();
	CitySave citySave = null;
	private CitySave hotCitySave;

	LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city);
		// A non-empty application-wide DCity wins over the "city" extra passed in the intent.
		if (TextUtils.isEmpty(GHApplication.DCity)) {
			city = getIntent().getStringExtra("city");
		} else {
			city = GHApplication.DCity;
		}
		initView();
		initTtile();
	}

	private void initTtile() {
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
	}

	private void initView() {
		tv_serch_his = (TextView) findViewById(R.id.tv_serch_his);
		lv_city_choose = (ListView) findViewById(R.id.lv_city_choose);
		/** 汉字转换成拼音的类 */
		characterParser = CharacterParser.getInstance();
		/** 根据拼音来排列ListView里面的数据类 */
		pinyinComparator = new PinyinComparator();
		slideBar = (SideBar) findViewById(R.id.slideBar);
		float_letter = (TextView) findViewById(R.id.float_letter);
		slideBar.setTextView(float_letter);
		slideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_city_choose.setSelection(position + 1);
				}
			}
		});
		lv_city_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position counts the header, so with one header the adapter index is
				// position - 1; with no header it is used directly.
				int headerViewsCount = lv_city_choose.getHeaderViewsCount();
				Logger.e("HeaderViewsCount", headerViewsCount + "");
				SortModel sortModel = null;
				if (headerViewsCount == 0) {
					sortModel = ((SortModel) adapter.getItem(position));
					sortModel.isChoose = true;
				} else if (headerViewsCount == 1) {
					sortModel = ((SortModel) adapter.getItem(position - 1));
					sortModel.isChoose = true;
				}
				String cityNane = sortModel.getName();
				if (!TextUtils.isEmpty(cityNane)) {
					// The chosen name is stored under "City" in preferences and in
					// GHApplication.CCity before the result is returned.
					SharedPreferencesUtils.getInstance().saveInfo("City",
							cityNane);
					GHApplication.CCity = cityNane;
					Logger.e("POSITION", position + "");
					Intent daIntent = new Intent();
					daIntent.putExtra("cityName", cityNane);
					daIntent.putExtra("cityID", sortModel.getId());
					setResult(200, daIntent);
					finish();
				}
			}
		});

		search_edit = (EditText) findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so deleting back to an empty query restores the full list
				// with hot cities.
				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The city files are read off the main thread; message 1 hands the UI work back to
		// handler.
		new Thread(new Runnable() {
			public void run() {
				citySave = CommentUtils.readCitySave(ChooseCityActivity.this);
				hotCitySave = CommentUtils
						.readHotCitySave(ChooseCityActivity.this);
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

	/**
	 * Builds one SortModel per bean with its index letter from the first pinyin character, e.g. a
	 * name whose pinyin is "beijing" gets "B". Names whose pinyin starts with a non-letter get
	 * "#", and "重庆" is forced to "C" whatever the parser returns. An empty pinyin string would
	 * make substring(0, 1) throw.
	 */
	private List<SortModel> filledData(List<CityBean> cList) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < cList.size(); i++) {
			String name = cList.get(i).name;
			SortModel sortModel = new SortModel();
			sortModel.setName(name);
			sortModel.setId(cList.get(i).id);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(name);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// 重庆特殊处理
				if (name.equals("重庆")) {
					sortModel.setSortLetters("C");
				}else {
					sortModel.setSortLetters(sortString.toUpperCase());
				}
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新listview
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty query restores the sorted full list and prepends the hot cities. Inserting from
		// the last one at index 0 keeps their order: for [A, B, C], C goes in first, then B, then
		// A, giving A, B, C.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = new ArrayList<SortModel>(SourceDateAllList);
			Collections.sort(filterDateList, pinyinComparator);
			cityL = hotCitySave.cityList;
			for (int i = cityL.size() - 1; i > -1; i--) {
				SortModel sortModel1 = new SortModel();
				sortModel1.setName(cityL.get(i).name);
				sortModel1.setId(cityL.get(i).id);
				sortModel1.setSortLetters("#");
				filterDateList.add(0, sortModel1);
			}
			int HeaderViewsCount = lv_city_choose.getHeaderViewsCount();
			Logger.e("lv_city_choose.getHeaderViewsCount()", HeaderViewsCount
					+ "测试");
			// Zero padding shows the hot-city block again.
			linear.setPadding(0, 0, 0, 0);
		} else {
			filterDateList.clear();
			// This reads the full list, so a shorter query widens the result again.
			for (SortModel sortModel : SourceDateAllList) {
				String name = sortModel.getName();
				// A city matches if its name contains the query or its pinyin starts with it, e.g.
				// "bei" matches a name whose pinyin is "beijing".
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					boolean is_save = false;
					// A name already collected is skipped to avoid duplicate rows.
					for (SortModel sortModel2 : filterDateList) {
						String name2 = sortModel2.getName();
						if (name2.equals(name)) {
							is_save = true;
							break;
						}
					}
					Logger.e("sssss", measuredHeight + "");
					if (!is_save) {
						filterDateList.add(sortModel);
						tv_serch_his.setVisibility(View.VISIBLE);
						// Negative padding equal to measuredHeight pushes the block's content
						// above its own top edge, hiding it while results are shown.
						linear.setPadding(0, -measuredHeight, 0, 0);
						Logger.e("WWWWWW", measuredHeight + "");

					} else {
						linear.setPadding(0, -measuredHeight, 0, 0);
						tv_serch_his.setVisibility(View.GONE);
						Logger.e("SSSSS", measuredHeight + "");
					}
				} else {
					linear.setPadding(0, -measuredHeight, 0, 0);
					tv_serch_his.setVisibility(View.VISIBLE);
				}
			}
			// Results lose the hot-city rows and are re-sorted alphabetically.
			Collections.sort(filterDateList, pinyinComparator);
		}
		// The contents are replaced rather than the field reassigned, keeping the same list object
		// the adapter was built with.
		SourceDateList.clear();
		SourceDateList.addAll(filterDateList);
		adapter.notifyDataSetChanged();
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A missing fix or a missing city only shows a toast; the client is still stopped
			// below.
			if (bdLocation == null || bdLocation.getCity() == null) {
				Toast.makeText(ChooseCityActivity.this, "定位失败",
						Toast.LENGTH_SHORT).show();
			}
			if (bdLocation != null) {
				Logger.e("wowowowowow", bdLocation.toString() + "无" + bdLocation.getAddrStr()
						+ "唉");
			}
			// Stopping after the first callback means only one fix is handled even though a 5000
			// ms interval is requested.
			location.stop();

		}
	}

	public void initData() {
		// Starts a Baidu location client requesting GPS fixes in bd09ll coordinates; results
		// arrive in MyLocationListenner.
		location = new LocationClient(this);
		location.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setProdName("LocationDemo"); // 设置产品线名称

		option.setScanSpan(5000); // 设置定位间隔

		location.setLocOption(option);
		location.start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// With no saved city list the main list stays empty and only hot cities and the
				// header appear.
				if (citySave != null) {
					Logger.e("CITY", citySave.cityList.get(0).name + "城市");
					SourceDateList.addAll(filledData(citySave.cityList));
					// 根据a-z进行排序源数据
					Collections.sort(SourceDateList, pinyinComparator);
				}
				// The copy is taken before the hot cities are prepended, so searches never return
				// the "#" hot-city rows.
				SourceDateAllList.addAll(SourceDateList);
				hotCitySave = CommentUtils.readHotCitySave(ChooseCityActivity.this);
				if (hotCitySave != null) {
					cityL = hotCitySave.cityList;
					// The same reverse insertion at index 0 used in filterData keeps the hot
					// cities in file order at the top.
					for (int i = cityL.size() - 1; i > -1; i--) {
						SortModel sortModel = new SortModel();
						sortModel.setName(cityL.get(i).name);
						sortModel.setId(cityL.get(i).id);
						sortModel.setSortLetters("#");
						SourceDateList.add(0, sortModel);
					}
				}

				dingwei = View.inflate(ChooseCityActivity.this,
						R.layout.item_top, null);
				linear = (LinearLayout) dingwei.findViewById(R.id.linear);

				// measure(0, 0) passes UNSPECIFIED specs, giving the block's natural height before
				// any layout pass.
				linear.measure(0, 0);
				measuredHeight = linear.getMeasuredHeight();
				catalog = (TextView) dingwei.findViewById(R.id.catalog);
				catalog.setText("热门城市");
				final TextView title = (TextView) dingwei
						.findViewById(R.id.title);
				title.setText(city);
				// Tapping the current-city title returns that name, with its id looked up through
				// GHApplication.getCityId.
				title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						GHApplication.CCity = title.getText().toString();
						SharedPreferencesUtils.getInstance().saveInfo("City",
								GHApplication.CCity);
						Intent daIntent = new Intent();
						daIntent.putExtra("cityName", title.getText()
								.toString());
						daIntent.putExtra("cityID", GHApplication.getCityId(
								title.getText().toString(),
								ChooseCityActivity.this));
						setResult(200, daIntent);
						finish();
					}
				});

				// The header is non-selectable and shifts every item position by one, which the +1
				// and -1 adjustments above depend on. It is added before setAdapter.
				lv_city_choose.addHeaderView(dingwei, null, false);

				adapter = new SortAdapter(ChooseCityActivity.this,
						SourceDateList, cityL);
				lv_city_choose.setAdapter(adapter);
				break;
			}
		};
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the soft keyboard is hidden when the focused view is an EditText and the
		// touch falls outside it, then the event is dispatched normally.
		if (MotionEvent.ACTION_DOWN == ev.getAction()) {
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
	 * Returns true only when v is an EditText and the touch lies strictly outside its window
	 * bounds. For a 300x50 field at left 20, top 100, a touch at (50, 120) gives false and one at
	 * (50, 200) gives true. Points on the edge count as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
