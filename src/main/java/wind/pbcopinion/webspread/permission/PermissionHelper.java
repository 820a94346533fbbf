/*
 * Both ways of asking register state before anything is shown. PermissionDispatcher.hold runs
 * before the system request, because dispatchResult reads that held listener when the answer
 * arrives. RequestCodeHandler.hold runs before the settings screen starts, so the return can be
 * matched to the listener. A listener hears from either the immediate check, a dialog button here,
 * PermissionDispatcher, or RequestCodeHandler.
 */
package wind.pbcopinion.webspread.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import wind.pbcopinion.R;
import wind.pbcopinion.util.result.RequestCodeHandler;

/**
 * Runtime permissions: granted at once when held (or below API 23); otherwise the system is asked,
 * after the rationale where the system says to show it. A permission the system no longer asks
 * for is offered through the app's settings screen.
 */
public final class PermissionHelper {
    /**
     * This is the request code for every system permission request made here.
     */
    static final int REQUEST_PERMISSIONS = 17256;

    /**
     * Despite its name, this listener serves every request made through this class, whatever the
     * permission, for example CALL_PHONE.
     */
    public interface LocationPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        /**
         * Denied for good: the system no longer asks.
         */
        void onPermissionRefused();
    }

    public static void requestPermission(Context context, String permission,
                                         LocationPermissionListener listener, String rationale) {
        requestPermissions(context, new String[]{permission}, listener, rationale);
    }

    public static void requestPermissions(Context context, final String[] permissions,
                                          final LocationPermissionListener listener, String rationale) {
        // getSdkInt takes the lower of the device and target levels. For example, device 33 and
        // target 22 gives 22, which is below 23, so the listener is answered at once even on a new
        // device.
        if (getSdkInt(context) < Build.VERSION_CODES.M || areGranted(context, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // Once a prompt may be needed, the context must be an Activity; anything else throws
        // ClassCastException here.
        final Activity activity = (Activity) context;
        // The listener is held before any dialog or request, so dispatchResult finds the listener
        // and permission list when the system answers.
        PermissionDispatcher.getInstance().hold(activity, permissions, listener, rationale);
        if (shouldShowRationale(activity, permissions)) {
            new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The system is asked only after the user accepts the rationale.
                            activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the rationale answers denied without asking the system.
                            listener.onPermissionDenied();
                        }
                    }).show();
        } else {
            activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
        }
    }

    /**
     * Offers the app's settings screen; coming back from it, RequestCodeHandler checks again.
     * Declining answers denied for good at once.
     */
    static void offerSettings(final Activity activity, final String[] permissions,
                              final LocationPermissionListener listener, String rationale) {
        // The dialog is not cancelable, so back or outside taps can't close it without a button
        // choice reaching the listener.
        new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is held before leaving for settings, so the
                        // REQUEST_APP_SETTINGS result can be routed back on return.
                        RequestCodeHandler.getInstance().hold(activity, permissions, listener);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, RequestCodeHandler.REQUEST_APP_SETTINGS);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPermissionRefused();
                    }
                }).show();
    }

    /**
     * The API level that runtime permissions follow: the lower of the device's and the target's.
     */
    public static int getSdkInt(Context context) {
        return Math.min(Build.VERSION.SDK_INT, context.getApplicationInfo().targetSdkVersion);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // The check uses this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean areGranted(Context context, String[] permissions) {
        // An empty array passes as all granted.
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // A single permission that wants a rationale is enough to show it for the whole set.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
