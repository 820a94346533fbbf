/*
 * Cuts fragments out of a parsed HTML page. extract splits a comma-separated XPath list and
 * concatenates the outer HTML of the first element each selector matches. Each matched element is
 * cleaned in order: unwanted tags are removed, with links keeping their text. Style, id, class,
 * form and event attributes are then stripped from it and every descendant, and finally relative
 * image sources are rewritten against the page URL.
 */
package wind.pbcopinion.webspread.html;

import android.text.TextUtils;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

import wind.pbcopinion.webspread.xpath.core.HtmlDocument;

/**
 * 网页解析工具类
 */

public final class HtmlExtractor {
    /**需要去掉的标签**/
    private static final String[] unwantedTags = {"a", "script", "iframe", "input", "select", "footer"};

    /**
     * 从HTML文档中提取内容
     *
     * @param urlPath  文档的URL地址
     * @param document 文档
     * @param xpath    XPath语法的选择器，多个用逗号分隔
     * @return 提取的内容
     */
    public static String extract(final String urlPath, final HtmlDocument document, final String xpath) {
        if (isInvalid(document, xpath)) {
            return "";
        }

        // For example "div[1],div[2]" becomes two selectors whose results are joined with no
        // separator; a comma inside a predicate splits it as well.
        String[] selectors = xpath.split(",");

        if (selectors != null && selectors.length == 1) {
            return extractElement(urlPath, document, xpath);
        } else {
            StringBuffer result = new StringBuffer();
            for (String selector : selectors) {
                result.append(extractElement(urlPath, document, selector));
            }
            return result.toString();
        }
    }

    /**
     * 从HTML文档中提取内容
     *
     * @param urlPath  文档的URL地址
     * @param document 文档
     * @param xpath    XPath语法的选择器
     * @return 提取的内容
     */
    private static String extractElement(final String urlPath, final HtmlDocument document, final String xpath) {
        if (isInvalid(document, xpath)) {
            return "";
        }

        // The "//" prefix lets the selector match anywhere in the document.
        String fixedXPath = "//" + xpath;
        // Only when no tbody appears does each "table[n]/" gain "tbody[1]/":
        // "//div/table[2]/tr[1]" becomes "//div/table[2]/tbody[1]/tr[1]". A bare "table/" with no
        // index is left alone.
        if (fixedXPath.contains("table") && !fixedXPath.contains("tbody")) {
            Pattern pattern = Pattern.compile("table\\[([0-9]*?)\\]/");
            Matcher matcher = pattern.matcher(fixedXPath);
            if (matcher.find()) {
                //在 table[n]/ 后补上 tbody[1]/
                fixedXPath = fixedXPath.replaceAll("table\\[([0-9]*?)\\]/", "$0tbody[1]/");
            }
        }

        // A trailing slash is dropped, so "//div/" becomes "//div"; the prefix means the string is
        // never empty here.
        if (!TextUtils.isEmpty(fixedXPath) && fixedXPath.endsWith("/")) {
            fixedXPath = fixedXPath.substring(0, fixedXPath.length() - 1);
        }

        try {
            // 只取第一个匹配的元素
            List<Object> result = document.selectNodes(fixedXPath);
            // Text or attribute results are not Elements and give ""; any exception from selection
            // or cleanup is printed and also gives "".
            if (result.size() > 0 && result.get(0) instanceof Element) {
                Element element = (Element) result.get(0);
                // Tags are removed first, then attributes; image fixing runs last and only touches
                // img width, height and src, which the earlier steps leave in place.
                removeUnwantedTags(unwantedTags, element);
                cleanAttributes(element);
                fixImageUrls(urlPath, element);
                return element.outerHtml();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static void cleanAttributes(Element element) {
        // Besides the fixed list, any attribute whose key starts with "on" in any letter case,
        // such as onLoad, is removed.
        if (element == null) return;

        if (element != null) {
            element.removeAttr("style");
            element.removeAttr("class");
            element.removeAttr("id");
            element.removeAttr("onclick");
            element.removeAttr("onchange");
            element.removeAttr("onsubmit");
            element.removeAttr("onreset");
            element.removeAttr("onselect");
            element.removeAttr("onblur");
            element.removeAttr("onfocus");
            element.removeAttr("onkeydown");
            element.removeAttr("onkeypress");
            element.removeAttr("onkeyup");
            element.removeAttr("ondblclick");
            element.removeAttr("onmousedown");
            element.removeAttr("onmousemove");
            element.removeAttr("onmouseout");
            element.removeAttr("onmouseover");
            element.removeAttr("onmouseup");
            element.removeAttr("action");
            element.removeAttr("method");
            for (Attribute attribute : element.attributes().asList()) {
                if (attribute.getKey().toLowerCase().startsWith("on")) {
                    element.removeAttr(attribute.getKey());
                }
            }
        }

        // children() returns only element children, so text nodes are skipped and the recursion
        // reaches every descendant element.
        if (element.childNodeSize() > 0) {
            List<Element> childNodes = element.children();
            for (Element child : childNodes) {
                cleanAttributes(child);
            }
        }
    }

    /**
     * 去掉不需要的标签，带文字的链接只保留文字
     *
     * @param tags    标签组成的数组
     * @param element 父标签
     */
    private static void removeUnwantedTags(final String[] tags, final Element element) {
        // Index 0 of unwantedTags is "a". A link with text becomes a plain text node, so <a
        // href=x><b>More</b></a> turns into the text More; every other match, including an empty
        // link, is removed with its contents.
        for (String tag : tags) {
            for (Element e : element.getElementsByTag(tag)) {
                if (unwantedTags[0].equals(e.tagName()) && e.hasText()) {
                    TextNode textNode = new TextNode(e.text());
                    e.replaceWith(textNode);
                } else {
                    e.remove();
                }
            }

        }
    }

    /**
     * 修正图片地址
     *
     * @param urlPath 文档的URL地址
     * @param parent  父标签
     */
    private static void fixImageUrls(final String urlPath, final Element parent) {
        if (parent == null) return;

        // Width and height are dropped from every image; sources already starting with http, in
        // either case and https included, are kept as they are.
        for (Element element : parent.getElementsByTag("img")) {
            element.removeAttr("width");
            element.removeAttr("height");

            final String attr = "src";
            String url = element.attr(attr);
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                continue;
            }

            // A malformed urlPath throws here, and the catch leaves that image's src unchanged.
            try {
                URL pageUrl = new URL(urlPath);
                if (TextUtils.isEmpty(url) || element == null) {
                    continue;
                }

                if (url.startsWith("//")) {
                    element.attr(attr, pageUrl.getProtocol() + ":" + url);
                    continue;
                }

                if (url.startsWith("/")) {
                    element.attr(attr, pageUrl.getProtocol() + "://" + pageUrl.getAuthority() + url);
                    continue;
                }

                int lastSlash = urlPath.lastIndexOf("/");
                if (lastSlash > 0) {
                    url = urlPath.substring(0, lastSlash) + File.separator + url;
                } else {
                    url = urlPath + File.separator + url;
                }
                element.attr(attr, url);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Shared guard for both entry points: a null document or an empty selector yields "".
     */
    private static boolean isInvalid(HtmlDocument document, String xpath) {
        return document == null || TextUtils.isEmpty(xpath);
    }
}
