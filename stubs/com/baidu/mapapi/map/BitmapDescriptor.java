// Stand-in for the Baidu map SDK's BitmapDescriptor: an image for the map, here only a token since nothing is drawn.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
