/*
 * Shows one place on a Baidu map. The latitude, longitude and name arrive as string extras, and
 * the name becomes the screen title. When both coordinates are present, the map is centred on the
 * point at zoom 16 and a marker is added there. The map view follows the activity through
 * onResume, onPause and onDestroy, and the back icon closes the screen.
 */
package com.bm.ghospital.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bm.ghospital.R;

/**
 * 周边地点的地图：AroundDetailActivity 传来的经纬度(lat、lng)处标出该地点，标题为其名称(address)
 */
public class AroundMapActivity extends Activity implements View.OnClickListener {
	private ImageView iv_title_back;
	private TextView iv_title_name;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, otherwise the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.around_map);
		String lat = getIntent().getStringExtra("lat");
		String lng = getIntent().getStringExtra("lng");
		String address = getIntent().getStringExtra("address");

		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_name = (TextView) findViewById(R.id.iv_title_name);
		// The collect icon in the shared title layout has no use here; INVISIBLE hides it but
		// keeps its space, so the title stays in place.
		findViewById(R.id.iv_title_collect).setVisibility(View.INVISIBLE);
		iv_title_back.setOnClickListener(this);
		iv_title_name.setText(address);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 详情还未取到经纬度时只显示标题
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			// Both extras must be decimal strings; a non-numeric value makes parseDouble throw a
			// NumberFormatException.
			LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(point).zoom(16f).build()));
			// 在地图上添加Marker，标题为地点名称
			mBaiduMap.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).title(address));
		}
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_back:// 返回
			finish();
			break;
		}
	}
}
