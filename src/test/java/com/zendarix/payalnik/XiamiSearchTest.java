package com.zendarix.payalnik;

import static testsupport.Screen.layout;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.music.servers.ServerRegistry;
import app.storage.StorageUtils;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.api.servers.xiami.XiamiServer;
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
import stubs.servers.XiamiApi;

/** Searching Xiami, chosen in the choose-server dialog, from MainActivity's search view. */
@RunWith(RobolectricTestRunner.class)
public class XiamiSearchTest {
    private XiamiApi xiami;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        xiami = new XiamiApi();
        // Every setting the XiamiApi needs goes into HostSettings before the activity starts.
        xiami.settings().forEach(HostSettings::put);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Types 3 and 5 offer Jamendo and Xiami, so position 1 in the dialog is Xiami.
        activity.updateServerList("3,5,0,1");
        shadowOf(activity).clickMenuItem(R.id.action_choose_server);
        idle();
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1, 1);
        idle();
        // setUp fails here if the pick did not switch the server, before any test runs.
        assertTrue(ServerRegistry.INSTANCE.getServer() instanceof XiamiServer);
    }

    @After
    public void tearDown() {
        controller.close();
        xiami.close();
    }

    @Test
    public void queryListsTheSongsWithAFileAndTheFooterAsksTheNextPage() {
        activity.getSearchView().setQuery("rain", true);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Waits for one track, not three, because only songs with a file are listed.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && StorageUtils.tracks.size() == 1);
        // "Rain Dance" has no file and is skipped
        assertEquals("Morning Rain", StorageUtils.tracks.get(0).getTitle());
        assertEquals(xiami.url() + "audio/1001.wav", StorageUtils.tracks.get(0).getStreamUrl());
        layout(list);
        list.getChildAt(1).performClick(); // the "search more" footer
        waitUntil(() -> StorageUtils.tracks.size() == 2);
        assertEquals("Summer Rain", StorageUtils.tracks.get(1).getTitle());
        // Each search is recorded as query#page, so the footer asked for page 2 of the same query.
        assertEquals(List.of("rain#1", "rain#2"), xiami.searches);

        // The append changed the rows, so the list is laid out again before a child is clicked.
        layout(list);
        list.getChildAt(0).performClick();
        waitUntil(() -> xiami.requests.contains("/audio/1001.wav")); // the player loads the song
        // The tapped track becomes the music service's current item.
        assertEquals(StorageUtils.tracks.get(0), MyApp.Companion.getInstance().getMusicServiceHelper().service.getCurrentItem());
    }
}
