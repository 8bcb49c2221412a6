// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes map images from a resource or a view.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

    /**
     * Both factories ignore their argument and return an empty token; the real ones build an image
     * from the resource or view.
     */
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
