/*
 * Downloads attachments named by URL into a fixed folder on external storage and opens them, and
 * also dials a phone number once call permission is granted. download() builds a local path from
 * the URL and MIME type through fileNameParts. If that file already exists it is opened at once;
 * otherwise off WiFi a dialog showing the size asks first, and on WiFi the download starts
 * straight away. startDownload sets the shared downloading flag, shows the activity's loading view
 * and hands a DownloadRunnable to the shared executor. The runnable writes to tempPath and reports
 * through UiHandler messages 1, 326 and 327, which handleUiMessage turns into a toast or loading
 * text.
 */
package wind.pbcopinion.webspread.attachment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.base.UiHandler;
import wind.pbcopinion.ui.UIAlertView;
import wind.pbcopinion.util.AttachmentOpener;
import wind.pbcopinion.util.FileTypeUtil;
import wind.pbcopinion.util.FileUtils;
import wind.pbcopinion.util.NumberFormatter;
import wind.pbcopinion.util.ToastUtil;
import wind.pbcopinion.util.net.NetworkUtil;
import wind.pbcopinion.webspread.PDFViewActivity;
import wind.pbcopinion.webspread.concurrent.TaskExecutor;
import wind.pbcopinion.webspread.download.DownloadInfo;
import wind.pbcopinion.webspread.permission.PermissionHelper;

public class AttachmentManager implements UiHandler.MessageCallback {
    private static AttachmentManager instance;
    /**
     * Filled only by the constructor, so it stays empty until getInstance has run once; several
     * MIME types share one extension, for example both Word types map to doc.
     */
    public static HashMap<String, String> mimeTypes = new HashMap<>();		//文件mime类型映射
    /**
     * Shared with DownloadRunnable, which checks it before writing each buffer; clearing it here
     * (hideProgress, deleteTempFile) makes a running copy close and delete its partial file.
     */
    boolean downloading;
    /**
     * Last percentage computed by DownloadRunnable.
     */
    int progress;
    /**
     * Path of the partial ".tem" file while a download runs; set back to null once it is renamed
     * or deleted, so deleteTempFile removes only an unfinished file.
     */
    String tempPath;
    /**
     * Kept so that calling download() again while this dialog is showing does not open a second
     * one.
     */
    private UIAlertView confirmDialog;
    private Context context;

    private AttachmentManager(Context context) {
        mimeTypes.put("application/msword", "doc");
        mimeTypes.put("text/html", "html");
        mimeTypes.put("image/jpe", "jpg");
        mimeTypes.put("image/jpeg", "jpg");
        mimeTypes.put("image/jpg", "jpg");
        mimeTypes.put("application/x-javascript", "js");
        mimeTypes.put("audio/mpeg", "mp3");
        mimeTypes.put("application/vnd.ms-powerpoint", "ppt");
        mimeTypes.put("audio/x-wav", "wav");
        mimeTypes.put("application/vnd.ms-excel", "xls");
        mimeTypes.put("application/zip", "zip");
        mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "doc");
        mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppt");
        mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xls");

