/*
 * Result payload whose constructor sets only resultCode; the other fields hold account, app info,
 * a Baidu location address, WeChat user details and text taken from a fetched page.
 */
package wind.pbcopinion.webspread.model;

import com.baidu.location.Address;

public class H5ResponseBody {
    public int resultCode;
    public String accountId;
    public H5ResponseAppInfo appInfo;
    public Address address;//位置信息
    public WXEntity wxentity;//微信登录，用户详细信息

    //根据URL抓取信息返回
    public String source;
    public String content;
    public String title;
    public String publishdate;

    public H5ResponseBody(int resultCode) {
        this.resultCode = resultCode;
    }
}
