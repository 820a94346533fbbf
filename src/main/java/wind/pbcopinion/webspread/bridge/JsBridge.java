/*
 * Object exposed to the WebView's JavaScript: each @JavascriptInterface method can be called from
 * page script, and most of them forward to the BaseBridge set through setWebDelegate. Until a
 * delegate is set, the forwarding methods that check for one do nothing, and getAppVersion returns
 * an empty string. Android runs these methods on a WebView background thread rather than the UI
 * thread, so the delegate must move any UI work over. h5Share is public but not exposed to script;
 * wxshare reaches it with the WeChat platform.
 */
package wind.pbcopinion.webspread.bridge;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import wind.pbcopinion.identity.UuidManager;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.share.model.ShareEntity;

/*
 * 作用:与a标签，js 直接交互的类
 * 其中所有@JavascriptInterface 修饰的方法，是JS可以直接调用的
 * 
 * JsBridge = JavaScript Bridge
 */
public final class JsBridge {

	/**
	 * Receives the forwarded calls; it may be null until setWebDelegate runs.
	 */
	private BaseBridge webDelegate;

	public final void setWebDelegate(BaseBridge webDelegate) {
		this.webDelegate = webDelegate;
	}

	@JavascriptInterface
	public final String getsessionid() {
		return "";
	}

	@JavascriptInterface
	public final void register(String phone, String passwd, String code, String inviter) {
	}

	@JavascriptInterface
	public final void login(String phone, String passwd, String code) {
	}

	@JavascriptInterface
	public final void logout(final String success) {

	}

	@JavascriptInterface
	public final void modifyLoginPwd(String oldPass, String newPass, String code) {
	}

	@JavascriptInterface
	public final void resetLoginPwd(String account, String codetype, String newpasswd, String code) {
	}

	@JavascriptInterface
	public final void sendSms(int type, String phone, String code) {
	}

	@JavascriptInterface
	public final void anonymousLogin(String callback) {
	}

	@JavascriptInterface
	public final void getContentByUrl(String requestJson, String callbackId) {
		// H5在抓取网页内容时调用
		if (webDelegate != null) {
			webDelegate.fetchUrlContent(requestJson, callbackId);
		}
	}

	@JavascriptInterface
	public final void openUrlWithBrowser(String url) {
		// 调用系统浏览器打开网页
		openUrlWithBrowser(url, false);
	}

	@JavascriptInterface
	public final void openUrlWithBrowser(String url, boolean useSystemBrowser) {
		// 调用系统浏览器打开网页
		if (webDelegate != null) {
			webDelegate.openUrl(url, useSystemBrowser);
		}
	}

	@JavascriptInterface
	public final void openWebView(String url) {
		if (webDelegate != null) {
			// A script that passes only a URL sends a null config to the delegate.
			webDelegate.openWebView(url, null);
		}
	}

	@JavascriptInterface
	public final void openWebView(String url, String config) {
		if (webDelegate != null) {
			webDelegate.openWebView(url, config);
		}
	}

	@JavascriptInterface
	public final void closeWebView() {
		// 关闭Activity
		if (webDelegate != null) {
			webDelegate.finishActivity();
		}
	}

	@JavascriptInterface
	public final void openUpdatePage() {
	}

	@JavascriptInterface
	public final void useraction(String action) {

	}

	@JavascriptInterface
	public final void useraction(String action, String content) {

	}

	@JavascriptInterface
	public final void tel(String number, String text) {
		// 拨打电话
		if (webDelegate != null) {
			webDelegate.showDialog(number, text);
		}
	}

	@JavascriptInterface
	public final String getAppVersion() {
		// 获取APP 版本
		return webDelegate != null ? webDelegate.getAppVersion() : "";
	}

	@JavascriptInterface
	public final void startLocation(String callbackId) {
		if (webDelegate != null) {
			webDelegate.requestLocation(callbackId);
		}
	}

	@JavascriptInterface
	public final void setStatusBarColor(String color, boolean dark) {
	}

	@JavascriptInterface
	public final void attention(String uid) {
	}

	@JavascriptInterface
	public final void reloadPage() {
		if (webDelegate != null) {
			webDelegate.onReloadPage();
		}
	}

	@JavascriptInterface
	public final void updatePlugin(String msg) {
		if (webDelegate != null) {
			webDelegate.updatePlugin(msg);
		}
	}

	@JavascriptInterface
	public final void reloadResource(String actionType) {
		if (webDelegate != null) {
			webDelegate.reloadResource(actionType);
		}
	}

	@JavascriptInterface
	public final void onVuePrepared() {
		// web端加载成功后，调用
		if (webDelegate != null) {
			webDelegate.onRefresh();
		}
	}

	@JavascriptInterface
	public final void wxshare(String message, String callback) {
		// 微信分享
		h5Share(ShareEntity.PLATFORM_WX, message, callback);
	}

	@JavascriptInterface
	public final void clearCache() {
		// 清除缓存
		if (webDelegate != null) {
			webDelegate.onPrepare();
		}
	}

	@JavascriptInterface
	public final String getuuid() {
		// 获取微信登陆唯一ID
		UuidManager.getInstance();
		// getInstance is called first only for its side effect; the UUID itself comes from the
		// static getUuid.
		return UuidManager.getUuid();
	}

	@JavascriptInterface
	public final void wxlogin(String callbackId) {
		// 微信登陆
		if (webDelegate != null) {
			webDelegate.loginWithWeChat(callbackId);
		}
	}

	@JavascriptInterface
	public final boolean isWxSupported() {
		// 是否安装了微信
		return webDelegate.isWeChatInstalled();
	}

	@JavascriptInterface
	public final void getAppInfo(String featureList, String callbackId) {
		// 获取app信息
		webDelegate.fetchAppInfo(featureList, callbackId);
	}

	public final void h5Share(@ShareEntity.Platform int platform, String message, String callback) {
		if (!TextUtils.isEmpty(message)) {
			// An empty message or a null parse result is dropped, and no reply is sent.
			ShareEntity entity = JsonUtil.fromJson(message, ShareEntity.class);
			if (entity != null) {
				// The platform given by the caller replaces whatever the JSON carried.
				entity.platform = platform;
				if (webDelegate != null) {
					// Only PLATFORM_WX is dispatched; any other platform value is parsed and then
					// dropped.
					switch (platform) {
						case ShareEntity.PLATFORM_WX:
							webDelegate.shareToWeChat(entity);
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
