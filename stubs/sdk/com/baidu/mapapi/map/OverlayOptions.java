/*
 * Stand-in for the Baidu map SDK (a renderer): what BaiduMap.addOverlay is given to put on the map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
