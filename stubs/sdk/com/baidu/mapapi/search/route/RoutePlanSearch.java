/*
 * Stand-in for the Baidu route-planning service (a server). transitSearch answers the registered
 * listener on the main thread with one route from the start to the end: a walk when they are at
 * most a kilometre apart, else a walk to a bus stop near the start, a bus ride to a stop near the
 * end and a walk to the end. Each step's instructions name its points and its length.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: answers still on their way reach no listener. */
	public void destroy() {
		listener = null;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		result.routeLines.add(plan(option.from.getLocation(), option.to.getLocation()));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	private static TransitRouteLine plan(LatLng from, LatLng to) {
		TransitRouteLine line = new TransitRouteLine();
		if (metres(from, to) <= 1000) {
			line.steps.add(new TransitStep(TransitRouteStepType.WAKLING, from, to,
					"从" + from + "步行" + metres(from, to) + "米到达" + to));
			return line;
		}
		LatLng on = between(from, to, 0.1);
		LatLng off = between(from, to, 0.9);
		line.steps.add(new TransitStep(TransitRouteStepType.WAKLING, from, on,
				"从" + from + "步行" + metres(from, on) + "米到" + on + "公交站"));
		line.steps.add(new TransitStep(TransitRouteStepType.BUSLINE, on, off,
				"从" + on + "乘公交车" + metres(on, off) + "米到" + off + "公交站"));
		line.steps.add(new TransitStep(TransitRouteStepType.WAKLING, off, to,
				"从" + off + "步行" + metres(off, to) + "米到达" + to));
		return line;
	}

	private static LatLng between(LatLng a, LatLng b, double part) {
		return new LatLng(a.latitude + (b.latitude - a.latitude) * part,
				a.longitude + (b.longitude - a.longitude) * part);
	}

	/** Great-circle distance in whole metres. */
	private static long metres(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
