// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the base map (none exist here).
package com.baidu.mapapi.map;

public class MapPoi {
}