        this.context = context;
    }

    /**
     * Creates the single instance under a lock, checked twice; every call then swaps in the
     * caller's context, so dialogs, toasts and activity starts use whichever context was passed
     * last.
     */
    public static AttachmentManager getInstance(Context context) {
        if (null == instance) {
            synchronized (AttachmentManager.class) {
                if (null == instance) {
                    instance = new AttachmentManager(context);
                }
            }
        }
        instance.context = context;

        return instance;
    }

    /**
     * Asks for CALL_PHONE through PermissionHelper with the given rationale text;
     * DownloadPermissionCallback places the call only when the permission is granted.
     */
    public static void dialPhone(String phoneNumber, Context context) {
        PermissionHelper.requestPermission(context, Manifest.permission.CALL_PHONE,
                new DownloadPermissionCallback(phoneNumber, context),
                context.getString(R.string.permission_rationale_call));
    }

    /**
     * Builds the same path DownloadRunnable writes to (folder, sanitized name, ".", sanitized
     * extension), so the existence check below finds a file from an earlier finished download.
     */
    public final void download(DownloadInfo info) {
        String dir = downloadDir();
        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        String[] nameAndExtStr = fileNameParts(info);
        String filename = FileUtils.sanitize(nameAndExtStr[0]);
        String ext = FileUtils.sanitize(nameAndExtStr[1]);
        String path = dir + filename + "." + ext;

        File fileExisted = new File(path);

        // A file at the final path counts as complete, because the runner writes to "<path>.tem"
        // and renames only after the whole body is read.
        if (fileExisted.exists()) {
            openFile(path);
        } else {
            // 不是WiFi时先弹框确认下载
            if (NetworkUtil.TYPE_WIFI != NetworkUtil.getNetworkType(context)) {
                if (null == confirmDialog || !confirmDialog.isShowing()) {
                    confirmDialog = new UIAlertView(context, "", "", null);
                    confirmDialog.setTitle(context.getResources().getString(R.string.download_remind));

                    // For example, a size of 1536 gives 1536/1024 = 1.5, formatted as "1.5KB" by
                    // NumberFormatter; a negative size keeps "1B", and 1024^4 bytes or more are
                    // shown as the raw byte count with no unit.
                    String sizeStr = "1B";
                    if (info.size >= 0) {
                        if (info.size < 1024) {
                            sizeStr = info.size + "B";
                        } else if (info.size < (1024 * 1024)) {
                            sizeStr = NumberFormatter.format((info.size * 1.0) / (1024)) + "KB";
                        } else if (info.size < (1024 * 1024 * 1024)) {
                            sizeStr = NumberFormatter.format((info.size * 1.0) / (1024 * 1024)) + "M";
                        } else if (info.size < (1024L * 1024 * 1024 * 1024)) {
                            sizeStr = NumberFormatter.format((info.size * 1.0) / (1024 * 1024 * 1024)) + "G";
                        } else {
                            sizeStr = String.valueOf(info.size);
                        }
                    }
                    confirmDialog.setMessage(context.getResources().getString(R.string.download_size, sizeStr));

                    confirmDialog.setCancel(false);
                    // Confirm starts the download directly through DownloadConfirmListener; the
                    // cancel listener does nothing.
                    confirmDialog.setLeftButton(context.getResources().getString(R.string.sure), new DownloadConfirmListener(this, info));
                    confirmDialog.setRightButton(context.getResources().getString(R.string.cancel), new DownloadCancelListener(this));
                    confirmDialog.show();
                }

            } else {
                startDownload(info);
            }
        }
    }

    /**
     * The flag must be set before the runnable starts, or its read loop would see false and stop
     * at once. The context is cast to BaseActivity, so a context of any other type throws
     * ClassCastException here. reportProgress(0) makes the loading text show 0% before the first
     * bytes arrive.
     */
    final void startDownload(DownloadInfo info) {
        downloading = true;

        BaseActivity activity = (BaseActivity) context;
        if (activity != null && !activity.isFinishing()) {
            activity.showLoading();
        }

        reportProgress(0);
        TaskExecutor.getInstance().getExecutor().execute(new DownloadRunnable(this, info));
    }

    /**
     * Called both from download() for a file already present and from DownloadRunnable after the
     * rename. It hides the progress first, then sends PDFs to PDFViewActivity with the "pdf_path"
     * extra and every other type to AttachmentOpener.
     */
    public final void openFile(String path) {
        hideProgress();

        if (FileTypeUtil.matches("pdf", FileUtils.getExtension(path))) {
            Intent intent = new Intent(context, PDFViewActivity.class);
            intent.putExtra("pdf_path", path);
            context.startActivity(intent);
        } else {
            new AttachmentOpener(context).open(path);
        }
    }

    /**
     * Posts message 327 with a null text to reset the loading text, clears the downloading flag
     * (which also stops any running copy at its next read), then hides the activity's loading
     * view.
     */
    final void hideProgress() {
        Message m = Message.obtain();
        m.what = 327;
        m.obj = null;
        UiHandler.attach(this).sendMessage(m);
        downloading = false;

        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoading();
        }
    }

    /**
     * Posts the boxed percentage as message 326, so the loading text is changed in handleUiMessage
     * and not directly by the caller.
     */
    void reportProgress(int progress) {
        Message m = Message.obtain();
        m.what = 326;
        m.obj = progress;
        UiHandler.attach(this).sendMessage(m);
    }

    /**
     * Clearing the flag first stops a running copy; a null tempPath means no partial file exists
     * to delete.
     */
    public final void deleteTempFile() {
        downloading = false;

        if (null != tempPath) {
            FileUtils.deleteRecursively(new File(tempPath));
            tempPath = null;
        }
    }

    @Override
    public final void handleUiMessage(Message msg) {
        // Code 1 is posted by DownloadRunnable after its last failed attempt, 326 carries an
        // Integer percentage, and 327 carries the text to show, which hideProgress sends as null.
        switch (msg.what) {
            case 1:
                ToastUtil.show("网络异常，请稍后重试", 2000);
                break;

            case 326: // 更新下载进度
                int progress = (Integer) msg.obj;
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).updateLoadingText(String.valueOf(progress) + "%");
                }
                break;

            case 327:
                if (context != null && context instanceof BaseActivity) {
                    ((BaseActivity) context).updateLoadingText((String) msg.obj);
                }
                break;
        }
    }

    /**
     * The trailing slash lets callers append a file name directly.
     */
    static String downloadDir() {
        return Environment.getExternalStorageDirectory() + "/wind/attechment/";
    }

    /**
     * Any MIME type not in the map, including null, gives the extension "unknow".
     */
    private static String mimeExtension(String mime) {
        return mimeTypes.get(mime) == null ? "unknow" : mimeTypes.get(mime);
    }

    // 第一项是文件名（默认为url的hashCode字符串），第二项是文件的后缀
    static String[] fileNameParts(DownloadInfo info) {
        // The result depends on the last path segment of the URL. "…/report.pdf" gives the hash
        // name and ext "pdf". "…/report" gives name "report" and a MIME-derived ext. "…/report."
        // gives the hash followed by "report", plus a MIME ext. An empty segment, a lone "." or a
        // URL with no "/" gives the hash name and a MIME ext. info.url must not be null.
        String url = info.url;
        String mime = info.mimeType;
        // String.hashCode can be negative, so names may start with "-".
        String hashCodeStr = String.valueOf(url.hashCode());
        String nameStr = hashCodeStr;
        String extStr;
        int i;
        if ((i = url.lastIndexOf("/")) < 0) {
            extStr = mimeExtension(mime);
        } else {
            String lastSegment = url.substring(i + 1);
            if (TextUtils.isEmpty(lastSegment)) {
                extStr = mimeExtension(mime);
            } else {
                if ((i = lastSegment.lastIndexOf(".")) >= 0) {
                    String filename = lastSegment.substring(0, i);
                    extStr = lastSegment.substring(i + 1);
                    if (TextUtils.isEmpty(filename) && TextUtils.isEmpty(extStr)) {
                        extStr = mimeExtension(mime);
                    } else {
                        if (TextUtils.isEmpty(extStr)) {
                            nameStr = hashCodeStr + filename;
                            extStr = mimeExtension(mime);
                        } else {
                            nameStr = hashCodeStr;
                        }
                    }
                } else {
                    nameStr = lastSegment;
                    extStr = mimeExtension(mime);
                }
            }
        }

        return (new String[]{nameStr, extStr});
    }
}
