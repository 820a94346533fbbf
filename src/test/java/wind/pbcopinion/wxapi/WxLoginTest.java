/*
 * Checks WeChat login as the page sees it. A page calls wxlogin on the bridge with a callback
 * name. WeChat's answer arrives through WXEntryActivity.onResp, or through UserInfoCallback for
 * the user-info step. The result returns to the page as a javascript: URL that answer() parses.
 * openMain() decides whether a WeChat package is installed before the main screen opens, since the
 * bridge's support check is asserted right then. The last two tests follow the union ID on to
 * PluginManager's report, first with the service host running and then against a local HTTP server
 * that always refuses.
 */
package wind.pbcopinion.wxapi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import servicehost.ServiceHost;
import wind.pbcopinion.AppTestCase;
import wind.pbcopinion.webspread.bridge.JsBridge;
import wind.pbcopinion.webspread.callback.CallbackManager;
import wind.pbcopinion.webspread.plugin.PluginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WxLoginTest extends AppTestCase {
    private static final String UNIONID = "oU7Kq0uNiOnIdAbCdEfGhIjKlMnO";

    /**
     * Besides the name, the fake package carries applicationInfo and a signature; the assertion
     * below checks that the bridge reports support exactly when it is installed.
     */
    private JsBridge openMain(boolean weChatInstalled) throws Exception {
        if (weChatInstalled) {
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.applicationInfo = new ApplicationInfo();
            weChat.applicationInfo.packageName = weChat.packageName;
            weChat.signatures = new Signature[]{new Signature("0a0b")};
            shadowOf(app.getPackageManager()).installPackage(weChat);
        }
        JsBridge bridge = openMain();
        assertEquals(weChatInstalled, bridge.isWxSupported());
        return bridge;
    }

    private JSONObject answer(String callbackId) throws Exception {
        String prefix = "javascript:" + callbackId + "('";
        // Polls until the web view's last loaded URL is this callback's call; valueOf turns a null
        // URL into "null" so the check cannot throw.
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The JSON sits between the prefix and the closing "')": for
        // javascript:login('{"code":"success"}') it yields {"code":"success"}.
        return JSON.parseObject(url.substring(prefix.length(), url.length() - 2));
    }

    /**
     * Builds a fresh WXEntryActivity for each answer and checks it closes after handing the
     * response on.
     */
    private static void weChatAnswers(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "auth-code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wxloginWithoutWeChatToastsAndAnswersMinusTwo() throws Exception {
        JsBridge bridge = openMain(false);
        bridge.wxlogin("login");
        // Without WeChat the page gets -2 and a toast, the same result code as a user cancel
        // below.
        assertEquals(-2, answer("login").getJSONObject("body").getIntValue("resultCode"));
        assertEquals("请先下载微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAnswersReachThePage() throws Exception {
        JsBridge bridge = openMain(true);
        // Each call uses its own callback name so answer() cannot pick up the previous call's
        // reply.
        bridge.wxlogin("cancel");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(-2, answer("cancel").getJSONObject("body").getIntValue("resultCode"));

        bridge.wxlogin("denied");
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals(-1, answer("denied").getJSONObject("body").getIntValue("resultCode"));

        bridge.wxlogin("offline");
        // ERR_OK hands "auth-code" on to the next step; with no service host started here, the
        // page gets code "error" with -1.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        JSONObject offline = answer("offline");
        assertEquals("error", offline.getString("code"));
        assertEquals(-1, offline.getJSONObject("body").getIntValue("resultCode"));
    }

    @Test
    public void userInfoAnswersPageSavesUuidAndReportsIt() throws Exception {
        // Started here, unlike in the test above where the login ends in "error".
        host = ServiceHost.start(new File("src/main/assets/dist.zip"), "false");
        JsBridge bridge = openMain(true);
        bridge.wxlogin("login");
        String info = "{\"openid\":\"oOpen1\",\"nickname\":\"张三\",\"sex\":1,\"city\":\"Beijing\",\"unionid\":\"" + UNIONID + "\"}";
        Response response = new Response.Builder()
                .request(new Request.Builder().url("https://api.weixin.qq.com/sns/userinfo?access_token=t&openid=oOpen1").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), info)).build();
        // Enters the user-info step directly with a ready-made 200 response; the call is null and
        // the page callback is the one registered under "SHARE".
        new UserInfoCallback(null, CallbackManager.getInstance().getCallback("SHARE")).onResponse(null, response);

        JSONObject answer = answer("login");
        assertEquals("success", answer.getString("code"));
        JSONObject entity = answer.getJSONObject("body").getJSONObject("wxentity");
        assertEquals("张三", entity.getString("nickname"));
        assertEquals(UNIONID, entity.getString("unionid"));
        // getuuid returns the union ID, showing the login saved it.
        assertEquals(UNIONID, bridge.getuuid());
        // The report is not finished when the answer arrives, so this polls until PluginManager
        // marks the union ID submitted.
        waitUntil(() -> PluginManager.isWxInfoSubmitted(UNIONID));
    }

    @Test
    public void refusedReportIsRetriedThreeTimesThenEndsIn13549() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        byte[] refusal = "{\"result\":\"false\"}".getBytes("UTF-8");
        // A local server on port 80 of cgi.service-host.example counts each request and always
        // replies with a refusal.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("cgi.service-host.example"), 80), 0);
        server.createContext("/netmonitor/mobile/00.do", exchange -> {
            requests.incrementAndGet();
            // The request body is read out before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, refusal.length);
            exchange.getResponseBody().write(refusal);
            exchange.close();
        });
        server.start();
        List<Integer> messages = new CopyOnWriteArrayList<>();
        // Records only each message's what value, handled on the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };

        PluginManager.getInstance().submitWxInfo(handler, UNIONID);
        waitUntil(() -> messages.contains(13549));
        // Three requests and a single message 13549 show the refused report is retried three
        // times, reported once at the end, and leaves the union ID unmarked.
        assertEquals(3, requests.get());
        assertEquals(1, messages.size());
        assertFalse(PluginManager.isWxInfoSubmitted(UNIONID));
    }
}
