/*
 * Stand-in for the Baidu map SDK (a renderer): a labelled place of the base map that was tapped;
 * the plain stand-in map has none.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
