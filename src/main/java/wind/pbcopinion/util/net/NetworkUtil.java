/*
 * Reads connectivity and location state from system services on each call. isNetworkAvailable and
 * isLocationEnabled use BaseApplication.appContext, so they need the application to have started.
 * getNetworkType takes its context from the caller.
 */
package wind.pbcopinion.util.net;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import wind.pbcopinion.base.BaseApplication;

/**
 * The device's connection and location state.
 */
public final class NetworkUtil {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_WIFI = 4;

    public static boolean isNetworkAvailable() {
        return getNetworkType(BaseApplication.appContext) != TYPE_NONE;
    }

    /**
     * TYPE_WIFI (4) on Wi-Fi, TYPE_MOBILE on any other connection, TYPE_NONE without one.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and having no active network both lead to TYPE_NONE below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Wi-Fi maps to 4; any other connected type, such as mobile data, maps to TYPE_MOBILE (1).
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    public static boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) BaseApplication.appContext.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location being on is enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
