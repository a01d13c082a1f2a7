/*
 * Click handler that asks the given activity's ad manager to show a rewarded ad when the dialog's
 * positive button is pressed; other buttons do nothing.
 */
package app.common;

import android.content.DialogInterface;

import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.BannerAdManager;

public final class RewardDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public RewardDialogListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            BannerAdManager adManager = this.activity.getAdvertiser();
            // The activity can return no ad manager, in which case the click is ignored rather
            // than failing.
            if (adManager != null) {
                adManager.showRewardedAdd();
            }
        }
    }
}
