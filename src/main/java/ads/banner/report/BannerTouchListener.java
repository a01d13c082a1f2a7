/*
 * Touch listener for the banner that passes every event to the swipe detector. Unless the banner
 * is expanded, it lets ExpandClickTask handle a click and decide whether the event is consumed.
 * swipeCount and lastClickTime are shared with the swipe listener, CollapseTask and
 * ExpandClickTask.
 */
package ads.banner.report;

import sdk.ads.core.AdData;
import sdk.ads.core.BannerContext;
import sdk.ads.core.banner.state.BannerStates;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class BannerTouchListener extends ReportableBannerView.SwipeTouchListener {

    /**
     * Grows with each counted swipe while the button is detached and shrinks while it is attached;
     * CollapseTask compares it with 10 and 0.
     */
    public int swipeCount = 0;
    /**
     * Set by CollapseTask after each counted swipe; ExpandClickTask ignores releases within 2000
     * ms of it, and 0 means no swipe yet.
     */
    public long lastClickTime = 0;

    public final ReportableBannerView reportView;
    public final BannerContext bannerContext;
    public final AdData adData;


    public BannerTouchListener(ReportableBannerView reportView, Context context, BannerContext bannerContext, AdData adData) {
        super(context);
        this.reportView = reportView;
        this.bannerContext = bannerContext;
        this.adData = adData;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs before the expanded check so swipes are counted even while the banner is expanded.
        gestureDetector.onTouchEvent(event);
        if (bannerContext.getBannerState().state == BannerStates.BannerState.STATE_BANNEREXPANDED) {
            return false;
        }
        
        Boolean consumed = (Boolean) new ExpandClickTask(this, event, v).execute();
        return consumed;


    }


    /**
     * Called from the swipe listener after each counted swipe.
     */
    public final void scheduleCollapse() {
        new CollapseTask(this).execute();
    }


    public static int getSwipeCount(BannerTouchListener listener) {
        return listener.swipeCount;
    }
}
