package wind.pbcopinion.util.log;

import android.util.Log;

/**
 * Debug log lines as "method: message" under the class's tag.
 */
public final class LogUtil {

    public static void log(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }
}
