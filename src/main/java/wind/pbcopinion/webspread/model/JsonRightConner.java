package wind.pbcopinion.webspread.model;

/**
 * shareOptions is kept as a String, not a boolean; changeSize defaults to false.
 */
public class JsonRightConner {
    public boolean changeSize;//是否修改字体大小
    public String title;//标题
    public String shareOptions;//是否显示分享选项
    public String mediaID;//媒体ID

}
