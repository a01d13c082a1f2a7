package com.zendarix.payalnik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;

import android.content.DialogInterface;
import android.view.ViewGroup;
import androidx.appcompat.app.AlertDialog;
import com.belorusskyi.gambit.R;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.zendarix.payalnik.MainActivity;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Ads as the remote config sets them: banner waterfall, full-screen schedule, rewarded offer, back press. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static final String ADMOB = "admob|ca-app-pub-0001|ca-banner-0001|ca-interstitial-0001";
    static final String STARTAPP = "startapp|startapp-app-1|noretads|nosplashads";

    ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // The failing-loads switch is static. It is reset so one test's failures don't carry into
        // the next.
        StartAppSDK.setFailLoads(false);
        // controller stays null when a test fails before startWithAds.
        if (controller != null) controller.close();
    }

    /** Starts MainActivity and hands it dd_ad's nine fields as DDR does (store, then initAds). */
    MainActivity startWithAds(String inApp, String fullScreen, String backPress, String rewarded,
                              String fullScreenSchedule, String rewardedSchedule) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The slot order must match dd_ad's nine fields. Unused slots get the string "null", not a
        // Java null.
        AdPreferences.getInstance().putAdvertiserPreferences(new String[]{
                inApp, fullScreen, "null", backPress, rewarded, fullScreenSchedule, "null", "null", rewardedSchedule});
        // initAds runs after the preferences are stored, because it reads them.
        controller.get().initAds();
        idle();
        return controller.get();
    }

    /** What the search handler runs when a search has finished. */
    static void searchFinished(MainActivity activity) throws Exception {
        // Calls the private onScheduleTick by name, so renaming it breaks these tests.
        Method tick = MainActivity.class.getDeclaredMethod("onScheduleTick");
        tick.setAccessible(true);
        tick.invoke(activity);
        idle();
    }

    @Test
    public void bannerOfTheFirstNetworkShowsInTheHolder() throws Exception {
        // "!" joins two entries into a waterfall, and the first entry's banner is tried first.
        MainActivity activity = startWithAds(STARTAPP + "!" + ADMOB, "null", "null", "null", "null", "null");
        ViewGroup holder = activity.findViewById(R.id.advertisingviewholder);
        waitUntil(() -> holder.getChildCount() > 0);
        assertEquals(1, holder.getChildCount());
        assertTrue(holder.getChildAt(0) instanceof Banner);
    }

    @Test
    public void bannerFallsBackToTheSecondNetworkWhenTheFirstFails() throws Exception {
        StartAppSDK.setFailLoads(true);
        MainActivity activity = startWithAds(STARTAPP + "!" + ADMOB, "null", "null", "null", "null", "null");
        ViewGroup holder = activity.findViewById(R.id.advertisingviewholder);
        waitUntil(() -> holder.getChildCount() > 0);
        assertEquals(1, holder.getChildCount());
        // With StartApp loads failing, the holder still ends with exactly one child, of the second
        // entry's class.
        assertTrue(holder.getChildAt(0) instanceof a.d.b.c.a.n.d_2);
    }

    @Test
    public void fullScreenAdShowsEverySecondSearchUpToItsCount() throws Exception {
        // 22: every 2nd finished search, at most 2 ads
        MainActivity activity = startWithAds("null", ADMOB, "null", "null", "22", "null");
        int before = ShadowDialog.getShownDialogs().size();
        // Searches 1 to 6 give 0,1,1,2,2,2 ads: one after the 2nd and one after the 4th search,
        // then none once the count of 2 is reached.
        int[] expected = {0, 1, 1, 2, 2, 2};
        for (int search = 0; search < expected.length; search++) {
            searchFinished(activity);
            assertEquals("ads shown after search " + (search + 1),
                    expected[search], ShadowDialog.getShownDialogs().size() - before);
            // the ad covered the activity; back from it, the activity resumes
            controller.pause().resume();
            idle();
        }
    }

    @Test
    public void rewardedOfferShowsTheVideoAndStoresTheReward() throws Exception {
        MainActivity activity = startWithAds("null", "null", "null", ADMOB, "null", "3");
        searchFinished(activity); // caches the rewarded ad
        searchFinished(activity); // offers it
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Nothing is stored while the offer is only shown.
        assertEquals(0, AdPreferences.getInstance().getRewardedRequests());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The video's dialog has replaced the offer as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() != offer);
        assertEquals(3, AdPreferences.getInstance().getRewardedRequests());
    }

    @Test
    public void backPressShowsItsAdOnceThenFinishes() throws Exception {
        MainActivity activity = startWithAds("null", "null", STARTAPP, "null", "null", "null");
        int before = ShadowDialog.getShownDialogs().size();

        activity.onBackPressed();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size() - before);
        // The first back press shows the ad and does not finish.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        // The second press adds no dialog and finishes the activity.
        assertEquals(1, ShadowDialog.getShownDialogs().size() - before);
        assertTrue(activity.isFinishing());
    }
}
