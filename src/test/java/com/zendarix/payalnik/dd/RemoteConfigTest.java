package com.zendarix.payalnik.dd;

import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.common.AppPrefs;
import app.dialog.WebPopupDialog;
import app.music.servers.ServerRegistry;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.ads.AdPreferences;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.host.HostSettings;
import stubs.servers.ConfigServer;

/** DDR polls the config server when MainActivity starts and applies its lines. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /** The id PendingCallback gives the popup's view. */
    private static final int POPUP = 98345681;
    private ConfigServer config;

    @Before
    public void setUp() {
        config = new ConfigServer();
        // Each test sets its lines before building the activity, so the first poll already reads
        // them.
        HostSettings.put("endpoint", config.url());
    }

    @After
    public void tearDown() {
        config.close();
    }

    @Test
    public void serverListIsOfferedInTheChooseServerDialog() {
        // server types 3, 5, 4, then schedule 10 and data version 101
        config.setLines("dd_sl=3,5,4,10,101");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The poll runs in the background, so this waits. Types 3, 5, 4 name Jamendo, Xiami,
            // YouTube in that order.
            waitUntil(() -> List.of("Jamendo", "Xiami", "YouTube").equals(List.of(ServerRegistry.INSTANCE.getServerNames())));
            shadowOf(controller.get()).clickMenuItem(R.id.action_choose_server);
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
            assertEquals(List.of("Jamendo", "Xiami", "YouTube"), items);
        }
    }

    @Test
    public void aFiveCharacterLineDoesNotStopTheFollowingLines() {
        // "dd_ai" is only five characters long, and the dd_sl line after it must still apply.
        config.setLines("dd_ai", "dd_sl=3,4,20,102");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            waitUntil(() -> List.of("Jamendo", "YouTube").equals(List.of(ServerRegistry.INSTANCE.getServerNames())));
        }
    }

    @Test
    public void adSettingsAreStoredAndTheAdsStart() {
        String inApp = "startapp|startapp-app-1|noretads|nosplashads!admob|ca-app-pub-0001|ca-banner-0001|ca-int-0001";
        String fullScreen = "admob|ca-app-pub-0001|ca-banner-0001|ca-int-0001";
        // in-app # full-screen # another # back press # rewarded # schedule # ">>" list # jsid # rewarded schedule
        config.setLines("dd_ad=" + inApp + "#" + fullScreen + "#null#" + fullScreen + "#null#53#a=1>>b=2#js1d2Z3#4");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ViewGroup banner = activity.findViewById(R.id.advertisingviewholder);
            waitUntil(() -> activity.getAdvertiser() != null && banner.getChildCount() > 0);
            AdPreferences ads = AdPreferences.getInstance();
            assertEquals(inApp, ads.getInAppBannerStatus());
            assertEquals(fullScreen, ads.getFullScreenBannerStatus());
            assertEquals(fullScreen, ads.getBackPressBannerStatus());
            // The schedule field "53" is stored as the number 53.
            assertEquals(53, ads.getFullScreenSchedule());
            assertEquals(4, ads.getRewardedBannerSchedule());
            // The sent jsid "js1d2Z3" is stored without its Z.
            assertEquals("js1d23", AppPrefs.prefs.getString("jsid", null));
        }
    }

    @Test
    public void popupShowsItsContentAndBackPressClosesIt() {
        String page = config.page("news.html", "<p>News</p>");
        // link # content # message id # min age # delay # style
        config.setLines("dd_cu=" + config.url() + "more#" + page + "#7#0#0#2");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            View popup = waitForPopup(activity);
            // The popup's WebView loads the content page.
            assertEquals(page, shadowOf(webView(popup)).getLastLoadedUrl());
            // While the popup shows, the full-screen ad is held pending.
            assertTrue(activity.isFullScreenPending());

            // Back press closes the popup first, instead of finishing the activity.
            activity.onBackPressed();
            assertNull(activity.findViewById(POPUP));
            assertFalse(activity.isFullScreenPending());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void dontShowAgainKeepsThePopupFromTheNextStart() {
        String page = config.page("offer.html", "<p>Offer</p>");
        String link = config.url() + "offer";
        config.setLines("dd_cu=" + link + "#" + page + "#8#0#0#2");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            waitForPopup(activity);
            WebPopupDialog dialog = (WebPopupDialog) activity.getPendingCallback();
            dialog.dontShowAgain.performClick();
            // buttons[1] opens the link with ACTION_VIEW and closes the popup.
            dialog.buttons[1].performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
            assertNull(activity.findViewById(POPUP));
        }
        // The poll count before the second start, so the wait below sees a new poll.
        int polls = config.polls.size();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Waits for a new poll and for the "ZZTR" thread to end, so the config has been
            // applied before checking.
            waitUntil(() -> config.polls.size() > polls && !pollRunning());
            // Runs whatever the poll posted to the main thread.
            idle();
            // "Don't show again" keeps message 8's popup from showing on this start.
            assertNull(controller.get().findViewById(POPUP));
        }
    }

    private static View waitForPopup(MainActivity activity) {
        waitUntil(() -> activity.findViewById(POPUP) != null);
        View popup = activity.findViewById(POPUP);
        assertNotNull(webView(popup));
        return popup;
    }

    /**
     * Depth-first search of the popup's view tree for its first WebView. Returns null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The poll is found by its thread name, "ZZTR".
     */
    private static boolean pollRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("ZZTR")) return true;
        return false;
    }
}
