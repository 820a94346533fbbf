/*
 * Declares one callback method that receives a WindShareProcessor.ShareType value.
 */
package wind.pbcopinion.webspread.share.model;

import wind.pbcopinion.webspread.share.WindShareProcessor;

/**
 * 分享回调
 */
public interface ShareCallBack {

  void onStart(WindShareProcessor.ShareType sharePlatformType);
}
