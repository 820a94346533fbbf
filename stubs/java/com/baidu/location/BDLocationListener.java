/*
 * Stand-in for the Baidu location SDK (not served by any registry): the listener a LocationClient
 * calls with each location.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int errorCode);
}
