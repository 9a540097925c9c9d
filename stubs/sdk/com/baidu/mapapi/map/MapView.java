/*
 * Stand-in for the Baidu map SDK (a renderer): a plain View for the map. Its first child draws the
 * map's markers (their pictures, or dots) and the device's location (a dot) round the map's centre
 * on a solid ground; its second child is the map's name label, which MapActivity removes.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private final View surface;
	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surface = new View(context) {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawColor(Color.rgb(0xE6, 0xEE, 0xDA));
				MapStatus status = map.getMapStatus();
				if (status.target == null) {
					return;
				}
				float perDegree = (float) (256 * Math.pow(2, status.zoom) / 360)
						* getResources().getDisplayMetrics().density;
				paint.setTextSize(12 * getResources().getDisplayMetrics().density);
				paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
				for (Marker marker : map.getMarkers()) {
					float x = getWidth() / 2f + (float) (marker.getPosition().longitude - status.target.longitude) * perDegree;
					float y = getHeight() / 2f - (float) (marker.getPosition().latitude - status.target.latitude) * perDegree;
					Drawable icon = marker.getIcon() == null ? null
							: getContext().getDrawable(marker.getIcon().getResourceId());
					if (icon != null) {
						int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
						icon.setBounds((int) x - w / 2, (int) y - h, (int) x + w / 2, (int) y);
						icon.draw(canvas);
					} else {
						canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, paint);
					}
					if (marker.getTitle() != null) {
						canvas.drawText(marker.getTitle(), x + 12, y, paint);
					}
				}
				MyLocationData me = map.getLocationData();
				if (me != null) {
					paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
					canvas.drawCircle(getWidth() / 2f + (float) (me.longitude - status.target.longitude) * perDegree,
							getHeight() / 2f - (float) (me.latitude - status.target.latitude) * perDegree,
							6 * getResources().getDisplayMetrics().density, paint);
				}
			}
		};
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TextView label = new TextView(context);
		label.setText("地图");
		label.setTextColor(Color.DKGRAY);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.START));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Only the flag is kept; this stub draws no zoom buttons, unlike the Baidu MapView, which
	 * shows or hides them.
	 */
	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	@Override
	public void invalidate() {
		super.invalidate();
		if (surface != null) {
			surface.invalidate();
		}
	}

	/**
	 * Empty in this stub, and so is onPause, whereas the Baidu MapView pauses and resumes its map
	 * rendering here.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * This stub only clears the markers; the Baidu MapView releases the whole map here.
	 */
	public void onDestroy() {
		map.clear();
	}
}
