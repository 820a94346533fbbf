/*
 * Threads are numbered from a shared atomic counter, starting at plugin-thread-1, so concurrent
 * calls get distinct numbers.
 */
package wind.pbcopinion.webspread.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the plugin worker threads "plugin-thread-N".
 */
public final class PluginThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "plugin-thread-" + count.incrementAndGet());
    }
}
