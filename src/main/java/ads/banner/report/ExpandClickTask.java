/*
 * Decides what a touch release on the banner does and whether the touch event is consumed. A
 * release inside the view and outside the 2000 ms window after a swipe fires tracking URLs on the
 * first click only and marks the banner clicked. It also enables the banner's scroll bars and asks
 * the animator to show the report button when a current package is set. The returned Boolean
 * becomes the result of BannerTouchListener.onTouch.
 */
package ads.banner.report;

import sdk.ads.core.BackgroundTask;
import sdk.ads.core.banner.AdResponse;
import app.text.util.TrackingTask;
import app.text.util.ViewHitTester;
import sdk.ads.core.log.AppLogger;
import sdk.ads.core.log.LogLevel;
import sdk.ads.core.log.LogMessage;

import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

public class ExpandClickTask extends BackgroundTask {

    public final BannerTouchListener touchListener;
    public final MotionEvent event;
    public final View view;

    public ExpandClickTask(BannerTouchListener touchListener, MotionEvent event, View view) {
        this.touchListener = touchListener;
        this.event = event;
        this.view = view;
    }

    @Override
    public Object doInBackground() throws Exception {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: a swipe stamped lastClickTime at t, so a release at t+1500 ms is ignored
            // and one at t+2500 ms is handled; while lastClickTime is 0, no release is ignored.
            boolean clickGuard = touchListener.lastClickTime != 0 && System.currentTimeMillis() - touchListener.lastClickTime <= 2000;

            if (!clickGuard) {

                // a release outside the view does not expand the ad
                boolean inside = ViewHitTester.getInstance().isInside(view, event.getX(), event.getY());
                if (!inside) {
                    AppLogger.log(new LogMessage("SOMA", "Click was outside the banner view, skipping expand ...", 1, LogLevel.WARNING));
                    // the touch event is consumed all the same
                    return true;
                }
                // Checking userClicked before it is set below limits tracking to the first handled
                // click on this banner.
                if (!touchListener.reportView.isUserClicked()) {
                    new TrackingTask().execute(new Vector[]{((AdResponse) touchListener.adData).trackingUrls});
                }
                ((ReportableBannerView) view).setUserClicked(true);
                view.setVerticalScrollBarEnabled(true);
                view.setHorizontalScrollBarEnabled(true);
                if (!touchListener.bannerContext.getCurrentPackage().isEmpty()) {
                    touchListener.reportView.showReportButton();
                }
            }
        }
        // only move events are consumed here
        return (event.getAction() == MotionEvent.ACTION_MOVE);
    }
}
