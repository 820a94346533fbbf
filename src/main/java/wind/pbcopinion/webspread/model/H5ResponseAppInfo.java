/*
 * Plain holder for seven public client description strings, all initially null.
 */
package wind.pbcopinion.webspread.model;

public class H5ResponseAppInfo {
    public String app_channel, app_system, app_version, client_type, software_type, terminal_flag, terminal_type;
}
