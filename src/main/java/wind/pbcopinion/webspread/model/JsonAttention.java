/*
 * Plain holder for two boolean flags, both false until set.
 */
package wind.pbcopinion.webspread.model;

public class JsonAttention {
    public boolean isAttention;//是否关注
    public boolean showAttention;//是否显示关注“栏”
}
