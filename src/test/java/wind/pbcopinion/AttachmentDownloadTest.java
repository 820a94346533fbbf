/*
 * Downloads go through the main screen's web view, against a local server that answers every path
 * with 2048 bytes. A path containing "broken" gets status 500 instead. Files land in external
 * storage under wind/attechment, named by the URL's hashCode plus an extension, and a ".tem" file
 * holds the partial copy. The request counter shows that a finished file is reused rather than
 * fetched again, and how many tries a failing download makes. Off Wi-Fi the user is asked first;
 * on Wi-Fi the download starts at once.
 */
package wind.pbcopinion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import wind.pbcopinion.webspread.PDFViewActivity;
import wind.pbcopinion.webspread.WebViewActivity;
import wind.pbcopinion.webspread.view.PresenterWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AttachmentDownloadTest extends AppTestCase {
    /**
     * These 2048 bytes are what the asking dialog reports as 2KB.
     */
    private final byte[] served = new byte[2048];
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServerAndMainScreen() throws Exception {
        Arrays.fill(served, (byte) 7);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The content length is served.length even for the 500 answer, so the failing case
            // still sends a full body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("broken") ? 500 : 200, served.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served);
            }
        });
        server.start();
        main = Robolectric.buildActivity(PbcMainActivity.class).setup().get();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private void startDownload(String url, String mime) {
        ((PresenterWebView) main.findViewById(R.id.comm_web)).onDownloadStart(url, "ua", "", mime, served.length);
    }

    private static File target(String url, String ext) {
        // For example, "…/files/report.doc" maps to its hashCode followed by ".doc" in that
        // folder.
        return new File(Environment.getExternalStorageDirectory(), "wind/attechment/" + url.hashCode() + "." + ext);
    }

    private void onWifi() {
        // The first test skips this call, so it runs without Wi-Fi and gets the asking dialog.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void offWifiAsksWithSizeThenDownloadsAndOpensWordOrSaysNoApp() throws Exception {
        String url = url("report.doc");
        final File file = target(url, "doc");
        startDownload(url, "application/msword");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("下载提醒", shadowOf(ask).getTitle().toString());
        // 2048 bytes is shown as 2KB.
        assertTrue(shadowOf(ask).getMessage().toString().contains("2KB"));

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // No viewer is registered yet, so the download should end in a dialog saying no app can
        // open the Word file.
        waitUntil(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("WORD"));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // The partial ".tem" file must be gone once the download finishes.
        assertFalse(new File(file.getPath() + ".tem").exists());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("100%", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
        // No viewer activity is started, because none exists yet.
        assertNull(shadowOf(main).getNextStartedActivity());

        ComponentName viewer = new ComponentName("com.example.office", "com.example.office.ViewActivity");
        // This registers an activity that accepts file URIs of the Word MIME type, so the second
        // attempt finds a viewer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("application/msword");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        // The file already exists, so the viewer opens right away without a new request; the count
        // stays at 1 and no waiting is needed.
        startDownload(url, "application/msword");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals(1, requests.get());
    }

    @Test
    public void onWifiPdfDownloadsWithoutAskingAndOpensPdfScreen() throws Exception {
        onWifi();
        String url = url("guide.pdf");
        startDownload(url, "application/pdf");
        // On Wi-Fi no asking dialog appears, so the test only waits for the PDF screen to start.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF screen receives the saved file's path in the "pdf_path" extra.
        assertEquals(target(url, "pdf").getPath(), pdf.getStringExtra("pdf_path"));
        assertArrayEquals(served, Files.readAllBytes(target(url, "pdf").toPath()));


        // A later screen's download shows its own loading, not the closed first screen's.
        Dialog mainLoading = ShadowDialog.getLatestDialog();
        main.finish();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", "http://example.com/page")).setup().get();
        // webView is the field inherited from BaseWebActivity.
        web.webView.onDownloadStart(url("notes.pdf"), "ua", "", "application/pdf", served.length);
        // Both conditions must hold: a dialog other than the first screen's is shown, and the PDF
        // screen is started from the new activity.
        waitUntil(() -> ShadowDialog.getLatestDialog() != mainLoading && shadowOf(web).peekNextStartedActivity() != null);
        assertEquals("100%", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Under Robolectric PdfRenderer opens no file (its libcore calls FileDescriptor.getOwnerId$, which
        // the JVM lacks): the screen is tried on a file that can't be opened.
        pdf.putExtra("pdf_path", target(url, "pdf").getPath() + ".gone");
        PDFViewActivity screen = Robolectric.buildActivity(PDFViewActivity.class, pdf).setup().get();
        assertEquals("无法打开此PDF文件", ((TextView) screen.findViewById(R.id.pdf_message)).getText().toString());
    }

    @Test
    public void serverFailingEveryTryLeavesNoFileHidesLoadingAndSaysSo() throws Exception {
        onWifi();
        // A free port is bound and closed at once, leaving a port with nothing listening.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // The first URL fails at connection and never reaches the server; the second gets status
        // 500.
        for (String lost : new String[]{"http://127.0.0.1:" + port + "/files/lost.pdf", url("broken.pdf")}) {
            final File file = target(lost, "pdf");
            // The toast is reset so the check below only sees this round's toast.
            ShadowToast.reset();
            startDownload(lost, "application/pdf");
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof ProgressDialog && loading.isShowing());

            // The test waits until the loading dialog closes and the partial file is removed,
            // because failure handling runs in the background.
            waitUntil(() -> !loading.isShowing() && !new File(file.getPath() + ".tem").exists());
            assertFalse(file.exists());
            waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The refused port adds no requests, so all 3 come from the broken URL, which shows it was
        // tried three times.
        assertEquals(3, requests.get());
        // A failed download opens no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
