/*
 * After each counted swipe, adds or removes the report button depending on the swipe count, then
 * stamps lastClickTime. For example, ten counted swipes with the button detached bring the count
 * to 10 and attach it. Ten more, counted down while it is attached, bring it back to 0 and detach
 * it.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;

import android.view.ViewGroup;

public class CollapseTask extends BackgroundTask {

    public final BannerTouchListener touchListener;

    public CollapseTask(BannerTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public Object doInBackground() throws Exception {
        if (BannerTouchListener.getSwipeCount(touchListener) >= 10 && !touchListener.reportView.buttonAttached) {
            touchListener.reportView.addReportButton();

        } else if (BannerTouchListener.getSwipeCount(touchListener) <= 0 && touchListener.reportView.buttonAttached) {
            ReportableBannerView.setButtonAttachedState(touchListener.reportView,false);
            ((ViewGroup) (touchListener.reportView.reportButton.getParent())).removeView(touchListener.reportView.reportButton);
        }
        // Stamped on every run, even when neither branch fires, which opens the 2000 ms window in
        // which ExpandClickTask ignores releases.
        touchListener.lastClickTime = System.currentTimeMillis();
        return null;
    }
}
