/*
 * Completes an asynchronous OkHttp page fetch that the web page requested. It decodes the
 * downloaded bytes, extracts content with the request's XPath, and returns a JSON status plus the
 * URL-encoded extract through host.callJsWithTwoArgs. A network failure answers with body code
 * -9998 and its mapped message. Any exception while decoding or extracting answers with -1 and an
 * empty second argument.
 */
package wind.pbcopinion.webspread.bridge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.mozilla.universalchardet.UniversalDetector;

import wind.pbcopinion.util.UrlCodec;
import wind.pbcopinion.webspread.error.ErrorMessages;
import wind.pbcopinion.webspread.html.HtmlExtractor;
import wind.pbcopinion.webspread.xpath.core.HtmlDocument;
import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseBody;
import wind.pbcopinion.webspread.model.JsonGetUrlContent;

/**
 * 网页抓取内容Callback
 */
final class ContentFetchCallback implements Callback {

    private final NativeBridge host;
    private final String callbackId;
    private final JsonGetUrlContent content;

    ContentFetchCallback(NativeBridge host, String callbackId, JsonGetUrlContent content) {
        this.host = host;
        this.callbackId = callbackId;
        this.content = content;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        H5Response result = new H5Response();
        result.code = "error";
        result.body = new H5ResponseBody(-9998);
        result.description = ErrorMessages.getErrorMessage(-9998);
        host.callJsWithTwoArgs(JSON.toJSONString(result), "", callbackId);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            byte[] body = response.body().bytes();
            // 优先使用已知的字符集，如果没有或者字符集是错误的，尝试自动检测字符集
            boolean useGivenCharset = false;
            String charset = content.charset;
            // A supplied charset is used only if, once lower-cased, it is not the text undefined
            // or null and it starts with utf, gb, iso or ascii. For example "GBK" passes as gbk,
            // while "windows-1252" falls through to detection.
            if (!TextUtils.isEmpty(charset)) {
                charset = charset.toLowerCase();
                if (!charset.equals("undefined")
                        && !charset.equals("null")) {
                    if (charset.startsWith("utf")
                            || charset.startsWith("gb")
                            || charset.startsWith("iso")
                            || charset.startsWith("ascii")) {
                        useGivenCharset = true;
                    }
                }
            }
            if (useGivenCharset) {
                // The original spelling is restored, so "GBK" is passed as given rather than in
                // lower case.
                charset = content.charset;
            } else {
                UniversalDetector detector = new UniversalDetector();
                detector.handleData(body, 0, body.length);
                detector.dataEnd();
                // When detection finds nothing the result is null, the String constructor then
                // throws, and the catch block reports -1. An unsupported given name fails the same
                // way.
                charset = detector.getDetectedCharset();
            }
            String html = new String(body, charset);
            HtmlDocument htmlDocument = new HtmlDocument(html);
            H5Response result = new H5Response();
            result.code = "success";
            result.body = new H5ResponseBody(0);
            html = HtmlExtractor.extract(content.url, htmlDocument, content.XPath_Content);
            // An empty extract changes the code to error, while the body code stays 0.
            if (TextUtils.isEmpty(html)) {
                result.code = "error";
            }
            host.callJsWithTwoArgs(JSON.toJSONString(result), UrlCodec.encode(html), callbackId);
        } catch (Exception e) {
            H5Response result = new H5Response();
            result.code = "error";
            result.body = new H5ResponseBody(-1);
            host.callJsWithTwoArgs(JSON.toJSONString(result), "", callbackId);
        }
    }
}
