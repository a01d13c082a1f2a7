package ads.banner.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.AdPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** "Report this ad" on the Smaato banner: swipes, report button, confirm, reason, e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ReportAdTest {

    @Test
    public void tenSwipesRevealTheButtonAndTheReportGoesOutByMail() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Only the first of the nine advertiser slots is filled; the other eight hold the
            // literal string "null".
            AdPreferences.getInstance().putAdvertiserPreferences(new String[]{
                    "smaato|1100042525|130563103|130563104", "null", "null", "null", "null", "null", "null", "null", "null"});
            // Ads are started only after the preferences are stored, so they are read at start.
            activity.initAds();
            ViewGroup holder = activity.findViewById(R.id.advertisingviewholder);
            waitUntil(() -> holder.getChildCount() > 0);
            // The banner is the first child of the holder's first child.
            ReportableBannerView banner = (ReportableBannerView) ((ViewGroup) holder.getChildAt(0)).getChildAt(0);

            long t = SystemClock.uptimeMillis();
            float x = 200;
            // The whole gesture is one DOWN, ten MOVEs and one UP. Each move flips x between 100
            // and 200, so every move is one swipe.
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
            for (int swipe = 1; swipe <= 10; swipe++) {
                // This is checked before every move, so the button is not shown after only nine
                // swipes.
                assertFalse(banner.buttonAttached);
                x = swipe % 2 == 1 ? 100 : 200;  // left, right, left, ...
                // Each move is 20 ms after the previous one, so the tenth is at t + 200, before
                // the UP at t + 300.
                banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * swipe, MotionEvent.ACTION_MOVE, x, 20, 0));
            }
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 20, 0));
            assertTrue(banner.buttonAttached);
            assertNotNull(banner.reportButton.getParent());

            banner.reportButton.performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The reason dialog opens only after the looper runs, so the looper is idled before
            // the latest dialog is read.
            idle();
            AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
            assertNotSame(confirm, reasons);
            // The reason dialog's view is the RadioGroup itself.
            RadioGroup group = (RadioGroup) shadowOf(reasons).getView();
            group.check(R.id.radio_misleading);
            reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            Intent mail = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            String reason = activity.getString(R.string.report_ad_reason_misleading);
            // The mail body must quote the localized reason string, with "." after it.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT)
                    .contains("following reason: " + reason + "."));
        }
    }
}
