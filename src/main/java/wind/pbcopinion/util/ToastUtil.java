/*
 * Posts each toast to the main looper using the application context, so code on background threads
 * can call it. duration goes straight to Toast, for example Toast.LENGTH_SHORT.
 */
package wind.pbcopinion.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import wind.pbcopinion.base.BaseApplication;

/**
 * Shows a toast from any thread.
 */
public final class ToastUtil {

    public static void show(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.appContext, text, duration).show();
            }
        });
    }
}
