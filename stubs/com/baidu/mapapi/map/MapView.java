// Stand-in for the Baidu map SDK's MapView: a view that draws nothing of its own and holds one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(null);
    }

    MapView(Context context, BaiduMap map) {
        super(context);
        this.map = map;
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Both lifecycle calls are empty; the real view resumes and releases its map engine through
     * them.
     */
    public void onResume() {
    }

    public void onDestroy() {
    }
}
