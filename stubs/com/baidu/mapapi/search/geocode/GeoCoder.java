// Stand-in for the Baidu map SDK's GeoCoder: answers every address lookup with "no result" unless a test sets an answer.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * No geocoding service stands behind this. The answer comes on the main looper, to the listener
 * set by then: "no result", unless a test has called {@link #setAnswer(LatLng)}.
 */
public class GeoCoder {
    private static volatile LatLng answer;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    /** For tests: every address is found at this location from now on; null answers "no result". */
    public static void setAnswer(LatLng location) {
        answer = location;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final LatLng location = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetGeoCodeResult(location == null
                            ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                            : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, location));
                }
            }
        });
        return true;
    }

    /** Answers still on their way are dropped. */
    public void destroy() {
        destroyed = true;
    }
}
