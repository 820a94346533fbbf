/*
 * Exercises the web page's file chooser through the choice screen, the album picker and the
 * camera. A fake media provider stands in for the system media store: it serves three images and
 * answers the scan call with a fixed content URI. Each test opens the chooser, lets a child
 * activity finish, and hands that child's result back to the main screen with answer. The main
 * screen then delivers the chosen URIs, or null, to the callback that fills answers.
 */
package wind.pbcopinion;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.photos.ImageSelectOptionsActivity;
import wind.pbcopinion.photos.ImageSelectorActivity;
import wind.pbcopinion.photos.adapter.ImageAdapter;
import wind.pbcopinion.photos.view.TitleSortView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoUploadTest extends AppTestCase {
    /**
     * Each value the chooser callback receives is appended here, null included, so tests can count
     * deliveries.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    /**
     * Fake provider registered under the media authority, replacing the media store for the
     * screens under test.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Argument of the last call, expected to be the file path the camera should write; it is
         * static because the app reaches the provider through the resolver rather than through
         * this object.
         */
        static String scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "_display_name", "date_added", "_id"});
            // Rows are returned only for the external images URI with ascending date_added
            // ordering, so any other query sees an empty cursor.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "date_added".equals(sortOrder)) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/old.jpg", "old.jpg", 100L, 1});
                cursor.addRow(new Object[]{"/sdcard/Pictures/Screenshots/shot.png", "shot.png", 200L, 2});
                cursor.addRow(new Object[]{"/sdcard/DCIM/Camera/new.jpg", "new.jpg", 300L, 3});
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is recorded and the returned bundle carries the content URI the camera
            // intent is expected to use as its output.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mainScreen() {
        // Reset so a value from an earlier test cannot satisfy the camera path check.
        MediaProvider.scanned = null;
        // Provider must exist before the main screen is built, since the selector queries it.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        main = Robolectric.buildActivity(PbcMainActivity.class).setup().get();
    }

    private ImageSelectOptionsActivity openChooser() {
        WebChromeClient chrome = shadowOf(main.webView).getWebChromeClient();
        // Passing answers::add as the callback lets every delivery be inspected; the chooser must
        // report that it took the request.
        assertTrue(chrome.onShowFileChooser(main.webView, answers::add, null));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The choice screen is started with request code 17254; the album and camera use 17252 and
        // 17253.
        assertEquals(17254, started.requestCode);
        return Robolectric.buildActivity(ImageSelectOptionsActivity.class, started.intent).setup().get();
    }

    private void answer(Activity child, Intent started) {
        assertTrue(child.isFinishing());
        // Feeds the finished child's result code and data back to the main screen as the result
        // for the given started intent.
        shadowOf(main).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Returns the laid-out view at an adapter position; it is only valid after the list has drawn
     * that row.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void albumListsNewestFirstByFolderAndAnswersTappedImage() throws Exception {
        ImageSelectOptionsActivity options = openChooser();
        options.findViewById(R.id.select_album).performClick();
        answer(options, options.getIntent());
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(17252, album.requestCode);

        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class, album.intent).setup().get();
        final RecyclerView grid = selector.findViewById(R.id.photo_grid);
        // Waiting for both the item count and the drawn child count ensures rows exist before they
        // are read or clicked.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        TitleSortView title = selector.findViewById(R.id.photo_title);
        assertEquals("所有照片", title.title);
        // Rows come in ascending date order, 100, 200, 300, yet the grid shows new.jpg first, then
        // shot.png, so the list is newest first.
        assertEquals("/sdcard/DCIM/Camera/new.jpg", ((ImageAdapter) grid.getAdapter()).getImages().get(0).getPath());
        assertEquals("/sdcard/Pictures/Screenshots/shot.png", ((ImageAdapter) grid.getAdapter()).getImages().get(1).getPath());

        title.performClick();
        final RecyclerView folders = selector.findViewById(R.id.photo_folders);
        waitUntil(() -> folders.getVisibility() == View.VISIBLE && folders.getChildCount() == 3);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) row(folders, i).findViewById(R.id.tv_folder_name)).getText()
                    + " " + ((TextView) row(folders, i).findViewById(R.id.tv_folder_size)).getText();
        }
        // The first folder row aggregates all three images; the others group by parent folder
        // name, Camera holding old.jpg and new.jpg and Screenshots holding shot.png.
        assertArrayEquals(new String[]{"所有照片 3张", "Camera 2张", "Screenshots 1张"}, shown);

        // Tapping the Camera row hides the folder list and narrows the grid to its two images.
        row(folders, 1).performClick();
        waitUntil(() -> folders.getVisibility() == View.GONE && grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        assertEquals("Camera", title.title);
        // Within Camera, newest first puts new.jpg at 0 and old.jpg at 1, so this tap selects
        // old.jpg.
        row(grid, 1).performClick();
        answer(selector, album.intent);
        assertEquals(1, answers.size());
        // The selected image is delivered as a file URI built from its path, in a one-element
        // array.
        assertArrayEquals(new Uri[]{Uri.parse("file:///sdcard/DCIM/Camera/old.jpg")}, answers.get(0));
    }

    @Test
    public void cameraCapturesIntoStoragePathAndAnswersThatFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageSelectOptionsActivity options = openChooser();
        options.findViewById(R.id.select_camera).performClick();
        answer(options, options.getIntent());

        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(17253, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/9"), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The scanned path must be the main screen's storage path plus a camera file name with a
        // 14-digit stamp.
        assertTrue(MediaProvider.scanned, MediaProvider.scanned.matches(main.storagePath + "wind_camera_\\d{14}\\.jpg"));

        // A successful camera result carries no data; the main screen answers with the file it
        // chose before starting the camera.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(MediaProvider.scanned))}, answers.get(0));
    }

    @Test
    public void cancelOrBackOnChoiceScreenAnswersNullAndChooserOpensAgain() throws Exception {
        ImageSelectOptionsActivity options = openChooser();
        options.findViewById(R.id.select_cancel).performClick();
        answer(options, options.getIntent());
        assertEquals(1, answers.size());
        // Cancel delivers null so the page's pending chooser request is closed.
        assertNull(answers.get(0));

        options = openChooser();
        options.onBackPressed();
        answer(options, options.getIntent());
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        // After back also answers null, nothing further is started, so a cancelled chooser can be
        // opened again from scratch.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
