// Stand-in for the Baidu map SDK's TransitRouteResult: the answer to a transit-route search (never made here).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
