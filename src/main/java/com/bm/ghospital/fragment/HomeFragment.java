/*
 * Builds the home screen: it inflates the layout once and reuses it, wires the tiles and title bar
 * to open other screens, and finds the user's city. On first creation it starts a location client.
 * The first non-null fix is sent to a reverse geocoder, whose callback strips a trailing 市, shows
 * the city, saves it under "City" and in GHApplication, then stops locating. On each resume a
 * value saved under "City" takes priority over GHApplication.CCity for the title. Two nested timer
 * classes can auto-scroll the list; they are gated by isShowing and currentapiVersion.
 */
package com.bm.ghospital.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bm.ghospital.R;
import com.bm.ghospital.activity.ChooseCityActivity;
import com.bm.ghospital.activity.ExamFragment;
import com.bm.ghospital.activity.FindDoctorFragment;
import com.bm.ghospital.activity.HosNewsActivity;
import com.bm.ghospital.activity.HospitalFragment;
import com.bm.ghospital.activity.HotDocAcitvity;
import com.bm.ghospital.activity.HotHosAcitvity;
import com.bm.ghospital.activity.SeachAcitivity;
import com.bm.ghospital.adapter.HomeHAdapter;
import com.bm.ghospital.bean.HospitalList;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 * 
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
		OnGetGeoCoderResultListener {
	/**
	 * Root view kept across onCreateView calls so the layout and the location setup happen only
	 * once per fragment instance.
	 */
	private View home_view;
	private ImageView iv_home_hos;
	private ImageView iv_home_doctor;
	private RelativeLayout iv_home_test_center;
	private RelativeLayout iv_home_news;
	private ImageView iv_home_hos_ranking;
	private ImageView iv_title_search;
	private TextView tv_title_city;
	private EditText query;
	public LocationClient mlocation = null;
	public GeoCoder mSearch = null;
	private ListView listView;
	Timer timer;
	MyTimerTask timerTask;
	/**
	 * List position that the scroll tasks move to. TimeCount adds 5 and MyTimerTask adds 3 per
	 * step, and nothing here resets it.
	 */
	private int index = 0;
	boolean isShowing = false;
	private HomeHAdapter hAdapter;
	private List<HospitalList> list;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// A re-created view may still be attached to its old container. Detaching it lets the
		// framework add it again without an IllegalStateException about the child already having a
		// parent.
		if (home_view != null) {
			ViewGroup parent = (ViewGroup) home_view.getParent();
			if (parent != null) {
				parent.removeView(home_view);
			}
		} else {
			home_view = inflater.inflate(R.layout.home_view, null);
			initDtat();
			// initTitle must run before initView, because initView sets a click listener on query,
			// which initTitle looks up.
			initTitle();
			initView();

		}
		return home_view;
	}

	/* 定位相关 */
	private void initDtat() {
		mlocation = new LocationClient(getActivity());
		mlocation.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		// The listener stops the client after the first non-null fix, so the 5000 ms scan span
		// only matters while fixes come back null.
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		mlocation.setLocOption(option);
		mlocation.start();
		mSearch = GeoCoder.newInstance();
		// Reverse-geocode results come back to onGetReverseGeoCodeResult in this fragment.
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private void initTitle() {
		tv_title_city = (TextView) home_view.findViewById(R.id.tv_title_city);
		query = (EditText) home_view.findViewById(R.id.et_query);
		query.setVisibility(View.VISIBLE);
		query.setHint("请输入科室名称关键字");
		iv_title_search = (ImageView) home_view
				.findViewById(R.id.iv_title_search);
		iv_title_search.setVisibility(View.VISIBLE);
		iv_title_search.setOnClickListener(this);
		// Because query cannot take focus, a tap opens no keyboard and instead fires the click
		// listener from initView, which opens the search screen.
		query.setFocusable(false);
		query.setFocusableInTouchMode(false);
		ImageView iv_title_left = (ImageView) home_view
				.findViewById(R.id.iv_back);
		// INVISIBLE rather than GONE, so the back arrow's space in the title bar is kept.
		iv_title_left.setVisibility(View.INVISIBLE);
		RelativeLayout ll_choosecity = (RelativeLayout) home_view
				.findViewById(R.id.ll_choosecity);
		ll_choosecity.setOnClickListener(this);
	}

	/**
	 * 初始化实例对象
	 */
	private void initView() {
		iv_home_hos = (ImageView) home_view.findViewById(R.id.iv_home_hos);
		iv_home_doctor = (ImageView) home_view
				.findViewById(R.id.iv_home_doctor);
		iv_home_test_center = (RelativeLayout) home_view
				.findViewById(R.id.iv_home_test_center);
		iv_home_news = (RelativeLayout) home_view
				.findViewById(R.id.iv_home_news);
		iv_home_hos_ranking = (ImageView) home_view
				.findViewById(R.id.iv_home_hos_ranking);
		Button home_beijng_1 = (Button) home_view
				.findViewById(R.id.home_beijng_1);
		// Alpha 180 out of 255 makes the background about 70% opaque.
		home_beijng_1.getBackground().setAlpha(180);
		home_beijng_1.setText("最新医院点评排名");
		Button home_beijng_2 = (Button) home_view
				.findViewById(R.id.home_beijng_2);
		home_beijng_2.getBackground().setAlpha(180);
		home_beijng_2.setText("最新医生点评排名");
		RelativeLayout rl_home_hos = (RelativeLayout) home_view
				.findViewById(R.id.rl_home_hos);
		RelativeLayout rl_home_doctor = (RelativeLayout) home_view
				.findViewById(R.id.rl_home_doctor);
		// This local looks up the same id as the iv_home_test_center field, so both refer to the
		// same view.
		RelativeLayout iv_home_test_center = (RelativeLayout) home_view
				.findViewById(R.id.iv_home_test_center);
		rl_home_hos.setOnClickListener(this);
		rl_home_doctor.setOnClickListener(this);
		iv_home_test_center.setOnClickListener(this);
		iv_home_news.setOnClickListener(this);
		listView = (ListView) home_view.findViewById(R.id.list);
		list = new ArrayList<>();
		RelativeLayout hot_hos = (RelativeLayout) home_view
				.findViewById(R.id.hot_hos);
		hot_hos.setOnClickListener(this);
		RelativeLayout hot_doc = (RelativeLayout) home_view
				.findViewById(R.id.hot_doc);
		hot_doc.setOnClickListener(this);

		query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent searchIntetnt = new Intent(getActivity(),
						SeachAcitivity.class);
				getActivity().startActivity(searchIntetnt);
			}
		});
	}

	/**
	 * Chooses the scroll style in the timer classes: pixel scrolling below HONEYCOMB, position
	 * scrolling from it on. As an int field it starts at 0 until assigned.
	 */
	int currentapiVersion;

	/*
	 * 容器不可见时执行 就是--切魂其他界面或者是fragment不显示时执行
	 */
	@Override
	public void onStop() {
		super.onStop();
		// isShowing is true only between onResume and onStop. MyTimerTask scrolls the list only while
		// it is set.
		isShowing = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 定位未成功时仍在扫描，页面销毁时停止定位并释放地理编码（未建过视图时两者都没有创建）
		if (mlocation != null) {
			mlocation.stop();
			mSearch.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If both the saved "City" and GHApplication.CCity are empty, the title keeps whatever
		// text it already shows.
		if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance().getInfo(
				"City"))) {
			GHApplication.CCity = SharedPreferencesUtils.getInstance().getInfo(
					"City");
			tv_title_city.setText(GHApplication.CCity);
		} else {
			if (!TextUtils.isEmpty(GHApplication.CCity)) {
				tv_title_city.setText(GHApplication.CCity);
			}

		}
		isShowing = true;
		// hCity records the city seen at the previous resume.
		if (!hCity.equals(GHApplication.CCity)) {

			hCity = GHApplication.CCity;
		}

	}

	private String hCity = "";

	@Override
	public void onClick(View v) {

		// Shared by the three cases that only need setClass; the other cases build their own
		// intents.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.rl_home_hos:
			mIntent.setClass(getActivity(), HospitalFragment.class);
			startActivity(mIntent);
			break;
		case R.id.rl_home_doctor:
			mIntent.setClass(getActivity(), FindDoctorFragment.class);
			startActivity(mIntent);
			break;
		case R.id.iv_home_test_center:
			mIntent.setClass(getActivity(), ExamFragment.class);
			startActivity(mIntent);
			break;
		case R.id.iv_home_news:
			Intent home_newIntent = new Intent(getActivity(),
					HosNewsActivity.class);
			// The news screen gets the shown city trimmed, while the city chooser below gets it
			// untrimmed.
			home_newIntent.putExtra("city", tv_title_city.getText().toString()
					.trim());

			startActivity(home_newIntent);
			break;
		case R.id.hot_hos:
			Intent in = new Intent(getActivity(), HotHosAcitvity.class);
			startActivity(in);
			break;
		case R.id.hot_doc:
			Intent ins = new Intent(getActivity(), HotDocAcitvity.class);
			startActivity(ins);

			break;
		case R.id.ll_choosecity:
			Intent cityIntent = new Intent(getActivity(),
					ChooseCityActivity.class);
			cityIntent.putExtra("city", tv_title_city.getText().toString());
			startActivity(cityIntent);
			break;
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result only a toast is shown; the location client is not stopped on
		// this path.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

			Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		} else {

			if (!TextUtils.isEmpty(result.getAddressDetail().city)) {
				String city;
				// Strips a trailing 市. For example, "天津市" has length 3, so substring(2,3) is "市"
				// and city becomes substring(0,2) = "天津".
				if ("市".equals(result.getAddressDetail().city.substring(
						result.getAddressDetail().city.length() - 1,
						result.getAddressDetail().city.length()))) {
					city = result.getAddressDetail().city.substring(0,
							result.getAddressDetail().city.length() - 1);
					Logger.e("市", city);
				} else {
					city = result.getAddressDetail().city;
				}

				tv_title_city.setText(city);
				GHApplication.DCity = city;

				// Saving to "City" and setting CCity means the detected city is what onResume
				// shows from now on.
				SharedPreferencesUtils.getInstance().saveInfo("City", city);
				GHApplication.CCity = city;
				Logger.e("city", city + "");
			} else {
				// With no city in the result, both globals fall back to 天津, but the title and the
				// saved "City" are left unchanged.
				GHApplication.DCity = "天津";
				GHApplication.CCity = "天津";
				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
			}
			// Stops the client on every non-error result, whichever city branch ran.
			mlocation.stop();

		}
	}

	// 地图定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// A non-null fix stores the coordinates globally, asks for a reverse geocode and stops
			// the client, so only this first fix is geocoded. A null fix sets the fallback city
			// and leaves the client scanning.
			if (location != null) {
				GHApplication.latitude = location.getLatitude();
				GHApplication.longitude = location.getLongitude();
				LatLng ptCenter = new LatLng((location.getLatitude()),
						(location.getLongitude()));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ptCenter));
				Logger.e("wowowowowow", location.getLongitude() + "无"
						+ location.getLatitude() + "唉");

				mlocation.stop();
			} else {
				GHApplication.DCity = "天津";
				GHApplication.CCity = "天津";
			}

		}
	}

	/**
	 * Countdown whose ticks scroll the list until the time runs out.
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("NewApi")
		@Override
		public void onFinish() {// 计时完毕时触发

		}

		@SuppressLint("NewApi")
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// smoothScrollToPositionFromTop needs API 11, so older devices scroll by pixels.
			// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight is the image's natural
			// height, and that distance is scrolled over 10000 ms.
			if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
				iv_home_hos_ranking.measure(0, 0);
				listView.smoothScrollBy(
						iv_home_hos_ranking.getMeasuredHeight(), 10000);
			} else {
				if (listView != null) {

					// Only scrolls while the list is visible, moving 5 rows per tick (0, 5, 10,
					// ...), each scroll lasting 1500 ms with the row placed at the top.
					if (listView.getVisibility() == View.VISIBLE) {
						Logger.e("tag", "index" + index);
						index += 5;
						listView.smoothScrollToPositionFromTop(index, 0, 1500);
					}
				}
			}
		}
	}

	/**
	 * Timer task that moves the list 3 rows per run while isShowing is true. Below HONEYCOMB it
	 * scrolls one sixth of the ranking image's height over 4500 ms instead; for example, a 600 px
	 * image gives 100 px.
	 */
	@SuppressLint("NewApi")
	class MyTimerTask extends TimerTask {

		@SuppressLint("NewApi")
		public void run() {
			if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
				if (isShowing) {
					Logger.e("tag", "index" + index);
					index += 3;
					listView.smoothScrollToPositionFromTop(index, 0, 1500);
				}

			} else {

				if (isShowing) {
					iv_home_hos_ranking.measure(0, 0);
					listView.smoothScrollBy(
							iv_home_hos_ranking.getMeasuredHeight()/6, 4500);
				}

			}

		}

	}

}
