/*
 * Handles every share popup button. It dismisses the popup first. Then, if share data was parsed,
 * it sends that data to WeChat with the chat or Moments scene, or opens the share URL through the
 * bridge.
 */
package wind.pbcopinion.webspread.view;

import android.text.TextUtils;
import android.view.View;

import wind.pbcopinion.R;
import wind.pbcopinion.webspread.share.model.ShareEntity;

final class SharePopupClickListener implements View.OnClickListener {

  final SharePopup popup;

  SharePopupClickListener(SharePopup popup) {
    this.popup = popup;
  }

  @Override public final void onClick(View v) {
    if (popup.popupWindow != null && popup.popupWindow.isShowing()) {
      popup.popupWindow.dismiss();
    }
    // Dismissal already happened, so a failed JSON parse turns every button into close.
    if (popup.shareEntity == null) {
      return;
    }
    // The cancel button falls to default and only closes the popup.
    switch (v.getId()) {
      case R.id.share_wx:
        popup.shareEntity.scene = ShareEntity.SCENE_SESSION;
        popup.bridge.shareToWeChat(popup.shareEntity);
        break;
      case R.id.share_wx_moments:
        popup.shareEntity.scene = ShareEntity.SCENE_TIMELINE;
        popup.bridge.shareToWeChat(popup.shareEntity);
        break;
      case R.id.share_browser:
        // A null or empty share URL makes the browser button do nothing beyond closing.
        if (!TextUtils.isEmpty(popup.shareUrl)) {
          popup.bridge.openUrl(popup.shareUrl, true);
        }
        break;
      default:
        break;
    }
  }
}
