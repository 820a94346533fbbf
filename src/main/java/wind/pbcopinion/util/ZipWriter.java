/*
 * Streams each source file through an 8 KB buffer into its own entry. The entry is named by the
 * file's name alone, so two sources with the same name make putNextEntry throw a ZipException.
 */
package wind.pbcopinion.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files into a zip, each as one entry under its own name.
 */
public final class ZipWriter {

    public static void zip(List<File> sources, File zipFile) throws IOException {
        // Creates zipFile or overwrites it.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            for (File source : sources) {
                zos.putNextEntry(new ZipEntry(source.getName()));
                InputStream is = new FileInputStream(source);
                try {
                    int count;
                    while ((count = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, count);
                    }
                } finally {
                    // Closed in finally, so a read failure still releases the source before the
                    // exception propagates.
                    is.close();
                }
                zos.closeEntry();
            }
        } finally {
            // Also closes the underlying FileOutputStream, including when an exception occurs.
            zos.close();
        }
    }
}
