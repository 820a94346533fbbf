/*
 * Writes each event as an info log line "module: message" under the given tag; the single instance
 * is created when the class loads.
 */
package wind.pbcopinion.util.log;

import android.util.Log;

/**
 * Logs app events by type and module.
 */
public final class EventLogger {
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    public final void log(String tag, String module, String message) {
        Log.i(tag, module + ": " + message);
    }
}
