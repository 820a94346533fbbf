/*
 * A singleton built from BaseApplication.appContext on the first getInstance after the application
 * has started. Before that, getInstance returns null without building anything and tries again on
 * a later call. The constructor reads the version code and name once. The channel, network type
 * and operator are read fresh on every call.
 */
package wind.pbcopinion.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.util.net.NetworkUtil;

/**
 * The app's own facts: version, channel and store from the package and resources, and the current
 * network and operator. Null until the application context exists.
 */
public final class AppConfig {
    public static final String appDirName = "wind.pbcopinion";
    private static AppConfig instance;
    private final Context context;
    /**
     * Both stay "" if the package lookup fails.
     */
    private String version = "";
    private String versionName = "";

    private AppConfig(Context context) {
        this.context = context;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version code as text, for example 12 becomes "12".
            version = String.valueOf(info.versionCode);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null && BaseApplication.appContext != null) {
            instance = new AppConfig(BaseApplication.appContext);
        }
        return instance;
    }

    public final String getVersion() {
        return version;
    }

    public final String getVersionName() {
        return versionName;
    }

    public final String getChannel() {
        return context.getString(R.string.app_channel);
    }

    /**
     * Gives the same value as getChannel.
     */
    public final String getAppStore() {
        return getChannel();
    }

    public final String getNetworkType() {
        // Any value other than none or Wi-Fi counts as mobile, so TYPE_MOBILE and every other
        // result give "mobile".
        switch (NetworkUtil.getNetworkType(context)) {
            case NetworkUtil.TYPE_NONE:
                return "none";
            case NetworkUtil.TYPE_WIFI:
                return "wifi";
            default:
                return "mobile";
        }
    }

    public final String getOperator() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the telephony service is unavailable.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
