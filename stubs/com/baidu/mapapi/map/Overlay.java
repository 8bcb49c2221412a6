// Stand-in for the Baidu map SDK's Overlay: the common type of things put on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
