/*
 * Stand-in for the Baidu location SDK (a device). After start() it reports the device's position to
 * the registered listeners on the main thread, once or every scan span until stop(). The position
 * comes from system properties: ghospital.location "latitude,longitude", ghospital.city and
 * ghospital.address; the default is a point in 天津, the app's default city.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static BDLocation currentLocation() {
		String[] point = System.getProperty("ghospital.location", "39.1364,117.2105").split(",");
		return new BDLocation(Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()),
				System.getProperty("ghospital.city", "天津市"),
				System.getProperty("ghospital.address", "天津市河北区"), 40f);
	}
}
