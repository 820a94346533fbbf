/*
 * Holds one process-wide cached thread pool, built with PluginThreadFactory, to which the plugin
 * code submits its loading, update-check and report tasks.
 */
package wind.pbcopinion.webspread.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wind.pbcopinion.webspread.thread.PluginThreadFactory;

public final class TaskExecutor {

    private ExecutorService executor;

    private TaskExecutor() {
        // create a thread pool with an thread factory
        this.executor = Executors.newCachedThreadPool(new PluginThreadFactory());
    }

    /**
     * The holder is loaded on the first getInstance call, so the pool is built lazily and exactly
     * once.
     */
    private static final class InstanceHolder {
        private static TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    public final ExecutorService getExecutor() {
        return executor;
    }
}
