/*
 * Stand-in for Baidu's LocationClient (its SDK is not served here): the device's own position from Android's
 * LocationManager (the last known one, else the next update of each enabled provider), handed to the listeners.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission")
public class LocationClient implements LocationListener {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                return;
            }
        }
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates pass on as Android reports them, unconverted, unlike Baidu's client, which
        // reports GCJ-02 by default.
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude());
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
