package wind.pbcopinion.webspread.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import wind.pbcopinion.webspread.permission.PermissionHelper;

/**
 * Receives the result of the CALL_PHONE request made by AttachmentManager.dialPhone. When the
 * permission is granted it starts an ACTION_CALL intent for "tel:" plus the stored number, which
 * places the call without a dialer step; denial and refusal do nothing.
 */
final class DownloadPermissionCallback implements PermissionHelper.LocationPermissionListener {
    final String phoneNumber;
    final Context context;

    DownloadPermissionCallback(String phoneNumber, Context context) {
        this.phoneNumber = phoneNumber;
        this.context = context;
    }

    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    @Override
    public final void onPermissionDenied() {
    }

    @Override
    public final void onPermissionRefused() {
    }
}
