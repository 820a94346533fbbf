/*
 * Concrete bridge that carries out the page's native requests: opening pages and URLs, phone
 * dialogs, downloads, HTML fetching, location, WeChat share and login, plugin updates and app
 * info. Results go back to the page by posting JsCallWithArg or JsCallWithTwoArgs tasks onto the
 * activity's UI thread, along with the name of a JavaScript function the page supplied. Work that
 * leaves the calling thread goes through OkHttp's enqueue, the shared TaskExecutor, or
 * BridgeMessageHandler message codes. Page lifecycle and error callbacks are forwarded to an
 * optional WebViewCallback listener. The constructor requires a BaseActivity context and
 * configures a Baidu LocationClient.
 */
package wind.pbcopinion.webspread.bridge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.util.ToastUtil;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.util.net.NetworkUtil;
import wind.pbcopinion.webspread.WebViewActivity;
import wind.pbcopinion.webspread.attachment.AttachmentManager;
import wind.pbcopinion.webspread.attachment.H5Responses;
import wind.pbcopinion.webspread.concurrent.TaskExecutor;
import wind.pbcopinion.webspread.download.DownloadInfo;
import wind.pbcopinion.webspread.error.ErrorMessages;
import wind.pbcopinion.webspread.callback.CallbackManager;
import wind.pbcopinion.webspread.model.H5Response;
import wind.pbcopinion.webspread.model.H5ResponseBody;
import wind.pbcopinion.webspread.model.JsonGetUrlContent;
import wind.pbcopinion.webspread.model.PluginInfo;
import wind.pbcopinion.webspread.permission.PermissionHelper;
import wind.pbcopinion.webspread.plugin.PluginManager;
import wind.pbcopinion.webspread.share.PackageManagerUtil;
import wind.pbcopinion.webspread.share.ShareHelper;
import wind.pbcopinion.webspread.share.model.ShareEntity;

/**
 * 容器内的方法调用
 */
public final class NativeBridge extends BaseBridge {
    PluginInfo pluginInfo;
    Map<String, String> callbackMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Created with this bridge and registered on locationClient in the constructor, so location
     * results reach the bridge through it.
     */
    BDLocationListener locationListener = new LocationReceiver(this);

    public LocationClient locationClient = null;
    protected WebViewCallback listener;
    private ShareHelper shareHelper;
    /**
     * Receives the 13538 message queued by onRefresh and the 13537 message queued by
     * reloadResource.
     */
    final Handler handler = new BridgeMessageHandler(this);
    String callbackName = "";
    protected String pageUrl = null;

    /**
     * 在UI线程上执行带字符串参数的任务
     */
    static void postToUiThread(NativeBridge bridge, String actionType) {
        // The task only runs when the context is a BaseActivity; otherwise it is dropped without
        // notice.
        PluginOrExitTask task = new PluginOrExitTask(bridge, actionType);
        if (bridge.context instanceof BaseActivity) {
            ((BaseActivity) bridge.context).runOnUiThread(task);
        }
    }

    public NativeBridge(Context context) {
        // With no listener, every forwarded page and error callback below becomes a no-op.
        this(context, null);
    }

