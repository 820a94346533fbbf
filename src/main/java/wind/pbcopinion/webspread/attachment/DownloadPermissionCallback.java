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
    public final void onGranted() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + path));
        context.startActivity(intent);
    }

    @Override
    public final void onRationale() {
    }

    @Override
    public final void onDenied() {
    }
}
