/*
 * File helpers for packaging crash logs, writing bytes and bitmaps to external storage, naming and
 * renaming files, and turning Uris into paths. zipCrashLog builds the crash.zip path from the
 * external storage root, plus the AppConfig channel when AppConfig has an instance. It zips the
 * log with ZipWriter. On success with storage mounted, it deletes the matching crash directory
 * through deleteRecursively. bitmapToPng produces bytes that writeBytes can save under a
 * sub-folder of external storage, and the remaining methods stand alone.
 */
package wind.pbcopinion.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.config.AppConfig;

/**
 * 文件操作类。
 */
public final class FileUtils {
    /**
     * Deletes every file below the given path but leaves the directories themselves in place; a
     * path that does not exist does nothing.
     */
    public static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        } else {
            file.delete();
        }
    }

    /**
     * Returns the zip path on success, and null when log is null or absent or when creating or
     * zipping throws IOException or OutOfMemoryError.
     */
    public static String zipCrashLog(File log) {
        String crashZipFilePath = null;

        if (log == null || !log.exists()) {
            return null;
        }

        // Default used when AppConfig.getInstance() is null; with channel "abc" the path becomes
        // <root>/wind/abc/crash.zip instead.
        crashZipFilePath = Environment.getExternalStorageDirectory() + "/wind/wind.android/crash.zip";

        if (AppConfig.getInstance() != null) {
            crashZipFilePath = Environment.getExternalStorageDirectory() + "/wind/" + AppConfig.getInstance().getChannel()
                    + "/crash.zip";
        }

        File zipfile = new File(crashZipFilePath);
        // An old archive is removed first, so createNewFile starts from an empty file.
        if (zipfile.exists()) {
            zipfile.delete();
        }

        try {
            zipfile.createNewFile();
            List<File> fileSources = new ArrayList<File>();
            fileSources.add(log);
            ZipWriter.zip(fileSources, zipfile);
        } catch (IOException e) {
            crashZipFilePath = null;
        } catch (OutOfMemoryError e) {
            crashZipFilePath = null;
        }

        // The raw crash directory is cleared only after a successful zip, so a failed zip keeps
        // the logs.
        if (crashZipFilePath != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Built the same way as the zip path, so both sit under the same channel folder.
                String crashDirPath = Environment.getExternalStorageDirectory() + "/wind/wind.android/crash/";
                if (AppConfig.getInstance() != null) {
                    crashDirPath = Environment.getExternalStorageDirectory() + "/wind/" + AppConfig.getInstance().getChannel()
                            + "/crash/";
                }
                deleteRecursively(new File(crashDirPath));
            }
        }

        return crashZipFilePath;
    }
    
    /**
     * 将一个byte数组写入文件
     */
    public static boolean writeBytes(byte[] data, String subFolder, String fileName) {
        boolean success = false;

        String dirName = "";
        // Returns true only when the whole array was written; errors are printed, not thrown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // With subFolder "wind/img" and fileName "a.png" the file is <root>/wind/img/a.png.
            dirName = Environment.getExternalStorageDirectory() + File.separator + subFolder + File.separator;
        }
        File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dirName + fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }
    
    /**
     * 将一个位图转换成PNG格式
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bitmap.recycle();
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Replaces the characters a file name may not hold with "_".
     */
    public static String sanitize(String name) {
        // Backslash, slash, colon, *, ?, quote, <, >, | and whitespace all become "_", so "a/b:c
        // d" gives "a_b_c_d"; null gives "".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String path) {
        // A null path gives ""; "x.tar.gz" gives "gz".
        int index = path == null ? -1 : path.lastIndexOf('.');
        return index < 0 ? "" : path.substring(index + 1);
    }

    /**
     * Any existing target is deleted first, and the result is renameTo's, so on false the old
     * target is already gone.
     */
    public static boolean rename(String from, String to) {
        File target = new File(to);
        if (target.exists()) {
            target.delete();
        }
        return new File(from).renameTo(target);
    }

    /**
     * The file path of a file:// Uri, or the _data column of a content:// Uri; null otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the DATA column of the first row is read; the cursor is closed in finally even
            // when returning from inside the try.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
