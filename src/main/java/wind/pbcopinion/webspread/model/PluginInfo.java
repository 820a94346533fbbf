/*
 * Describes one plugin download: url, md5, size, local zip path and callback names, with defaults
 * of id "dist", MD5 check skipped and the NORMAL action.
 */
package wind.pbcopinion.webspread.model;

public class PluginInfo {
    public String pluginId = "dist";
    public String url;
    public String md5;
    public long filesize;
    public boolean skipCheckMD5 = true;
    public String progressCallback;
    public String pluginZipPath;
    public String pluginResultCallback;

    public PluginAction pluginAction = PluginAction.NORMAL;

    public enum PluginAction {
        NORMAL,
        RECOVER
    }
}
