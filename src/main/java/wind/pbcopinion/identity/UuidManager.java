/*
 * Keeps one string under the key "uuid" in the "wx_uuid" preferences file. The static accessors
 * use prefs, which only init sets. So init or getInstance must run after the application has
 * started, before any call to getUuid, saveUuid or clearUuid.
 */
package wind.pbcopinion.identity;

import android.content.Context;
import android.content.SharedPreferences;

import wind.pbcopinion.base.BaseApplication;

/**
 * Keeps the WeChat union id of the signed-in user; "" when there is none.
 */
public final class UuidManager {
    private static UuidManager instance;
    private static SharedPreferences prefs;

    public static synchronized UuidManager getInstance() {
        if (instance == null) {
            instance = new UuidManager();
            init();
        }
        return instance;
    }

    public static void init() {
        prefs = BaseApplication.appContext.getSharedPreferences("wx_uuid", Context.MODE_PRIVATE);
    }

    public static String getUuid() {
        return prefs.getString("uuid", "");
    }

    public static void saveUuid(String uuid) {
        // commit writes synchronously, so the value is stored before this returns.
        prefs.edit().putString("uuid", uuid).commit();
    }

    public static void clearUuid() {
        prefs.edit().remove("uuid").commit();
    }
}
