// Stand-in for the Baidu location SDK's LocationClient: keeps its listeners and delivers no fix of its own.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no location device behind this client: start() and requestLocation() never produce a
 * fix. A test hands one in through {@link #deliverLocation(BDLocation)}.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        // Only sets the flag; the real client starts locating and calls its listeners.
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
    }

    /**
     * Gives the fix to every registered listener, on the caller's thread. Listeners may unregister
     * while this runs.
     */
    public void deliverLocation(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
