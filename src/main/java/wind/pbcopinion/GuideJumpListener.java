/*
 * Click handler for the guide's last page. It records through PluginManager that first use is
 * done, opens PbcMainActivity and finishes the guide, so Back cannot return to it.
 */
package wind.pbcopinion;

import android.content.Intent;
import android.view.View;

import wind.pbcopinion.webspread.plugin.PluginManager;

final class GuideJumpListener implements View.OnClickListener {

    final GuideActivity activity;

    GuideJumpListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // 标记这玩意不是第一次使用
        PluginManager.getInstance().markFirstUseDone();
        final Intent intent = new Intent(activity, PbcMainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
