package wind.pbcopinion.webspread.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WeChat callbacks waiting for WXEntryActivity, by key; a new one replaces the old.
 */
public final class CallbackManager {
    private static final CallbackManager instance = new CallbackManager();
    private final Map<String, WXCallback> callbacks = new ConcurrentHashMap<>();

    public static CallbackManager getInstance() {
        return instance;
    }

    public final void register(String key, WXCallback callback) {
        callbacks.put(key, callback);
    }

    public final WXCallback getCallback(String key) {
        return callbacks.get(key);
    }
}
