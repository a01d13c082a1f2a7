package com.zendarix.payalnik;

import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.music.servers.ServerRegistry;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.api.servers.xiami.XiamiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.host.HostSettings;
import stubs.servers.XiamiApi;

/** Issue #5: searching Xiami, chosen in the choose-server dialog, from MainActivity's search view. */
@RunWith(RobolectricTestRunner.class)
public class XiamiSearchTest {
    private XiamiApi xiami;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        xiami = new XiamiApi();
        HostSettings.put(XiamiApi.BASE_URL, xiami.url());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        activity.updateServerList("3,5,0,1");
        shadowOf(activity).clickMenuItem(R.id.action_choose_server);
        idle();
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1, 1);
        idle();
        assertTrue(ServerRegistry.INSTANCE.getServer() instanceof XiamiServer);
    }

    @After
    public void tearDown() {
        controller.close();
        xiami.close();
    }

    @Test
    public void failedRequestShowsItsMessageInTheErrorDialog() {
        // With the hidden entries as given, the request's Content-Type is XiamiServer's
        // deviceIdKey entry, which Retrofit refuses before anything is sent.
        activity.getSearchView().setQuery("rain", true);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Malformed content type: G0HJwt3X"));
        assertTrue(xiami.searches.isEmpty());
    }
}
