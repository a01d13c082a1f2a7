/*
 * When a rewarded video completes, calls the owning StartAppBanner's scheduleRewarded to store the
 * rewarded request schedule.
 */
package app.ads.banner;

import com.startapp.android.publish.adsCommon.VideoListener;

public class StartAppVideoListener implements VideoListener {
    public final StartAppBanner owner;

    public StartAppVideoListener(StartAppBanner owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoCompleted() {
        owner.scheduleRewarded();
    }
}
