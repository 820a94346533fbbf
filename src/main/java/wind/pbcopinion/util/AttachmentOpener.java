package wind.pbcopinion.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;

import java.io.File;

import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.base.UiHandler;
import wind.pbcopinion.ui.DownloadProgress;

/**
 * 附件打开器
 */
public final class AttachmentOpener implements UiHandler.MessageCallback {
    /**
     * Used to start the viewer, to build the alerts and to decide whether progress goes to a
     * BaseActivity or to the dialog.
     */
    private Context context = null;
    public boolean finished = false;
    public boolean cancelled = false;
    /**
     * Used only when the context is not a BaseActivity; handleUiMessage checks it for null before
     * each use.
     */
    private DownloadProgress progress;
    private boolean busy = false;
    private final int maxProgress = 100;

    public AttachmentOpener(final Context context) {
        this.context = context;
    }

    /**
     * Chooses a MIME type from the extension, checks that some activity resolves the ACTION_VIEW
     * intent, and starts it. If none does, it sends the matching code so handleUiMessage shows a
     * dialog. Unlisted extensions start nothing.
     */
    public final void open(String filePath) {
        // Code 327 with a null obj goes to the loading-text path in handleUiMessage. Outside a
        // BaseActivity, that path also dismisses the DownloadProgress dialog.
        Message msg = Message.obtain();
        msg.what = 327;
        msg.obj = null;
        UiHandler.attach(this).sendMessage(msg);

        // The BaseActivity overlay is also hidden directly here, alongside the 327 message sent
        // above.
        busy = false;
        if (null != context && (context instanceof BaseActivity)) {
            ((BaseActivity) context).hideLoading();
        }

        // For "/sdcard/a.b/report.PDF" the extension is "PDF"; whether case matters is left to
        // FileTypeUtil.matches.
        String ext = getExtension(filePath);
        Intent intent = null;
        if (FileTypeUtil.matches("pdf", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(toUri(filePath), "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // canHandle runs before startActivity, so a missing PDF viewer shows the code 321
            // alert instead of raising ActivityNotFoundException.
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(321);
                return;
            }
        } else if (FileTypeUtil.matches("doc", ext)
                || FileTypeUtil.matches("docx", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // .doc and .docx share the application/msword type, so one viewer check covers both.
            intent.setDataAndType(toUri(filePath), "application/msword");
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(322);
                return;
            }
        } else if (FileTypeUtil.matches("xls", ext)
                || FileTypeUtil.matches("xlsx", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // .xls and .xlsx are both opened as application/vnd.ms-excel.
            intent.setDataAndType(toUri(filePath), "application/vnd.ms-excel");
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(323);
                return;
            }
        } else if (FileTypeUtil.matches("ppt", ext)
                || FileTypeUtil.matches("pptx", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // .ppt and .pptx are both opened as application/vnd.ms-powerpoint.
            intent.setDataAndType(toUri(filePath), "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(324);
                return;
            }
        } else if (FileTypeUtil.matches("htm", ext) ||
                FileTypeUtil.matches("html", ext)) {
            // This branch adds no CATEGORY_DEFAULT.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(toUri(filePath), "text/html");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(325);
                return;
            }
        } else if (FileTypeUtil.matches("jpg", ext)
                || FileTypeUtil.matches("jpeg", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The jpg, mp3 and mp4 branches all post 328 on failure, which shows one generic alert
            // rather than a type-specific one.
            intent.setDataAndType(toUri(filePath), "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(328);
                return;
            }
        } else if (FileTypeUtil.matches("mp3", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(toUri(filePath), "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(328);
                return;
            }
        } else if (FileTypeUtil.matches("mp4", ext)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(toUri(filePath), "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!canHandle(context, intent)) {
                UiHandler.attach(this).sendEmptyMessage(328);
                return;
            }
        }
        // intent stays null when no branch matched the extension, so such a file starts nothing; a
        // failure from startActivity is only printed.
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none; a null path throws inside the
     * try and also yields "". For example, "a.tar.gz" gives "gz".
     */
    private static String getExtension(String filePath) {
        String ext = "";
        try {
            final int index = filePath.lastIndexOf(".");
            if (index >= 0) {
                ext = filePath.substring(index + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext;
    }

    /**
     * Queries with the fully built intent, so its action, type and categories all count; an empty
     * result means no installed activity matches.
     */
    private static boolean canHandle(final Context context, final Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
    }

    private static Uri toUri(final String filePath) {
        return Uri.fromFile(new File(filePath));
    }

    /**
     * Dispatches on msg.what: 326 and 327 update progress text, 1 shows a network-error toast, 321
     * to 325 and 328 show alerts, and any other code is ignored.
     */
    @Override
    public final void handleUiMessage(Message msg) {
        switch (msg.what) {
        case 326:
            // 326 expects an Integer in obj, and any other type makes the cast throw; a value of
            // 42 is shown as "42%".
            int percent = (Integer) msg.obj;
            if (null != context && (context instanceof BaseActivity)) {
                ((BaseActivity) context).updateLoadingText(percent + "%");
            } else {
                if (null != this.progress) {
                    this.progress.setProgressLabel(percent + "%");
                }
            }
            break;
        case 327:
            if (null != context && (context instanceof BaseActivity)) {
                ((BaseActivity) context).updateLoadingText((String) msg.obj);
            } else {
                // Outside a BaseActivity, 327 both sets the label and closes the progress dialog.
                if (null != this.progress) {
                    this.progress.setProgressLabel((String) msg.obj);
                    this.progress.dismissDialog();
                }
            }
            break;
        case 1:
            ToastUtil.show("网络异常，请稍后重试", 2000);
            break;
        // Codes 322, 323, 324, 321 and 325 show the Word, Excel, PPT, PDF and HTML alerts, each
        // with one button whose listener only dismisses it.
        case 322:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("没有应用可打开WORD文件，可以下载Polaris Office阅读器或其他WORD阅读器打开附件。")
            .setNegativeButton("确定", new WordDialogListener(this)).create().show();
            break;
        case 323:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("没有应用可打开EXCEL文件，可以下载Polaris Office阅读器或其他EXCEL阅读器打开附件。")
            .setNegativeButton("确定", new ExcelDialogListener(this)).create().show();
            break;
        case 324:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("没有应用可打开PPT文件，可以下载Polaris Office阅读器或其他PPT阅读器打开附件。")
            .setNegativeButton("确定", new PptDialogListener(this)).create().show();
            break;
        case 321:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("没有应用可打开PDF文件，可以下载Adobe阅读器或其他PDF阅读器打开附件。")
            .setNegativeButton("确定", new PdfDialogListener(this)).create().show();
            break;
        case 325:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("没有应用可打开HTML文件，可以下载HTMLViewer或其他HTML浏览器打开附件。")
            .setNegativeButton("确定", new HtmlDialogListener(this)).create().show();
            break;
        // The generic alert used by the image, audio and video branches of open.
        case 328:
            new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("未检测到可打开此文件的应用")
            .setNegativeButton("确定", new NoAppDialogListener(this)).create().show();
            break;
        default:
            break;
        }
    }
}
