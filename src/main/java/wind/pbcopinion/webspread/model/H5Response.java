/*
 * Generic reply envelope with a code, a description and a body of type T.
 */
package wind.pbcopinion.webspread.model;

public class H5Response<T> {
    public static final String ERROR = "error";//返回错误
    public static final String SUCCESS = "success";//返回成功
    public String code;
    public String description;
    public T body;
}
