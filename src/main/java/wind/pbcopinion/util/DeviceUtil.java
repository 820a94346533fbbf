package wind.pbcopinion.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import wind.pbcopinion.base.BaseApplication;

/**
 * The device's id: a random UUID (36 characters) made on first use and kept from then on.
 */
public final class DeviceUtil {

    public static synchronized String getDeviceId() {
        SharedPreferences prefs = BaseApplication.appContext.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
