package wind.pbcopinion.util.result;

import android.content.Context;

import wind.pbcopinion.webspread.permission.PermissionHelper;

/**
 * Holds the permission check that waits for the app's settings screen to return.
 */
public final class RequestCodeHandler {
    public static final int REQUEST_APP_SETTINGS = 17255;
    private static final RequestCodeHandler instance = new RequestCodeHandler();
    private Context context;
    private String[] permissions;
    private PermissionHelper.LocationPermissionListener listener;

    public static RequestCodeHandler getInstance() {
        return instance;
    }

    public final void hold(Context context, String[] permissions, PermissionHelper.LocationPermissionListener listener) {
        this.context = context;
        this.permissions = permissions;
        this.listener = listener;
    }

    /**
     * Checks the held permissions again and answers granted or denied for good; false for a code
     * that it does not hold.
     */
    public final boolean handleResult(int requestCode) {
        if (requestCode != REQUEST_APP_SETTINGS || listener == null) {
            return false;
        }
        PermissionHelper.LocationPermissionListener pending = listener;
        listener = null;
        if (PermissionHelper.areGranted(context, permissions)) {
            pending.onPermissionGranted();
        } else {
            pending.onPermissionRefused();
        }
        return true;
    }
}
