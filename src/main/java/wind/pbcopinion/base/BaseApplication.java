/*
 * Runs once at process start, before any activity. It keeps itself and the application context in
 * static fields that BaseActivity, AppConfig and the utilities read. It also copies the display
 * density and pixel size into ScreenMetrics, initialises the image loader singleton with default
 * settings and registers the WeChat API. Because BaseActivity adds and removes itself in
 * activities, finishAllActivities reaches the screens that are still open.
 */
package wind.pbcopinion.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.config.AppConfig;
import wind.pbcopinion.screen.ScreenMetrics;

/**
 * The manifest's application: the app context, the screen size, the image loader, the WeChat
 * API and the list of open BaseActivity screens.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    public static Context appContext;
    /**
     * Package-private so that BaseActivity can add and remove entries; each screen stays
     * referenced here until its onDestroy.
     */
    final List<Activity> activities = new ArrayList<>();
    private IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenMetrics.density = metrics.density;
        ScreenMetrics.width = metrics.widthPixels;
        ScreenMetrics.height = metrics.heightPixels;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public final AppConfig getAppInfo() {
        return AppConfig.getInstance();
    }

    public final IWXAPI getWxApi() {
        return wxApi;
    }

    public final void finishAllActivities() {
        // Loops over a copy, so any removal from activities while screens finish cannot disturb
        // the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
