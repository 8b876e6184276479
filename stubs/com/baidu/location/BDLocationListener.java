/*
 * Stand-in for Baidu's location listener (its SDK is not served here).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
