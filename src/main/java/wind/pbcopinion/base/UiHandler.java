package wind.pbcopinion.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Handler on the main looper that hands each message to its callback's handleUiMessage. There is
 * one handler per callback, so cancelAll removes exactly what that callback has pending.
 */
public final class UiHandler extends Handler {

    public interface MessageCallback {
        void handleUiMessage(Message msg);
    }

    private static final Map<MessageCallback, UiHandler> handlers = new WeakHashMap<>();
    private final WeakReference<MessageCallback> callback;

    private UiHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    /**
     * The handler of an activity that implements MessageCallback, such as every BaseActivity.
     */
    public static UiHandler getInstance(Context context) {
        return attach((MessageCallback) context);
    }

    public static synchronized UiHandler attach(MessageCallback callback) {
        UiHandler handler = handlers.get(callback);
        if (handler == null) {
            handler = new UiHandler(callback);
            handlers.put(callback, handler);
        }
        return handler;
    }

    public final void cancelAll() {
        removeCallbacksAndMessages(null);
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageCallback target = callback.get();
        if (target != null) {
            target.handleUiMessage(msg);
        }
    }
}
