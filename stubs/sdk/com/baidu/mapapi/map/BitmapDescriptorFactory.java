/*
 * Stand-in for the Baidu map SDK (a renderer): makes marker pictures from the app's drawables.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
