package wind.pbcopinion.webspread.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import wind.pbcopinion.webspread.permission.PermissionHelper;

final class DownloadPermissionCallback implements PermissionHelper.LocationPermissionListener {
    final String path;
    final Context context;

    DownloadPermissionCallback(String path, Context context) {
        this.path = path;
        this.context = context;
    }

    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + path));
        context.startActivity(intent);
    }

    @Override
    public final void onPermissionDenied() {
    }

    @Override
    public final void onPermissionRefused() {
    }
}
