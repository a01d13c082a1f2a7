package app.download.notification;

import static testsupport.Screen.layout;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import app.model.Track;
import app.storage.StorageUtils;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import stubs.host.HostSettings;
import stubs.servers.Catalogue;
import stubs.servers.JamendoRelay;

/** A row's download button downloads the track into the music folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private JamendoRelay relay;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        relay = new JamendoRelay();
        HostSettings.put(JamendoRelay.INTERMEDIATE_SERVER, relay.url());
        // The permission must be granted before the activity is built in setUp.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as on a device, the public Music folder lies in the external storage (FileProvider's root)
        ShadowEnvironment.setExternalStorageDirectory(music().getParentFile().toPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerview);
        // Every test starts from a "rain" search that finds three tracks. Positions 0 to 2 below
        // refer to those rows.
        search("rain", 3);
    }

    @After
    public void tearDown() {
        // The latch is cleared before the relay closes, so no later file request waits on this
        // test's latch.
        relay.holdFiles = null;
        controller.close();
        relay.close();
    }

    @Test
    public void downloadWritesTheFileNotifiesAndLaterSearchesMarkIt() {
        Track track = StorageUtils.tracks.get(0);
        // The relay holds the file until countDown, so the download stays partway through while it
        // is inspected.
        relay.holdFiles = new CountDownLatch(1);
        clickDownload(0);
        waitUntil(() -> track.state == 4);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_progress).getVisibility());
        ProgressBar bar = notification(track).contentView.apply(activity, null).findViewById(R.id.notif_progress);
        // The progress must be strictly between 0 and 100, so the download is still partial.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        // A wake lock is held while the download runs and is released after it completes.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        relay.holdFiles.countDown();
        // The title must match exactly, including the space before the colon.
        waitUntil(() -> "Download completed : Music".equals(notification(track).extras.getString(Notification.EXTRA_TITLE)));
        assertNotNull("opens the file", notification(track).contentIntent);
        File file = new File(music(), "Morning Rain.mp3");
        assertEquals(file.getPath(), track.localPath);
        // The saved bytes must equal the catalogue entry's wav bytes, even though the file is
        // named .mp3.
        assertFile(file, Catalogue.byId("1001"));
        waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertDownloaded(0, true);

        // A new search must find the file written earlier and report state 2 with its path.
        search("morning", 1);
        assertEquals(2, StorageUtils.tracks.get(0).state);
        assertEquals(file.getPath(), StorageUtils.tracks.get(0).getPath());
        assertDownloaded(0, true);
    }

    @Test
    public void failingLinkEndsInTheStatusNotificationAndTheDownloadButton() {
        Track track = StorageUtils.tracks.get(1);
        // The stream URL points at an audio id the relay has no file for.
        track.setStreamUrl(relay.url() + "audio/9999.wav");
        clickDownload(1);
        waitUntil(() -> track.state == 6);
        assertEquals("File not found", notification(track).extras.getString(Notification.EXTRA_TITLE));
        assertDownloaded(1, false);
        // A failed download must leave nothing in the music folder.
        assertEquals(0, music().list().length);
    }

    @Test
    public void dismissingTheProgressNotificationCancels() throws Exception {
        Track track = StorageUtils.tracks.get(0);
        relay.holdFiles = new CountDownLatch(1);
        clickDownload(0);
        waitUntil(() -> track.state == 4);
        // The delete intent names this app's package, so the broadcast goes only to this app.
        assertEquals("only this app hears it", app.getPackageName(), shadowOf(notification(track).deleteIntent).getSavedIntent().getPackage());
        notification(track).deleteIntent.send();
        waitUntil(() -> track.state == 6);
        // The file is released only after cancelling. The single audio request shows there was no
        // retry.
        relay.holdFiles.countDown();
        assertEquals(0, music().list().length);
        assertDownloaded(0, false);
        assertEquals(1, audioRequests());
    }

    @Test
    public void losingTheNetworkStallsAndItsReturnResumes() {
        Track track = StorageUtils.tracks.get(2);
        relay.holdFiles = new CountDownLatch(1);
        clickDownload(2);
        waitUntil(() -> track.state == 4);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Changing the shadow's network sends no broadcast of its own, so CONNECTIVITY_ACTION is
        // sent by hand.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> stalled(track));
        relay.holdFiles.countDown();
        // The latch is cleared so the resumed request is not held. State stays 4 while the
        // download is stalled.
        relay.holdFiles = null;
        assertEquals(4, track.state);

        network.setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> track.state == 2);
        // There are two audio requests: the first one and the one that resumed it.
        assertEquals(2, audioRequests());
        assertFile(new File(music(), "Summer Rain.mp3"), Catalogue.byId("1005"));
    }

    private void search(String query, int found) {
        activity.getSearchView().setQuery(query, true);
        // The wait covers the relay receiving the query, the track count, and the list being
        // visible again.
        waitUntil(() -> relay.queries.contains(query) && StorageUtils.tracks.size() == found && list.getVisibility() == View.VISIBLE);
    }

    private void clickDownload(int position) {
        row(position).findViewById(R.id.download_track).performClick();
    }

    private View row(int position) {
        // View holders exist only for rows that have been laid out; without layout the lookup can
        // return null.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertDownloaded(int position, boolean downloaded) {
        View row = row(position);
        assertEquals(downloaded ? View.VISIBLE : View.GONE, row.findViewById(R.id.download_complete).getVisibility());
        assertEquals(downloaded ? View.GONE : View.VISIBLE, row.findViewById(R.id.download_track).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_progress).getVisibility());
    }

    private Notification notification(Track track) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the track id cast to int.
        return shadowOf(manager).getNotification((int) track.id);
    }

    private boolean stalled(Track track) {
        for (ParallelDownloader.DownloadThread thread : ParallelDownloader.Companion.getInstance(null).threads) {
            if (thread.track == track && thread.stalled) return true;
        }
        return false;
    }

    private int audioRequests() {
        int n = 0;
        // Only /audio/ paths are counted, so search requests are left out.
        for (String path : relay.requests) if (path.startsWith("/audio/")) n++;
        return n;
    }

    private static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    private static void assertFile(File file, Catalogue.Entry entry) {
        try {
            assertArrayEquals(entry.wav(), Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
