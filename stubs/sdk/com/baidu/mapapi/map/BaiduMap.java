/*
 * Stand-in for the Baidu map SDK (a renderer): the map a MapView shows. It keeps the markers, the
 * status, the device's location and the listeners it is given, and has its MapView redrawn when
 * they change; status changes are reported to the listener on the main thread.
 * getMarkers() and getLocationData() let a test see what is on the map.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status = new MapStatus.Builder().build();
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapDoubleClickListener mapDoubleClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * Unlike the Baidu SDK, which also takes other overlay options such as polylines, this stub
	 * accepts only MarkerOptions; any other OverlayOptions throws ClassCastException.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.invalidate();
		final MapStatus changed = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusChangeListener != null) {
					statusChangeListener.onMapStatusChangeStart(changed);
					statusChangeListener.onMapStatusChange(changed);
					statusChangeListener.onMapStatusChangeFinish(changed);
				}
			}
		});
	}

	/**
	 * No animation in this stub: the new status is applied at once, exactly as setMapStatus does.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return myLocationEnabled ? locationData : null;
	}

	/**
	 * In this stub the click, long-click, double-click and marker-click listeners are only stored
	 * and never called, unlike the Baidu SDK, which calls them on taps.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		mapDoubleClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
