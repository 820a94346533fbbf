/*
 * Accepts names starting with "pbcopinion", the prefix downloadZip gives its temp files; the
 * manager field plays no part.
 */
package wind.pbcopinion.webspread.plugin;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilter implements FilenameFilter {

    final PluginManager manager;

    PrefixFilter(PluginManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return name.startsWith("pbcopinion");
    }
}
