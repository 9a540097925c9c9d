/*
 * Shows a Baidu map centred on a destination read from shared preferences, locates the user and
 * plans public-transit routes from the user's position to that destination. onCreate wires the
 * views, starts the location client and creates the geocoder and route search, whose results come
 * back through this activity's callbacks. The first location fix sets startLoca and starts a
 * reverse geocode; the city name it returns gates the transit button. onResume loads the
 * destination into endLoca and drops a marker, and onDestroy clears those preference keys. Transit
 * results fill a list, and tapping a row draws that route. The category buttons pass coordinates
 * to MapDetailActivity through preferences and a Tag extra.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bm.ghospital.R;
import com.bm.ghospital.adapter.TrafficAdapter;
import com.bm.ghospital.ghospital.GHApplication;
import com.bm.ghospital.sp.SharedPreferencesUtils;
import com.bm.ghospital.utils.DialogUtils;
import com.bm.ghospital.utils.Logger;
import com.bm.ghospital.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图详情界面
 * 
 */
public class MapActivity extends Activity implements View.OnClickListener,
		OnGetRoutePlanResultListener, OnGetGeoCoderResultListener {
	private Context mContext;
	/**
	 * 返回按钮
	 */
	private ImageView iv_title_back;
	/**
	 * 标题
	 */
	private TextView iv_title_name;
	/**
	 * 收藏
	 */
	private ImageView iv_title_collect;
	/**
	 * 定位按钮
	 */
	private Button btn_mylocation;
	/**
	 * 起点
	 */
	private LatLng startLoca;
	/**
	 * 终点
	 */
	private LatLng endLoca;
	/**
	 * 公交
	 */
	private TextView tv_transit_road;

	/**
	 * 公交线路listView
	 */
	private ListView lv_busline;
	/**
	 * 地图视图
	 */
	private MapView mMapView;
	/**
	 * 是否使用自定义起终点图标
	 */
	boolean useDefaultIcon = false;

	/**
	 * 公交路线名称
	 */
	TextView tv_method_name;
	/**
	 * 公交线路listview
	 */
	MyListView lv_traffic;
	/**
	 * 停车场
	 */
	private TextView tv_tingchechang;
	/**
	 * 银行
	 */
	private TextView tv_bank;
	/**
	 * 住宿
	 */
	private TextView tv_zhusu;
	/**
	 * 餐饮
	 */
	private TextView tv_canyin;
	/**
	 * 药店
	 */
	private TextView tv_yaodian;

	/**
	 * 地图
	 */
	private BaiduMap mBaiduMap;
	/**
	 * 百度地图地理编码
	 */
	GeoCoder geoSearch = null;
	/**
	 * 路线规划
	 */
	RoutePlanSearch mSearch = null;
	/**
	 * Route lines from the last successful transit search. The field is replaced as a whole on
	 * each success, and BusLineAdapter reads it by position for both row views and clicks.
	 */
	List<TransitRouteLine> list = new ArrayList<TransitRouteLine>();
	/**
	 * 地图状态栏
	 */
	private TextView mStateBar;
	/**
	 * 当前点击的区域经纬度
	 */
	private LatLng currentPt;
	/**
	 * Label of the last gesture. It is set together with currentPt and forms the prefix of the
	 * status text.
	 */
	private String touchType;

	/**
	 * 公交路线
	 */
	TransitRouteLine route = null;
	/**
	 * 定位客户端
	 */
	LocationClient mLocClient;
	/**
	 * Inner class instance, so its callbacks can read and write this activity's fields such as
	 * isFirstLoc and startLoca.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	// 设置相关参数
	LocationClientOption option;

	boolean isFirstLoc = true;// 是否首次定位

	/**
	 * 路线规划节点索引
	 */
	int nodeIndex = -1;
	/**
	 * 公交线路列表是否显示
	 */
	boolean isShow = false;

	/**
	 * Empty until a reverse geocode returns a city. While it is empty, the transit button only
	 * shows a toast asking the user to relocate.
	 */
	private String cityName = "";

	/**
	 * Builds the screen and starts location. requestWindowFeature runs before setContentView
	 * because Android requires window features to be requested before content is added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);
		mContext = this;
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		iv_title_collect = (ImageView) findViewById(R.id.iv_title_collect);
		iv_title_collect.setVisibility(View.INVISIBLE);
		btn_mylocation = (Button) findViewById(R.id.btn_mylocation);
		tv_transit_road = (TextView) findViewById(R.id.tv_transit_road);
		lv_busline = (ListView) findViewById(R.id.lv_busline);
		tv_tingchechang = (TextView) findViewById(R.id.tv_tingchechang);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_zhusu = (TextView) findViewById(R.id.tv_zhusu);
		tv_canyin = (TextView) findViewById(R.id.tv_canyin);
		tv_yaodian = (TextView) findViewById(R.id.tv_yaodian);

		mMapView = (MapView) findViewById(R.id.bmapView);
		// 隐藏地图上的缩放组件
		mMapView.showZoomControls(false);
		// 除去百度地图的logo
		mMapView.removeViewAt(1);
		// 获取地图
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		/**
		 * 初始化定位
		 */
		mLocClient = new LocationClient(this);
		// The listener is registered before start() so that the first fix is delivered to it.
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置扫描更新周期
		option.setScanSpan(1000);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 设置定位参数
		mLocClient.setLocOption(option);
		// 开始定位
		mLocClient.start();

		// 地理编码
		geoSearch = GeoCoder.newInstance();
		// Geocode results arrive asynchronously in onGetReverseGeoCodeResult on this activity.
		geoSearch.setOnGetGeoCodeResultListener(this);
		// 公交路线规划
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// Listeners are attached only after every view and the map have been looked up, since they
		// refer to those fields.
		initListener();
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		iv_title_back.setOnClickListener(this);
		btn_mylocation.setOnClickListener(this);
		tv_transit_road.setOnClickListener(this);

		tv_tingchechang.setOnClickListener(this);

		tv_bank.setOnClickListener(this);

		tv_zhusu.setOnClickListener(this);

		tv_canyin.setOnClickListener(this);

		tv_yaodian.setOnClickListener(this);

		// Each gesture records its label and point and then refreshes the status text.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				touchType = "单击";
				currentPt = point;
				updateMapState();
			}

			// Returning false leaves POI taps unhandled by this listener.
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			public void onMapLongClick(LatLng point) {
				touchType = "长按";
				currentPt = point;
				updateMapState();
			}
		});
		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
			public void onMapDoubleClick(LatLng point) {
				touchType = "双击";
				currentPt = point;
				updateMapState();
			}
		});

		// All three phases of a status change refresh the text, so zoom, rotate and overlook stay
		// current while the map moves.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {
				updateMapState();
			}

			public void onMapStatusChangeFinish(MapStatus status) {
				updateMapState();
			}

			public void onMapStatusChange(MapStatus status) {
				updateMapState();
			}
		});
	}

	/**
	 * 更新地图状态
	 */
	private void updateMapState() {
		// Nothing is shown while no status bar view is set.
		if (mStateBar == null) {
			return;
		}
		String state = "";
		if (currentPt == null) {
			state = "点击、长按、双击地图以获取经纬度和地图状态";
		} else {
			// For example, a tap at longitude 116.4, latitude 39.9 gives "单击,当前经度： 116.400000
			// 当前纬度：39.900000", because %f prints six decimals.
			state = String.format(touchType + ",当前经度： %f 当前纬度：%f",
					currentPt.longitude, currentPt.latitude);
		}
		state += "\n";
		MapStatus ms = mBaiduMap.getMapStatus();
		// Zoom is printed with one decimal, and rotate and overlook are cast to int. For example,
		// zoom 12 with no tilt prints "zoom=12.0 rotate=0 overlook=0".
		state += String.format(
				"zoom=%.1f rotate=%d overlook=%d",
				ms.zoom,
				(int) ms.rotate,
				(int) ms.overlook);
		mStateBar.setText(state);
	}

	@Override
	protected void onPause() {
		// activity 暂停时同时暂停地图控件
		mMapView.onPause();
		System.out.println("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		// activity 恢复时同时恢复地图控件
		mMapView.onResume();
		super.onResume();
		System.out.println("onResume");
		// Clearing first means each resume redraws a single destination marker instead of stacking
		// copies, and it also removes any route drawn earlier.
		mBaiduMap.clear();
		// An empty value in either key means no destination: the map is not moved and endLoca
		// keeps its previous value.
		mLat = share.getInfo("Around_lat");
		mLng = share.getInfo("Around_lng");
		if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
			// The strings are parsed as float and then widened to double in LatLng, so digits
			// beyond float precision are lost. A non-numeric value makes parseFloat throw.
			Float lng = Float.parseFloat(mLng);
			Float lat = Float.parseFloat(mLat);
			String address = share.getInfo("Around_address");
			iv_title_name.setText(address);
			Log.w("lat=lng==", lat + "---" + lng);
			LatLng point = new LatLng(lat, lng);
			// endLoca is set only here, so a transit search always targets the destination read on
			// the most recent resume.
			endLoca = point;
			if (point != null) {
				// Centres the map on the destination at zoom 12 before the marker is added.
				MapStatus mMapStatus = new MapStatus.Builder().target(point)
						.zoom(12f).build();
				// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(mMapStatus);
				// 改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
				// 创建Marker对象
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_marka);
				OverlayOptions options = new MarkerOptions().position(point)
						.icon(bitmap);
				// 在地图上添加Marker
				mBaiduMap.addOverlay(options);
			}
		}
	}

	/**
	 * Releases the map, location client and searches. It also empties the three Around_ keys, so a
	 * later launch without new values shows no destination.
	 */
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// activity 销毁时同时销毁地图控件
		mMapView.onDestroy();
		// 停止定位，释放地理编码和路线规划
		mLocClient.stop();
		geoSearch.destroy();
		mSearch.destroy();
		share.saveInfo("Around_lat", "");
		share.saveInfo("Around_lng", "");
		share.saveInfo("Around_address", "");
		super.onDestroy();
	}

	/**
	 * 纬度
	 */
	String mLat = "";
	/**
	 * 经度
	 */
	String mLng = "";
	/**
	 * 共享参数
	 */
	SharedPreferencesUtils share = new SharedPreferencesUtils();

	@Override
	public void onClick(View v) {
		// A fresh intent per click, used only by the five category cases.
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.iv_title_back:// 返回
			// Same close-list-or-finish behaviour as the Back key in onKeyDown.
			if (isShow) {
				lv_busline.setVisibility(View.GONE);
				tv_transit_road.setVisibility(View.VISIBLE);
				tv_tingchechang.setVisibility(View.VISIBLE);
				tv_bank.setVisibility(View.VISIBLE);
				tv_zhusu.setVisibility(View.VISIBLE);
				tv_canyin.setVisibility(View.VISIBLE);
				tv_yaodian.setVisibility(View.VISIBLE);
				isShow = false;
			} else {
				finish();
			}
			break;
		case R.id.btn_mylocation:// 定位
			// 初始化定位
			option = new LocationClientOption();
			// 打开gps
			option.setOpenGps(true);
			// 设置坐标类型
			option.setCoorType("bd09ll");
			// 设置扫描更新周期
			option.setScanSpan(1000);
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 设置定位参数
			mLocClient.setLocOption(option);
			// 重新定位：下一个位置同首次定位一样更新起点和城市，之后停止定位
			isFirstLoc = true;
			// 开始定位
			mLocClient.start();
			// With isFirstLoc set again, the next fix moves startLoca, starts another reverse
			// geocode and stops the client.
			break;
		case R.id.tv_transit_road:// 交通路线
			Log.e("cityName", "cityName" + cityName);
			// 判断手机定位的城市和当前城市是否一致，如果不一致，不能导航
			System.out.println(cityName + "-----" + GHApplication.CCity + "------");
			// A non-empty cityName implies a fix already set startLoca, because the reverse
			// geocode is only started after startLoca is assigned.
			if (!TextUtils.isEmpty(cityName)) {
				// The comparison is exact, so it relies on cityName having its trailing "市"
				// stripped in onGetReverseGeoCodeResult.
				if (!GHApplication.CCity.equals(cityName)) {
					DialogUtils.cancleProgressDialog();
					Toast.makeText(this, "不在同一城市无法导航!", Toast.LENGTH_SHORT).show();
				} else {
					lv_busline.setVisibility(View.VISIBLE);

					tv_transit_road.setVisibility(View.GONE);
					tv_tingchechang.setVisibility(View.GONE);
					tv_bank.setVisibility(View.GONE);
					tv_zhusu.setVisibility(View.GONE);
					tv_canyin.setVisibility(View.GONE);
					tv_yaodian.setVisibility(View.GONE);

					// The dialog is dismissed at the start of onGetTransitRouteResult.
					DialogUtils.showProgressDialog("正在加载", MapActivity.this);
					isShow = true;
					// 设置起终点信息
					PlanNode stNode = PlanNode.withLocation(startLoca);
					PlanNode enNode = PlanNode.withLocation(endLoca);
					// The search city is CCity, which equals cityName on this branch.
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(stNode).city(GHApplication.CCity).to(enNode));
				}
			} else {
				Toast.makeText(this, "亲，获取数据失败，请重新定位", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.tv_tingchechang:// 停车场
			mIntent.setClass(mContext, MapDetailActivity.class);
			// Tag tells MapDetailActivity the category: 0 parking, 1 bank, 2 lodging, 3 dining, 4
			// pharmacy. Coordinates travel through the "longitude" and "latitude" preference keys.
			// They are the destination strings from onResume and may be empty.
			mIntent.putExtra("Tag", 0);
			share.saveInfo("longitude", mLng);
			share.saveInfo("latitude", mLat);
			startActivity(mIntent);
			break;
		case R.id.tv_bank:// 银行
			mIntent.setClass(mContext, MapDetailActivity.class);
			mIntent.putExtra("Tag", 1);
			share.saveInfo("longitude", mLng);
			share.saveInfo("latitude", mLat);
			startActivity(mIntent);
			break;
		case R.id.tv_zhusu:// 住宿
			mIntent.setClass(mContext, MapDetailActivity.class);
			mIntent.putExtra("Tag", 2);
			share.saveInfo("longitude", mLng);
			share.saveInfo("latitude", mLat);
			startActivity(mIntent);
			break;
		case R.id.tv_canyin:// 餐饮
			mIntent.setClass(mContext, MapDetailActivity.class);
			mIntent.putExtra("Tag", 3);
			share.saveInfo("longitude", mLng);
			share.saveInfo("latitude", mLat);
			startActivity(mIntent);
			break;
		case R.id.tv_yaodian:// 药店
			mIntent.setClass(mContext, MapDetailActivity.class);
			mIntent.putExtra("Tag", 4);
			share.saveInfo("longitude", mLng);
			share.saveInfo("latitude", mLat);
			startActivity(mIntent);
			break;
		}
	}

	// 驾车路线回调
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
	}

	// 公交路线回调
	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// The dialog is cancelled before any check, so it closes on every outcome, including a
		// null result.
		DialogUtils.cancleProgressDialog();
		// A non-null result with an error only gets a toast here and falls through. Only the
		// ambiguous-address case returns early below.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			if (result == null) {
				return;
			}
		}
		// Returns before the list is touched, so the previous routes stay in place.
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			Toast.makeText(MapActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// A new adapter is created for each successful result, so the list always shows the
			// latest routes.
			list = result.getRouteLines();
			lv_busline.setAdapter(new BusLineAdapter());
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
		// This screen never requests walking routes, but the callback still dismisses the loading
		// dialog.
		DialogUtils.cancleProgressDialog();
	}

	// 地理编码返回结果
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	// 地理反编码
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		} else {
			// An empty city leaves cityName unchanged and shows a failure toast. The client is
			// still stopped below.
			if (!TextUtils.isEmpty(result.getAddressDetail().city)) {
				cityName = result.getAddressDetail().city;
				// 去掉城市名末尾的"市"
				if ("市".equals(result.getAddressDetail().city.substring(
						result.getAddressDetail().city.length() - 1,
						result.getAddressDetail().city.length()))) {
					cityName = result.getAddressDetail().city.substring(0,
							result.getAddressDetail().city.length() - 1);
					Logger.e("市", cityName);
				}
				System.out.println("cityName========" + cityName);
			} else {
				Toast.makeText(MapActivity.this, "定位失败", Toast.LENGTH_SHORT)
						.show();
			}
			// 经纬度获取到响应城市后要关闭请求
			mLocClient.stop();
		}

	}

	/**
	 * 定位监听
	 */
	public class MyLocationListenner implements BDLocationListener {
		/**
		 * Updates the location layer on every fix and handles the first fix specially; the fixes
		 * come at the 1000 ms scan span until the client is stopped.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Accuracy comes from the fix radius. Direction is the constant 100, not a sensor
			// reading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix sets startLoca, starts the reverse geocode and stops the client;
			// later fixes only refresh the location layer. btn_mylocation sets isFirstLoc again, so
			// its restart moves startLoca and stops the client after its fix.
			if (isFirstLoc) {
				isFirstLoc = false;
				if (location != null) {
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					startLoca = ll;
					// 定位反编码
					geoSearch
							.reverseGeoCode(new ReverseGeoCodeOption()
									.location(ll));
					// The camera pans to the user only when no destination was loaded. Otherwise
					// the view set in onResume is kept.
					if (TextUtils.isEmpty(mLat) && TextUtils.isEmpty(mLng)) {
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
						mBaiduMap.animateMapStatus(u);
					}
					// 经纬度获取到响应城市后要关闭请求
					mLocClient.stop();
				}
			}
		}

		/**
		 * Empty: POI locations are not used by this screen.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * While the route list is open, Back only closes the list and restores the five buttons.
	 * Otherwise it finishes the activity. Returning true consumes the event either way, so only
	 * other keys reach super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShow) {
				lv_busline.setVisibility(View.GONE);
				tv_transit_road.setVisibility(View.VISIBLE);
				tv_tingchechang.setVisibility(View.VISIBLE);
				tv_bank.setVisibility(View.VISIBLE);
				tv_zhusu.setVisibility(View.VISIBLE);
				tv_canyin.setVisibility(View.VISIBLE);
				tv_yaodian.setVisibility(View.VISIBLE);
				isShow = false;
			} else {
				finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 自定义实现公交路线规划
	 * 
	 */
	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		/**
		 * Draws a transit route line on the given map. The start and end icons depend on
		 * useDefaultIcon.
		 */
		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			// Returns null unless useDefaultIcon is true, which leaves the start marker to
			// TransitRouteOverlay.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			// Same rule as getStartMarker, applied to the end marker.
			if (useDefaultIcon) {
				return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * One row per route in list. getItem returns a constant 0, so callers must use the position
	 * rather than the item.
	 */
	class BusLineAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored. tv_method_name,
			// lv_traffic and route are overwritten for each row, so they only hold the last row
			// that was bound.
			convertView = View.inflate(MapActivity.this, R.layout.busline_item,
					null);
			tv_method_name = (TextView) convertView
					.findViewById(R.id.tv_method_name);
			lv_traffic = (MyListView) convertView.findViewById(R.id.lv_traffic);

			// 设置公交列表
			route = list.get(position);
			// 设置公交具体行进信息
			lv_traffic.setAdapter(new TrafficAdapter(MapActivity.this, route));
			// Numbering is 1-based: position 0 is shown as "第1种路线".
			tv_method_name.setText("第" + (position + 1) + "种路线");
			// 设置tag来存放对应下标值
			convertView.setTag(R.id.tag_first, position);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag(R.id.tag_first);
					// Clearing removes the destination marker and any previous route before the
					// chosen route is drawn.
					mBaiduMap.clear();
					MyTransitRouteOverlay overlay = new MyTransitRouteOverlay(
							mBaiduMap);
					// The overlay becomes the map's marker-click listener, so taps on route
					// markers go to it.
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(list.get(p));
					overlay.addToMap();
					// Fits the camera to the whole route after it is drawn.
					overlay.zoomToSpan();
					// Hides the list and restores the five buttons, the same as Back, so isShow
					// must be reset here too.
					lv_busline.setVisibility(View.GONE);
					tv_transit_road.setVisibility(View.VISIBLE);
					tv_tingchechang.setVisibility(View.VISIBLE);
					tv_bank.setVisibility(View.VISIBLE);
					tv_zhusu.setVisibility(View.VISIBLE);
					tv_canyin.setVisibility(View.VISIBLE);
					tv_yaodian.setVisibility(View.VISIBLE);
					isShow = false;
				}
			});
			return convertView;
		}

	}

}