    public NativeBridge(Context context, WebViewCallback listener) {
        super(context);
        this.listener = listener;
        // The location client is built on the application context, not on the activity.
        locationClient = new LocationClient(this.context.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        // The options ask for an address and a location description, high-accuracy mode with GPS,
        // the bd09ll coordinate type and GPS-driven notifications, and they turn simulated GPS
        // positions off.
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // This cast throws ClassCastException for any context that is not a BaseActivity, so
        // construction fails for such contexts.
        shareHelper = new ShareHelper((BaseActivity) context);
    }

    /**
     * 获取网页的HTML信息
     */
    @Override
    public final void fetchUrlContent(final String requestJson, final String jsFunction) {
        super.fetchUrlContent(requestJson, jsFunction);
        // When offline, the page is answered at once with code "error", body code -9999 and the
        // matching description from ErrorMessages, and no HTTP request is made.
        if (!NetworkUtil.isNetworkAvailable()) {
            H5Response response = new H5Response();
            response.code = "error";
            response.body = new H5ResponseBody(-9999);
            response.description = ErrorMessages.getErrorMessage(-9999);
            callJsWithTwoArgs(JSON.toJSONString(response), "", jsFunction);
            return;
        }

        // requestJson must parse to a JsonGetUrlContent; its url becomes the GET target, and the
        // whole object is handed to the callback.
        JsonGetUrlContent content = JsonUtil.fromJson(requestJson, JsonGetUrlContent.class);
        // A new client is built for each call with a 10 second connect timeout; other timeouts
        // keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder().url(content.url);//url为空时会报错
        builder.method("GET", null);
        // A fixed desktop Chrome User-Agent is sent instead of the WebView's own.
        builder.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.99 Safari/537.36");
        Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns immediately, and the response arrives later on an OkHttp worker thread
        // through ContentFetchCallback.
        call.enqueue(new ContentFetchCallback(this, jsFunction, content));
    }

    @Override
    public final void openWebView(String url, String config) {
        // The url and config strings are passed unchanged as extras to WebViewActivity.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("config", config);
        context.startActivity(intent);
    }

    @Override
    public final void openUrl(String url, boolean useSystemBrowser) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // With useSystemBrowser the stock Android browser is targeted first; otherwise the user
        // always picks an app from a chooser.
        if (useSystemBrowser) {
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                // Without the stock browser the device's own browser takes the link.
                intent.setComponent(null);
            }
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, "请选择打开方式"));
        }

    }

    @Override
    public final void finishActivity() {
        // Finishing is skipped when the activity is already finishing, so repeated calls from the
        // page do not finish it twice.
        super.finishActivity();
        if (context != null) {
            BaseActivity activity = (BaseActivity) context;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public final void handleDownload(final DownloadInfo downloadInfo) {
        AttachmentManager.getInstance(context).download(downloadInfo);
    }

    /**
     * Posts to the UI thread so it can be called from worker threads; when context is not a
     * BaseActivity, nothing is sent to the page.
     */
    public final void callJsWithArg(final String arg, final String jsFunction) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.runOnUiThread(new JsCallWithArg(this, jsFunction, arg));
        }
    }

    /**
     * Two-argument form; fetchUrlContent's offline reply uses it with an empty second argument.
     */
    public final void callJsWithTwoArgs(final String arg1, final String arg2, final String jsFunction) {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.runOnUiThread(new JsCallWithTwoArgs(this, jsFunction, arg1, arg2));
        }
    }

    @Override
    public final void showDialog(String phoneNumber, String message) {
        super.showDialog(phoneNumber, message);
        // An empty phone number does nothing. With a message, the user must confirm in a dialog
        // before ConfirmOpenListener acts on the number; without one, the number is dialed
        // straight away.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (!TextUtils.isEmpty(message)) {
                new AlertDialog.Builder(context).setTitle("提示：").setMessage(message)
                        .setPositiveButton("确定", new ConfirmOpenListener(this, phoneNumber))
                        .setNegativeButton("取消", null).show();
            } else {
                AttachmentManager.dialPhone(phoneNumber, context);
            }
        }
    }

    @Override
    public final String getAppVersion() {
        // Reads the version from the application's app info on every call; nothing is cached here.
        return BaseApplication.getInstance().getAppInfo().getVersion();
    }

    @Override
    public final void requestLocation(String jsFunction) {
        // Both coarse and fine location are requested; LocationPermissionHandler receives
        // jsFunction to reply to the page, and the permission_location string is passed as the
        // message.
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionHelper.requestPermissions(context, permissions,
                new LocationPermissionHandler(this, jsFunction),
                context.getString(R.string.permission_location));
    }

    @Override
    public final void onRefresh() {
        super.onRefresh();
        // The refresh is queued through the handler rather than done inline, so it runs later on
        // the handler's looper.
        Message msg = handler.obtainMessage();
        msg.what = 13538;
        handler.sendMessage(msg);
    }

    @Override
    public final void onPageLoaded(WebView view, String url, boolean isReload) {
        super.onPageLoaded(view, url, isReload);
        if (url != null && url.startsWith("file://")) {
            pageUrl = url.substring("file://".length());
        }
        if (listener != null) {
            listener.onPageLoaded(view, url, isReload);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public final void onReceivedRequestError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (listener != null) {
            listener.onReceivedRequestError(view, request, error);
        }
    }

    @Override
    public final void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (listener != null) {
            listener.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public final void onReloadPage() {
        if (listener != null) {
            listener.onReloadPage();
        }
    }

    @Override
    public final void updatePlugin(String message) {
        super.updatePlugin(message);
        PluginManager.getInstance().checkUpdate(context, true);
    }

    @Override
    public final void reloadResource(String actionType) {
        super.reloadResource(actionType);
        // actionType travels as msg.obj, so the handler receives the exact string the page sent.
        Message msg = handler.obtainMessage();
        msg.what = 13537;
        msg.obj = actionType;
        handler.sendMessage(msg);
    }

    @Override
    public final void shareToWeChat(ShareEntity entity) {
        super.shareToWeChat(entity);
        // Connectivity is checked before WeChat is looked up; either failure only shows a toast,
        // and the page gets no reply.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show("当前暂无网络", Toast.LENGTH_LONG);
            return;
        }
        if (PackageManagerUtil.isInstalled(context, "com.tencent.mm")) {
            shareHelper.wxShareNewEdition(entity);
        } else {
            ToastUtil.show("请先下载微信", Toast.LENGTH_LONG);
        }

    }

    @Override
    public final void onPrepare() {
        super.onPrepare();
    }

    @Override
    public final void loginWithWeChat(String jsFunction) {
        super.loginWithWeChat(jsFunction);
        // A missing WeChat app is checked before connectivity. Both failures show a toast and
        // reply to the page with code "error" and body code -2, so the page receives the same
        // payload in either case.
        if (!PackageManagerUtil.isInstalled(context, "com.tencent.mm")) {
            ToastUtil.show("请先下载微信", Toast.LENGTH_LONG);

            H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
            builder.setCode("error");
            builder.setBody(new H5ResponseBody(-2));
            callJsWithArg(builder.toJson(), jsFunction);
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.show("当前暂无网络", Toast.LENGTH_LONG);

            H5Responses.ResponseBuilder builder = new H5Responses.ResponseBuilder();
            builder.setCode("error");
            builder.setBody(new H5ResponseBody(-2));
            callJsWithArg(builder.toJson(), jsFunction);
            return;
        }

        // The application's shared WeChat API is preferred; a fallback created here is registered
        // but not stored, so each such call builds a new one.
        IWXAPI api = BaseApplication.getInstance().getWxApi();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
        // The login handler is registered under the "SHARE" key before the request is sent, so it
        // is in place when WeChat's answer comes back.
        CallbackManager.getInstance().register("SHARE", new WxLoginHandler(this, jsFunction));
        SendAuth.Req req = new SendAuth.Req();
        // The request asks for the snsapi_userinfo scope and carries a fixed state string.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_pbcopinion_login";
        api.sendReq(req);
    }

    @Override
    public final boolean isWeChatInstalled() {
        // Uses the same package check as shareToWeChat and loginWithWeChat.
        return PackageManagerUtil.isInstalled(context, "com.tencent.mm");
    }

    @Override
    public final void fetchAppInfo(String featureList, String jsFunction) {
        super.fetchAppInfo(featureList, jsFunction);
        // App info is gathered on the shared TaskExecutor's executor, off the caller's thread.
        TaskExecutor.getInstance().getExecutor().execute(new AppInfoTask(this, featureList, jsFunction));
    }
}
