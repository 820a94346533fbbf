/*
 * Callback receiving a plugin's html page paths when loading finishes.
 */
package wind.pbcopinion.webspread.listener;

import java.util.List;

public interface PluginLoadListener {
    void onSuccess(List<String> pages);

    void onError(List<String> pages);
}
