/*
 * Walks the app from its launcher screen to the last screen it opens, acting for the user at each
 * step. start() builds each activity from the intent the previous one started, grants any
 * permissions it asked for and replays a granted result, then hands the screen to settle(), which
 * pumps the main looper until a new screen is started or the screen goes quiet. show() reports the
 * settled screen using collectTexts() and webView() to search the view tree. A guide pager with no
 * onward screen is paged to its end and its jump button pressed. The service host runs for the
 * whole walk and is stopped in the finally block.
 */
package wind.pbcopinion.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import servicehost.ServiceHost;
import wind.pbcopinion.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the phone's part of starting the app. It starts the server replacement,
 * launches the manifest's launcher activity, allows what the app asks, follows each screen the app
 * opens and prints its class, visible texts and loaded web page, with a screenshot under
 * target/screens/. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Started before any activity, so requests the screens make while being set up can reach
        // it.
        ServiceHost host = ServiceHost.start(new File("src/main/assets/dist.zip"), "false");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // null when the manifest has no launcher activity, in which case the loop never runs.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                // The class comes from the intent's component; settle() only returns intents that
                // have one.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Only the last request is checked, so a screen that asks twice has just its final
                // request granted.
                String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                        : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                if (asked != null) {
                    System.out.println("user allows " + String.join(", ", asked));
                    shadowOf(app).grantPermissions(asked);
                    // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every asked
                    // permission is reported granted.
                    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                            asked, new int[asked.length]);
                }
                intent = settle(activity);
                show(activity);
                ViewPager guide = activity.findViewById(R.id.pbc_main_pager);
                // A guide pager waits for the user, so settle() returns null there; paging to
                // count - 1, for example page 4 of 5, reaches the jump button.
                if (intent == null && guide != null) {
                    guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                    shadowOf(Looper.getMainLooper()).idle();
                    View jump = activity.findViewById(R.id.jump_page);
                    System.out.println("user swipes to the last page and taps " + ((TextView) jump).getText());
                    jump.performClick();
                    intent = settle(activity);
                }
            }
        } finally {
            host.stop();
        }
    }

    /** Lets the screen work for up to 10 s; the screen it opens, or null (system screens aside). */
    private static Intent settle(Activity activity) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents with no component, such as implicit ones for system screens, are passed over
            // and the wait continues.
            if (next != null && next.getComponent() != null) {
                return next;
            }
            WebView web = webView(activity.getWindow().getDecorView());
            if (i > 40 && (web == null || String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("file://"))) {
                return null;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        WebView web = webView(root);
        System.out.println("screen " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        if (web != null) {
            System.out.println("  web page: " + shadowOf(web).getLastLoadedUrl());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The decor view's laid-out size sets the image size, and the NATIVE graphics mode lets
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by simple class name, so a screen reached twice overwrites its earlier picture.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() skips texts in hidden views; EditText and Button count too, as TextView
        // subclasses, and texts are gathered in depth-first tree order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static WebView webView(View view) {
        // Returns the first WebView in depth-first order, or null when the tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
