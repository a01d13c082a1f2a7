package com.zendarix.payalnik.api.servers.youtu;

import static testsupport.Screen.layout;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Track;
import app.music.servers.ServerRegistry;
import app.network.WebPreferences;
import app.storage.StorageUtils;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.host.HostSettings;
import stubs.servers.ConversionApi;
import stubs.servers.ConverterSite;
import stubs.servers.YouTubeSearch;

/** The YouTube server (type 4) searches, a chosen video's stream is resolved, a download converted. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    /**
     * Three servers: search results, the converter site that resolves streams, and the conversion
     * API used for downloads.
     */
    private YouTubeSearch youtube;
    private ConverterSite site;
    private ConversionApi conversion;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        youtube = new YouTubeSearch();
        site = new ConverterSite();
        // All host settings are in place before the activity is built.
        HostSettings.put("ytEndpoint", youtube.url());
        site.settings().forEach(HostSettings::put);
        conversion = new ConversionApi();
        conversion.settings().forEach(HostSettings::put);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Every test starts with YTS as the current server.
        chooseYouTube();
    }

    @After
    public void tearDown() {
        controller.close();
        youtube.close();
        site.close();
        conversion.close();
    }

    @Test
    public void queryListsTheMatchingVideosAndSearchMoreAppends() {
        activity.getSearchView().setQuery("rain", true);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && StorageUtils.tracks.size() == 3);
        // Titles read "artist - title" as served. The third keeps its trailing space, so titles
        // are not trimmed.
        assertEquals(List.of("Lena Falk - Morning Rain", "The Pines - Rain Dance", "Ada Stone - Summer Rain "), titles());
        Track first = StorageUtils.tracks.get(0);
        // Type 4 marks a track from the YouTube server.
        assertEquals(4, first.type);
        assertEquals("kR4inM0rn1g", first.getStringId());
        // Album art is the search url plus "vi/<video id>.png".
        assertEquals(youtube.url() + "vi/kR4inM0rn1g.png", first.getAlbumArt());
        layout(list);
        // The row's lower text shows only the artist part of the title.
        assertEquals("Lena Falk", ((TextView) list.getChildAt(0).findViewById(R.id.lower_text)).getText().toString());
        assertEquals("03:05", ((TextView) list.getChildAt(0).findViewById(R.id.duration_text)).getText().toString());

        list.getChildAt(3).performClick(); // the "search more" footer
        // The footer's next answer adds one video, taking the list from 3 to 4.
        waitUntil(() -> StorageUtils.tracks.size() == 4);
        assertEquals("Rain on the Roof - 1 Hour", StorageUtils.tracks.get(3).getTitle());
        assertEquals(List.of("rain", "rain"), youtube.queries);
    }

    @Test
    public void tappingAVideoResolvesItsStreamThroughTheConverterSiteAndPlaysIt() {
        // The site's page uses GET. The resolver must follow it and remember it in WebPreferences.
        site.pageMethod = "GET";
        RecyclerView list = search("morning rain");
        list.getChildAt(0).performClick();
        MusicService service = MyApp.Companion.getInstance().getMusicServiceHelper().service;
        Track track = StorageUtils.tracks.get(0);
        // The track's path becomes the site's file url for its id once the stream is resolved.
        waitUntil(() -> site.fileUrl("kR4inM0rn1g").equals(track.getPath()));
        assertEquals(track, service.getCurrentItem());
        assertEquals("GET", WebPreferences.getInstance().getPost()); // the page's method, remembered
        waitUntil(() -> site.requests.contains("/dl/kR4inM0rn1g.wav")); // the player loads the stream
        assertEquals(null, track.getError());
    }

    @Test
    public void converterSiteErrorGivesTheResolversMessage() {
        RecyclerView list = search("morning rain");
        // Set after the search, so only the resolving request fails.
        site.failNextSearch = true;
        list.getChildAt(0).performClick();
        Track track = StorageUtils.tracks.get(0);
        YTS yts = (YTS) ServerRegistry.INSTANCE.getServer();
        waitUntil(() -> track.getError() != null);
        // The track's error is the last part of the resolver's buffer.
        assertTrue(yts.getTrackResolver().buffer.toString().endsWith(track.getError()));
        assertEquals(track.getError(), track.getStatusText());
    }

    @Test
    public void unreachableConverterSiteGivesTheConnectionResult() {
        RecyclerView list = search("morning rain");
        // With the site closed before the tap, resolving cannot connect.
        site.close();
        list.getChildAt(0).performClick();
        Track track = StorageUtils.tracks.get(0);
        waitUntil(() -> track.getError() != null);
        assertEquals("No connection", track.getError());
    }

    @Test
    public void downloadButtonEndsInAnMp3ConvertedFromTheApisWebm() throws Exception {
        // Without write permission the download to external storage cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView list = search("morning rain");
        Track track = StorageUtils.tracks.get(0);
        list.getChildAt(0).findViewById(R.id.download_track).performClick();
        waitUntil(() -> track.state == 2);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The file is named "artist - title.mp3" and placed in the public Music folder.
        File mp3 = new File(music, "Lena Falk - Morning Rain.mp3");
        assertEquals(mp3.getPath(), track.localPath);
        assertMp3(mp3);
        // The downloaded webm is removed once converted.
        assertFalse(new File(music, "Lena Falk - Morning Rain.webm").exists());
        // The webm came from the conversion API's /file/j1.webm.
        assertTrue(conversion.requests.contains("/file/j1.webm"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the track id cast to int.
        String title = shadowOf(manager).getNotification((int) track.id).extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.startsWith("Download completed"));
        layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download_complete).getVisibility());
    }

    /** An MPEG audio frame header (11 sync bits, layer III) at the start, after any ID3 tag. */
    private static void assertMp3(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        // ID3v2 header: 10 bytes, size in bytes 6 to 9 with 7 bits each. Size bytes 00 00 02 01
        // give (2 << 7) | 1 = 257, so the frame starts at 10 + 257 = 267.
        int at = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            at = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        // 0xff plus the top 3 bits of the next byte are the 11 sync bits. Bits 1 to 2 equal to 01
        // mean layer III. The length check requires the whole 4-byte header.
        assertTrue("a frame header", data.length > at + 4 && (data[at] & 0xff) == 0xff
                && (data[at + 1] & 0xe0) == 0xe0 && (data[at + 1] & 0x06) == 0x02);
    }

    /** YouTube from the server list the remote config gives (DDR's dd_sl), picked in the dialog. */
    private void chooseYouTube() {
        // Types 3, 4 and 5 with schedule 0 and version 1. YouTube, type 4, is at position 1.
        activity.updateServerList("3,4,5,0,1");
        shadowOf(activity).clickMenuItem(R.id.action_choose_server);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click goes only to a showing dialog. Either way, the assertion below requires YTS to
        // be current.
        if (dialog.isShowing()) {
            dialog.getListView().performItemClick(null, 1, 1);
        }
        idle();
        assertTrue(ServerRegistry.INSTANCE.getServer() instanceof YTS);
    }

    private RecyclerView search(String query) {
        activity.getSearchView().setQuery(query, true);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && !StorageUtils.tracks.isEmpty());
        layout(list);
        // Callers click the first row, so it must exist after layout.
        assertNotNull(list.getChildAt(0));
        return list;
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Track t : StorageUtils.tracks) titles.add(t.getTitle());
        return titles;
    }
}
