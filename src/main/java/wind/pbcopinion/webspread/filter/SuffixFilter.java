/*
 * Accepts file names ending in a dot plus the given suffix: with "html", "index.html" passes but
 * "page.xhtml" does not.
 */
package wind.pbcopinion.webspread.filter;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFilter implements FilenameFilter {

    private String suffix;
    
    public SuffixFilter(String suffix) {
        this.suffix = "." + suffix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // system interface, suffix will not be null
        return name.endsWith(this.suffix);
    }
}
