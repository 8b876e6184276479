/*
 * Each broadcast starts one Baidu location request. The first fix is saved in preferences under
 * location as latitude,longitude, e.g. 31.2,121.5, and then the client is stopped.
 */
package com.ev123.broadcast;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.controller.Log;
import com.ev123.map.Location;
import com.ev123.util.SharePreferenceUtils;

/**
 * 定位一次, 以 "lat,lng" 存在 location
 */
public class GetLocationReceiver extends BaseReceiver {
    private Location mLocation;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Stops the client from an earlier broadcast before the reference to it is replaced.
            if (mLocation != null) {
                mLocation.stopLocationClient();
            }
            mLocation = new Location(context, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    SharePreferenceUtils.putString("location", bdLocation.getLatitude() + "," + bdLocation.getLongitude());
                    // One fix is enough; stopping here ends further callbacks.
                    mLocation.stopLocationClient();
                }
            });
            mLocation.startLocationClient();
        } catch (Throwable e) {
            Log.e(e);
        }
    }
}
