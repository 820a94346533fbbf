/*
 * Mobile number and password pair, both given at construction as public fields.
 */
package wind.pbcopinion.webspread.model;

public class ResponseSymbol {
    public String mobile;
    public String password;

    public ResponseSymbol(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
    }
}
