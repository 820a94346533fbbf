/*
 * WeChat user profile fields from login; sex is an int, every other field a string.
 */
package wind.pbcopinion.webspread.model;

public class WXEntity {
    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
}
