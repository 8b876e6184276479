/*
 * Thin wrapper over a Baidu LocationClient built on the application context, with the listener
 * registered once at construction; start and stop pass straight through to the client.
 */
package com.ev123.map;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位
 */
public class Location {
    private final LocationClient mLocationClient;

    public Location(Context context, BDLocationListener listener) {
        mLocationClient = new LocationClient(context.getApplicationContext());
        mLocationClient.registerLocationListener(listener);
    }

    public void startLocationClient() {
        mLocationClient.start();
    }

    public void stopLocationClient() {
        mLocationClient.stop();
    }
}
