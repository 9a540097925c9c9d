/*
 * Stand-in for the Baidu map SDK (a renderer): the picture a marker is drawn with, kept as the
 * app's drawable resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
