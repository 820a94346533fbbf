/*
 * Carries result and code; fastjson maps the JSON key "3rd", not a legal Java name, onto
 * deviceInfo.
 */
package wind.pbcopinion.webspread.model;

import com.alibaba.fastjson.annotation.JSONField;

public class RespTerminalSymbol {
    public String result;
    public String code;
    @JSONField(name = "3rd")
    public String deviceInfo;
}
