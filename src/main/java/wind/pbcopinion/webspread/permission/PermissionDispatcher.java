package wind.pbcopinion.webspread.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Hands the system's answer to the listener of the pending permission request.
 */
public final class PermissionDispatcher {
    private static final PermissionDispatcher instance = new PermissionDispatcher();
    private Activity activity;
    private String[] permissions;
    private PermissionHelper.LocationPermissionListener listener;
    private String rationale;

    public static PermissionDispatcher getInstance() {
        return instance;
    }

    final void hold(Activity activity, String[] permissions,
                    PermissionHelper.LocationPermissionListener listener, String rationale) {
        this.activity = activity;
        this.permissions = permissions;
        this.listener = listener;
        this.rationale = rationale;
    }

    /**
     * All granted: granted. A denial the system will ask about again: denied. Otherwise the
     * settings screen is offered, which ends in granted or denied for good.
     */
    public final void dispatchResult(String[] permissions, int[] grantResults) {
        PermissionHelper.LocationPermissionListener pending = listener;
        if (pending == null) {
            return;
        }
        listener = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pending.onPermissionGranted();
        } else if (PermissionHelper.shouldShowRationale(activity, this.permissions)) {
            pending.onPermissionDenied();
        } else {
            PermissionHelper.offerSettings(activity, this.permissions, pending, rationale);
        }
    }
}
