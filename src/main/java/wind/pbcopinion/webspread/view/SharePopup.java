/*
 * Full-screen popup anchored at the bottom of the screen with WeChat chat, WeChat Moments, browser
 * and cancel buttons. The constructor parses the share JSON into a ShareEntity and creates a
 * NativeBridge. show() inflates share_options and attaches one SharePopupClickListener to all four
 * buttons. That listener reads this object's popupWindow, shareEntity, shareUrl and bridge fields.
 * The browser button does nothing unless setShareUrl was given a non-empty URL before the tap.
 */
package wind.pbcopinion.webspread.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import wind.pbcopinion.R;
import wind.pbcopinion.base.BaseActivity;
import wind.pbcopinion.util.json.JsonUtil;
import wind.pbcopinion.webspread.bridge.NativeBridge;
import wind.pbcopinion.webspread.share.model.ShareEntity;

/**
 * 分享弹出框
 */
public final class SharePopup {

  PopupWindow popupWindow;

  private View contentView;

  NativeBridge bridge;

  Context context;

  /**
   * Created in a field initializer with this popup as target; one instance serves every button.
   */
  private View.OnClickListener clickListener = new SharePopupClickListener(this);

  ShareEntity shareEntity;

  String shareUrl;

  /**
   * shareJson is share JSON; if it does not parse, shareEntity stays null and every button only closes
   * the popup.
   */
  public SharePopup(Context context, String shareJson) {
    this.context = context;
    bridge = new NativeBridge(context);
    shareEntity = JsonUtil.fromJson(shareJson, ShareEntity.class);
    if (shareEntity != null)
      shareEntity.type = ShareEntity.TYPE_WEBPAGE;
  }

  @SuppressWarnings("deprecation")
  public final void show() {
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the popup's MATCH_PARENT size decides the layout.
    contentView = inflater.inflate(R.layout.share_options, null);
    // Focusable (last argument true) so the popup takes key input, including back.
    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true);
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setClippingEnabled(false);
    popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
    // A background drawable lets outside touches and back dismiss the popup on older platform
    // versions.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    contentView.findViewById(R.id.share_wx).setOnClickListener(clickListener);
    contentView.findViewById(R.id.share_wx_moments).setOnClickListener(clickListener);
    contentView.findViewById(R.id.share_browser).setOnClickListener(clickListener);
    contentView.findViewById(R.id.share_cancel).setOnClickListener(clickListener);
    // Lifts the popup above a navigation bar. For example, a 48dp bar on a 3x density screen gives
    // 144 px, so the popup's bottom edge sits 144 px above the screen bottom; otherwise it stays
    // at 0.
    int navigationBarHeight = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (BaseActivity.hasNavigationBar(context)) {
        try {
          Resources resources = context.getResources();
          int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
          if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
          }
        } catch (Exception e) {
          // no offset when the navigation bar height cannot be read
        }
      }
    }
    // With Gravity.BOTTOM, the y offset moves the popup upward from the bottom edge.
    popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, navigationBarHeight);
  }

  public final void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }
}
