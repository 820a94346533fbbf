/*
 * Bridge methods are called directly and answered by loading a "javascript:" URL that calls the
 * callback id with quoted arguments. answer waits for that URL, and json cuts out the first quoted
 * argument. The FixedGeocoder shadow makes reverse geocoding return whatever list the test stores
 * in addresses, and forgetAddresses empties it after each test. The tests cover page content by
 * XPath, app info, phone calls through the permission and settings path, location, and resource
 * reloads.
 */
package wind.pbcopinion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import wind.pbcopinion.util.result.RequestCodeHandler;
import wind.pbcopinion.webspread.bridge.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test in this class.
 */
@Config(shadows = BridgeTest.FixedGeocoder.class)
public class BridgeTest extends AppTestCase {

    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * This is a static field, so a test and the shadow share it without a reference to the
         * shadow instance.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Latitude, longitude and max are ignored; every lookup gets the same list.
            return addresses;
        }
    }

    @After
    public void forgetAddresses() {
        FixedGeocoder.addresses = new ArrayList<>();
    }

    private String answer(String callbackId) throws Exception {
        // For example, callback id "info" waits for a loaded URL that starts with
        // "javascript:info(".
        waitUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("javascript:" + callbackId + "("));
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static JSONObject json(String answer, String callbackId) {
        // For "javascript:info('{…}','x')", this drops "javascript:info('" and keeps the text up
        // to the next quote, giving "{…}".
        return JSON.parseObject(answer.substring(("javascript:" + callbackId + "('").length()).split("'")[0]);
    }

    @Test
    public void getContentByUrlExtractsXPathFromGbkPage() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The bytes are GBK and the response names no charset, yet the Chinese text must still
        // come through intact.
        byte[] page = ("<html><head><title>新闻</title></head><body><div id=\"main\" class=\"c\" style=\"color:red\">"
                + "<p>中国人民银行今天发布公告，宣布下调金融机构存款准备金率，支持实体经济发展，保持流动性合理充裕。</p>"
                + "<a href=\"/more.html\">阅读全文</a><script>alert('x')</script><img src=\"pic/a.png\" width=\"9\" onerror=\"steal()\"></div>"
                + "<div id=\"side\">其他内容</div></body></html>").getBytes(Charset.forName("GBK"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // The base ends in "/news/", so "pic/a.png" must resolve to "/news/pic/a.png".
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/news/";
        JsBridge bridge = openMain();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the bridge answers resultCode -9999 without fetching, which the
        // final count of 2 confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        bridge.getContentByUrl("{\"url\":\"" + base + "p.html\",\"XPath_Content\":\"div[@id='main']\"}", "offline");
        assertEquals(-9999, json(answer("offline"), "offline").getJSONObject("body").getIntValue("resultCode"));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        bridge.getContentByUrl("{\"url\":\"" + base + "p.html\",\"XPath_Content\":\"div[@id='main']\"}", "content");
        String answer = answer("content");
        assertEquals("success", json(answer, "content").getString("code"));
        // The second quoted argument holds the URL-encoded HTML; the trailing "')" is removed
        // before decoding.
        String html = URLDecoder.decode(answer.split("','")[1].replaceAll("'\\)$", ""), "UTF-8");
        assertTrue(html, html.startsWith("<div>") && html.contains("存款准备金率") && html.contains("阅读全文"));
        // Only the matched div's text survives: no anchor, script, event handler or text from the
        // sibling div.
        assertFalse(html, html.contains("<a") || html.contains("<script") || html.contains("onerror") || html.contains("其他内容"));
        assertTrue(html, html.contains("src=\"" + base + "pic/a.png\""));

        bridge.getContentByUrl("{\"url\":\"" + base + "p.html\",\"XPath_Content\":\"div[@id='none']\"}", "none");
        // No node matches, so the answer is "error", although the page was still fetched.
        assertEquals("error", json(answer("none"), "none").getString("code"));

        // The two fetches are the "content" and "none" calls; the offline call made none.
        assertEquals(2, requests.get());
    }

    @Test
    public void getAppInfoAnswersOnlyAskedFeatures() throws Exception {
        JsBridge bridge = openMain();
        // Features are asked as a comma-separated list.
        bridge.getAppInfo("app_version,client_type", "info");
        JSONObject info = json(answer("info"), "info").getJSONObject("body").getJSONObject("appInfo");
        // The answer holds only the asked keys, nothing more.
        assertEquals(new HashSet<>(Arrays.asList("app_version", "client_type")), info.keySet());
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                info.getString("app_version"));
        assertEquals("android", info.getString("client_type"));
    }

    @Test
    public void telWithTextConfirmsThenCallsOnceAllowedInSettings() throws Exception {
        JsBridge bridge = openMain();
        // Activities started during setup are drained, so the later null check shows nothing was
        // called before the dialog was confirmed.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // With text given, a confirm dialog appears before anything is called.
        bridge.tel("10086", "拨打客服电话？");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打客服电话？", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A condition that is always true just idles the main looper once.
        waitUntil(() -> true);
        // A result of -1 is PERMISSION_DENIED; with no rationale set, dispatchResult offers the
        // settings dialog instead of answering denied.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{-1});
        // The positive button holds the listener in RequestCodeHandler and starts the settings
        // screen for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RequestCodeHandler.REQUEST_APP_SETTINGS, settings.requestCode);
        // The permission is granted while "in settings"; coming back with any result code makes
        // RequestCodeHandler check again, and the call goes out.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitUntil(() -> true);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void startLocationAnswersAddressNoAddressOffOrDenied() throws Exception {
        // Both location permissions are asked for and granted together.
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(location);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.39);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setLocality("北京市");
        address.setThoroughfare("长安街");
        address.setAddressLine(0, "北京市西城区长安街");
        // One address makes the answer a success carrying city and street.
        FixedGeocoder.addresses = Collections.singletonList(address);
        JsBridge bridge = openMain();

        bridge.startLocation("loc");
        JSONObject found = json(answer("loc"), "loc");
        assertEquals("success", found.getString("code"));
        JSONObject place = found.getJSONObject("body").getJSONObject("address");
        assertEquals("北京市", place.getString("city"));
        assertEquals("长安街", place.getString("street"));

        // An empty geocoder list gives code "error".
        FixedGeocoder.addresses = Collections.emptyList();
        bridge.startLocation("nowhere");
        assertEquals("error", json(answer("nowhere"), "nowhere").getString("code"));

        // With both providers off the answer is resultCode -9999.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge.startLocation("off");
        assertEquals(-9999, json(answer("off"), "off").getJSONObject("body").getIntValue("resultCode"));

        shadowOf(app).denyPermissions(location);
        bridge.startLocation("denied");
        // Denied permissions make the bridge ask the system.
        assertNotNull(shadowOf(main).getLastRequestedPermission());
        for (String permission : location) {
            // With a rationale now wanted, dispatchResult calls onPermissionDenied rather than
            // offering settings, and the bridge reports that with the description checked below.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // -1 for each of the two permissions means both were denied.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, location, new int[]{-1, -1});
        assertEquals("您还未授予定位权限", json(answer("denied"), "denied").getString("description"));
    }

    @Test
    public void reloadResourceReloadsPluginOrClosesApp() throws Exception {
        JsBridge bridge = openMain();
        String plugin = shadowOf(webView).getLastLoadedUrl();
        // The visited-history callback runs as a real load would, so the client has seen the
        // plugin page before the view moves to about:blank.
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, plugin, false);
        webView.loadUrl("about:blank");

        // "plugin" must load the plugin page again.
        bridge.reloadResource("plugin");
        waitUntil(() -> plugin.equals(shadowOf(webView).getLastLoadedUrl()));

        // "app" must finish the main activity.
        bridge.reloadResource("app");
        waitUntil(() -> main.isFinishing());
    }
}
