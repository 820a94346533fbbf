/*
 * Extracts a ZIP archive stored in the app's assets into a directory on disk. unzipAsset reads the
 * asset through a ZipInputStream one entry at a time. Directory entries become folders, and file
 * entries are written through one shared 2 KB buffer. Any exception is printed and swallowed, so
 * the caller gets no sign of failure and may be left with a partly extracted tree.
 */
package wind.pbcopinion.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压assets中的ZIP包。
 */
public final class AssetUnzipper {
    private AssetUnzipper() {}
    
    /**
     * Created lazily on the first getInstance call; unzipAsset is static, so extracting never
     * needs this instance.
     */
    private static AssetUnzipper instance = null;
    
    public static AssetUnzipper getInstance(){
        if(instance == null)
            instance = new AssetUnzipper();
        return instance;
    }
    
    /**
     * 解压文件的方法
     */
    public static void unzipAsset(String assetZipPath, String destDirPath, Context context){  
        InputStream is = null;  
        ZipInputStream zis = null;  
        try {  
            String filename;  
            // A null path returns here; the finally block still runs and finds both streams null.
            if(assetZipPath == null || destDirPath == null)
                return;
            is = context.getAssets().open(assetZipPath);  
            zis = new ZipInputStream(is);  
            ZipEntry ze;  
            byte[] buffer = new byte[2048];  
            int count;  
            // getNextEntry moves the stream to the next entry's data, so the inner read loop reads
            // only the current entry until it returns -1.
            while ((ze = zis.getNextEntry()) != null) {  
                filename = ze.getName();  
                // 需要创建文件夹
                if (ze.isDirectory()) {  
                    // Entry names are joined onto destDirPath as given, so "a/b.txt" lands at
                    // destDirPath/a/b.txt.
                    File dir = new File(destDirPath + "/" + filename);  
                    if (!dir.exists())
                        dir.mkdirs();
                    continue;  
                }  
  
                File file = new File(destDirPath + "/" + filename);  
                // Parents are created here because a file entry can come before its directory
                // entry, or have none.
                if (!file.exists()) {  
                    file.getParentFile().mkdirs();  
                    file.createNewFile();  
                }  
                
                // FileOutputStream truncates an existing file, so running the extraction again
                // overwrites earlier content.
                FileOutputStream fos = new FileOutputStream(file);  
                try {
                    while ((count = zis.read(buffer)) != -1)  
                    {  
                        fos.write(buffer, 0, count);  
                    }  
                } finally {
                    fos.close();  
                }
            }  
  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally{  
            try {  
                if(zis != null) zis.close();  
                if(is != null)    is.close();  
            } catch (IOException e) {  
            }  
        }  
  
    }  
}
