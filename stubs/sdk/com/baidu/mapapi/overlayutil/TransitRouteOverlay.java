/*
 * Stand-in for the Baidu map SDK's route overlay (a renderer): draws a transit route on a map as
 * markers, the start (with getStartMarker()'s picture), each later step's boarding point (titled
 * with its instructions) and the end (with getTerminalMarker()'s picture); zoomToSpan fits the map
 * to them. As the map's marker-click listener it takes the clicks on its own markers.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	private TransitRouteLine route;

	public TransitRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(TransitRouteLine route) {
		this.route = route;
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	public void addToMap() {
		List<TransitStep> steps = route.getAllStep();
		for (int i = 0; i < steps.size(); i++) {
			TransitStep step = steps.get(i);
			MarkerOptions options = new MarkerOptions().position(step.getEntrance());
			options = i == 0 ? options.icon(getStartMarker()).title("起点") : options.title(step.getInstructions());
			markers.add(map.addOverlay(options));
		}
		markers.add(map.addOverlay(new MarkerOptions().position(steps.get(steps.size() - 1).getExit())
				.icon(getTerminalMarker()).title("终点")));
	}

	public void zoomToSpan() {
		double north = -90, south = 90, east = -180, west = 180;
		for (Marker marker : markers) {
			LatLng p = marker.getPosition();
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		double span = Math.max(north - south, east - west);
		float zoom = span <= 0 ? map.getMapStatus().zoom
				: (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / (span * 1.5)) / Math.log(2))));
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((north + south) / 2, (east + west) / 2)).zoom(zoom).build()));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return markers.contains(marker);
	}
}
