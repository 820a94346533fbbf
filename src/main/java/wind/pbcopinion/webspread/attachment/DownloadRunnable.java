/*
 * Worker that carries out one attachment download for AttachmentManager, with at most three
 * attempts. Each attempt streams the body of an HTTP GET into "<path>.tem" and posts percentage
 * progress through the owner. When the body is complete it renames the file to the final path and
 * opens it. It shares the owner's downloading flag and tempPath, so clearing the flag on the UI
 * side ends the copy and deletes the partial file. After the third failure it hides progress,
 * deletes the temp file and, unless the flag was already cleared, posts message 1 for a network
 * error toast.
 */
package wind.pbcopinion.webspread.attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import wind.pbcopinion.base.UiHandler;
import wind.pbcopinion.util.FileUtils;
import wind.pbcopinion.util.net.HttpClientHolder;
import wind.pbcopinion.webspread.download.DownloadInfo;

final class DownloadRunnable implements Runnable {
    final AttachmentManager owner;
    final DownloadInfo info;

    DownloadRunnable(AttachmentManager owner, DownloadInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        String dir = AttachmentManager.downloadDir();
        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // Derived exactly as in AttachmentManager.download, so that method's existence check finds
        // the files written here.
        String[] nameAndExtStr = AttachmentManager.fileNameParts(info);
        String filename = FileUtils.sanitize(nameAndExtStr[0]);
        String ext = FileUtils.sanitize(nameAndExtStr[1]);
        String path = dir + filename + "." + ext;

        int attempt = 0;

        while (attempt < 3) {
            FileOutputStream fos = null;
            try {
                // Set before the file is opened, so deleteTempFile can remove a partial file from
                // any attempt.
                owner.tempPath = path + ".tem";

                // Removes what a previous failed attempt or run left at the temp path.
                FileUtils.deleteRecursively(new File(owner.tempPath));
                File file = new File(owner.tempPath);

                fos = new FileOutputStream(file);
                InputStream instream;
                HttpClient httpClient = HttpClientHolder.getClient();
                // Braces are percent-encoded because HttpGet parses the string as a java.net.URI,
                // which rejects raw "{" and "}".
                String realUrl = info.url.replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
                HttpGet request = new HttpGet(realUrl);

                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();

                // An absent entity or any status other than 200 aborts the request and throws, so
                // the catch handles it like any other failed attempt.
                if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    long length = entity.getContentLength();
                    int current = 0;

                    instream = entity.getContent();
                    int count;
                    byte[] buffer = new byte[8192];

                    while ((count = instream.read(buffer)) != -1) {
                        // A cleared flag means the UI side cancelled or hid progress; the partial
                        // file is removed and no retry follows.
                        if (!owner.downloading) {
                            fos.close();
                            instream.close();
                            FileUtils.deleteRecursively(file);
                            return;
                        }

                        fos.write(buffer, 0, count);
                        current += count;
                        // getContentLength returns a negative value when the server sends no
                        // length, and then no progress is posted. For example, 4096 of 16384 bytes
                        // gives 4096*100/16384 = 25; the 100L keeps the product in long.
                        if (length > 0) {
                            owner.progress = (int) (current * 100L / length);
                            owner.reportProgress(owner.progress);
                        }
                        Thread.sleep(1);
                    }

                    instream.close();

                    // tempPath is cleared before the rename, so a later deleteTempFile cannot
                    // delete the finished file.
                    String oldPath = owner.tempPath;
                    owner.tempPath = null;

                    FileUtils.rename(oldPath, path);
                    owner.openFile(path);
                } else {
                    request.abort();
                    throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
                }

                fos.close();
                owner.downloading = false;
                // After a completed download tempPath was cleared above, so this returns and makes
                // no further attempts.
                if (null == owner.tempPath) {
                    return;
                }
            } catch (Exception e) {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException closeError) {
                }
                // Attempt index 2 is the third try; earlier failures simply fall through to the
                // next attempt.
                if (attempt >= 2) {
                    // Read before hideProgress clears the flag, so the error toast appears only if
                    // the download had not already been stopped.
                    boolean wasDownloading = owner.downloading;
                    owner.hideProgress();
                    owner.deleteTempFile();
                    if (wasDownloading) {
                        UiHandler.attach(owner).sendEmptyMessage(1);
                    }
                    e.printStackTrace();
                }
            }

            try {
                Thread.sleep(1);
            } catch (Exception ex) {
            }

            attempt++;
        }
    }
}
