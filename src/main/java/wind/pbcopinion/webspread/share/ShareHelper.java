/*
 * Shares content to WeChat along two paths. Web pages start at wxShareNewEdition, which loads the
 * thumbnail asynchronously with ImageLoader, falls back to the bundled share_logo when the url is
 * empty or loading fails, and sends a SendMessageToWX request through the app-wide API. Image
 * lists go through shareImages(int, String[]), which downloads each url, saves it under PATH and,
 * once every load has reported, opens WeChat's chat or timeline share screen with the saved files.
 * The image path tracks progress in the shared files list, so its runs must not overlap.
 */
package wind.pbcopinion.webspread.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.base.BaseApplication;
import wind.pbcopinion.config.AppConfig;
import wind.pbcopinion.util.FileUtils;
import wind.pbcopinion.webspread.share.model.ShareCallBack;
import wind.pbcopinion.webspread.share.model.ShareEntity;

public class ShareHelper {
    /**
     * Built once when the class loads; each image share deletes this whole folder before saving
     * new files into it.
     */
    private static String PATH = Environment.getExternalStorageDirectory().getPath() + "/Wind/" + AppConfig.appDirName + "/attachments";
    Activity mActivity;
    private ShareCallBack callBack;

    public ShareHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Gets one entry per finished image load, null for a failure, in completion order rather than
     * url order.
     */
    List<File> files = new ArrayList<>();

    private WindShareProcessor processor = WindShareProcessor.getInstance();

    /**
     * Fires one async load per url; each failed or completed load adds one entry, and the callback
     * that brings the count to urls.length sends the share. For example, with three urls where the
     * second fails, files ends as two files and a null, and the third callback calls the List
     * overload, which shares two images. A cancelled load adds nothing, so the count never reaches
     * the total and nothing is sent; an empty array starts no loads and sends nothing.
     */
    private void shareImages(final int scene, final String[] urls) {
        files.clear();
        FileUtils.deleteRecursively(new File(PATH));
        for (int i = 0; i < urls.length; i++) {
            ImageLoader.getInstance().loadImage(urls[i], new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A null placeholder still counts toward the total, so one failed url does not
                    // block the share.
                    files.add(null);
                    if (urls.length == files.size()) {
                        shareImages(scene, files);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    files.add(saveImage(loadedImage, imageUri));
                    if (urls.length == files.size()) {
                        shareImages(scene, files);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    /**
     * Names the file after url.hashCode(), so saving the same url twice overwrites one file;
     * returns null if writing fails, which the caller records like a failed load.
     */
    final File saveImage(Bitmap bitmap, String url) {
        int hashCode = url.hashCode();
        File file = new File(PATH);
        if (!file.exists()) file.mkdir();
        try {
            FileOutputStream fos = new FileOutputStream(PATH + "/" + hashCode + ".png");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new File(PATH + "/" + hashCode + ".png");
    }

    /**
     * Scene 1 targets WeChat's chat share screen and scene 2 its timeline screen by explicit
     * component; any other scene does nothing. Null entries are skipped, so if every load failed
     * the intent still goes out with an empty stream list.
     */
    private void shareImages(int scene, List<File> files) {
        Intent intent;
        switch (scene) {
            case 1:
                intent = new Intent();
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(componentName);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                ArrayList<Uri> imageUris = new ArrayList<Uri>();
                for (File f : files) {
                    if (f != null) imageUris.add(Uri.fromFile(f));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                mActivity.startActivity(intent);
                break;

            case 2:
                intent = new Intent();
                componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                intent.setComponent(componentName);
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("image/*");
                imageUris = new ArrayList<Uri>();
                for (File f : files) {
                    if (f != null) imageUris.add(Uri.fromFile(f));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                mActivity.startActivity(intent);
                break;

            default:
                break;
        }
    }


    @NonNull
    private ShareCallBack generateWindShareCallBack(String tag) {
        return null;
    }

    private void hideProgressMum(){
        // Only a BaseActivity has its loading indicator hidden; other activities are left as they
        // are.
        if(mActivity instanceof BaseActivity){
            ((BaseActivity)mActivity).hideLoading();
        }
    }

    /**
     * Only TYPE_WEBPAGE starts a share; a null entity or any other type does nothing.
     */
    public void wxShareNewEdition(@NonNull ShareEntity shareEntity) {
        if (shareEntity != null) {
            switch (shareEntity.type) {
                case ShareEntity.TYPE_WEBPAGE: //网页
                    loadThumbAsynchronous(shareEntity, shareEntity.thumb);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both loader outcomes are posted with runOnUiThread, so shareWithImage runs on the UI thread
     * whatever thread delivers the callback; a cancelled load shares nothing, and an empty url
     * shares at once on the caller's thread.
     */
    private void loadThumbAsynchronous(final ShareEntity shareEntity, String thumbUrl) {
        if (!TextUtils.isEmpty(thumbUrl)) {
            ImageLoader.getInstance().loadImage(thumbUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareWithDefaultThumb(shareEntity);
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadedImage != null) {
                                shareWithImage(shareEntity, loadedImage);
                            } else {
                                shareWithDefaultThumb(shareEntity);
                            }
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            shareWithDefaultThumb(shareEntity);
        }
    }

    /**
     * The logo goes in at its decoded size; the THUMB_SIZE scaling in shareWithImage applies only
     * when thumb is null.
     */
    final void shareWithDefaultThumb(@NonNull ShareEntity shareEntity) {
        shareWithImage(shareEntity, BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.share_logo));
    }

    /**
     * Builds a web-page message from url1, title and content, attaches the thumbnail as the bytes
     * from FileUtils.bitmapToPng, sets the target scene and sends it.
     */
    final void shareWithImage(@NonNull ShareEntity shareEntity, Bitmap thumb) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareEntity.url1;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = shareEntity.title;
        mediaMessage.description = shareEntity.content;
        if (thumb != null) {
            mediaMessage.thumbData = FileUtils.bitmapToPng(thumb);
        } else {
            //无缩略图时使用缩小的默认图标
            Bitmap logo = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.share_logo);
            // Scales to exactly THUMB_SIZE by THUMB_SIZE, so a non-square logo is stretched rather
            // than cropped.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(logo, THUMB_SIZE, THUMB_SIZE, true);
            logo.recycle();
            mediaMessage.thumbData = FileUtils.bitmapToPng(scaledBitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;
        // A scene value outside the three constants leaves req.scene unchanged.
        switch (shareEntity.scene) {
            case ShareEntity.SCENE_SESSION:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case ShareEntity.SCENE_TIMELINE:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case ShareEntity.SCENE_FAVORITE:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                break;
        }
        // The boolean returned by sendReq is not checked here.
        BaseApplication.getInstance().getWxApi().sendReq(req);
    }

    private final static int THUMB_SIZE = 150;

    /**
     * A null type gives just the current millisecond count; otherwise the type is prefixed, e.g.
     * "webpage" at 1234 ms gives "webpage1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

}
