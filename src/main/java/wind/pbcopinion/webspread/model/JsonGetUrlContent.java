/*
 * A url, its charset, and one XPath string per extracted field.
 */
package wind.pbcopinion.webspread.model;

public class JsonGetUrlContent {
    public String XPath_PublishDate, XPath_Title, XPath_Content, XPath_Source;
    public String url, charset;

}
