/*
 * Update descriptor with url, md5, local and server versions, file size and a forced string; three
 * FORCED_ constants give string values declared beside it.
 */
package wind.pbcopinion.webspread.model;

public class PluginUpdateInfo {
    public final static String FORCED_TRUE = "true";
    public final static String FORCED_FALSE = "false";
    public final static String FORCED_NONE = "none";

    public String updateurl;
    public String md5;
    public String version;
    public String serverver;
    public String forced;

    public long filesize;
}
