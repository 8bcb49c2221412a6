// Stand-in for the Baidu map SDK's DrivingRouteResult: the answer to a driving-route search (never made here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
