/*
 * Reads every image row from the external media store and turns each row into an Image. It orders
 * the images newest first and hands the grouped folders to the listener.
 */
package wind.pbcopinion.photos.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;

final class ImageQueryTask implements Runnable
{
    final FolderScanner.OnFoldersLoadedListener listener;
    final Context context;

    ImageQueryTask(Context context, FolderScanner.OnFoldersLoadedListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public final void run()
    {
        // Rows come sorted by DATE_ADDED ascending; the reverse below makes the list newest first.
        Cursor cursor = this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED);
        ArrayList<Image> images = new ArrayList<>();
        // A null cursor leaves the list empty, and the listener still gets an all-photos folder
        // with no images.
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                images.add(new Image(path, dateAdded, name));
            }
            cursor.close();
        }
        Collections.reverse(images);
        // Runs on the thread started by FolderScanner.loadFolders, so a listener that updates
        // views must post its work to the main thread.
        listener.onFoldersLoaded(FolderScanner.groupByFolder(images));
    }
}
