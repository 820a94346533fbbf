package wind.pbcopinion.webspread.xpath.core;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed HTML page that answers XPath queries.
 */
public final class HtmlDocument {
    private final Document document;

    public HtmlDocument(String html) {
        this.document = Jsoup.parse(html);
    }

    /**
     * The elements at the XPath, in document order.
     */
    public final List<Object> selectNodes(String xpath) {
        return new ArrayList<Object>(document.selectXpath(xpath));
    }
}
