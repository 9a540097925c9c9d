/*
 * Stand-in for the Baidu route-planning service (a server): the answer to a walking search, which
 * the app never asks for.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
