package wind.pbcopinion.webspread.callback;

import wind.pbcopinion.webspread.model.WXEntity;

/**
 * The outcome of a WeChat sign-in, as WXEntryActivity reports it.
 */
public interface WXCallback {
    void onSuccess(WXEntity entity);

    void onError();

    void onCancel();
}
