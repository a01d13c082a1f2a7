package com.zendarix.payalnik.playback;

import static testsupport.Screen.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.MainLooper.idle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import app.db.TrackDatabaseHelper;
import app.model.Track;
import app.playback.events.PlaybackCallback;
import app.playback.service.MusicServiceConnector;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import stubs.host.HostSettings;
import stubs.servers.Catalogue;
import stubs.servers.JamendoRelay;

/**
 * A track tapped in the list plays in MusicService: the relay's audio as a stream through
 * ExoPlayer, a downloaded file through MediaPlayer (Robolectric's, told the file's length).
 * Robolectric's AudioTrack takes a stream's whole audio before it starts, so a stream ends as soon
 * as the clock moves on after it started (and pausing it meets its end): the tests move the clock a
 * millisecond at a time, act on a stream as it starts, and pause downloaded files.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * The status codes the callbacks report, read through the companion's getters.
     */
    private static final PlaybackCallback.StatusCodes CODES = PlaybackCallback.Companion;
    private JamendoRelay relay;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MusicServiceConnector connector;
    /**
     * Codes in the order the callbacks gave them; some tests compare the whole list, others only
     * its tail.
     */
    private final List<Integer> events = new ArrayList<>();
    /** The events with their tracks, for a failure's message. */
    private final StringBuilder log = new StringBuilder();

    @Before
    public void setUp() {
        // Frames come as the clock runs, as on a device, instead of each one moving the clock on.
        ShadowChoreographer.setPaused(true);
        relay = new JamendoRelay();
        // Set before the activity is built, so every request the app makes from then on goes to
        // the relay.
        HostSettings.put(JamendoRelay.INTERMEDIATE_SERVER, relay.url());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        connector = MyApp.Companion.getInstance().getMusicServiceHelper();
        // Registered after setup, so events given while the activity was built are not in the
        // list.
        connector.callbacks.add((track, code) -> {
            events.add(code);
            log.append(code).append(' ').append(track.getTitle()).append("; ");
        });
    }

    @After
    public void tearDown() {
        controller.close();
        relay.close();
    }

    @Test
    public void tappingAListedTrackPlaysItInTheServiceMiniPlayerAndRow() {
        search("rain");
        // A "rain" search lists Morning Rain, Rain Dance and Summer Rain in that order; the tests
        // rely on these positions.
        tap(1);
        waitFor("Rain Dance playing", () -> playing("Rain Dance"));

        // A track that isn't downloaded is fetched from the relay by its id.
        assertTrue(relay.requests.contains("/audio/1002.wav"));
        View player = activity.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Rain Dance", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("The Pines", ((TextView) player.findViewById(R.id.tvArtist)).getText().toString());
        assertEquals(R.drawable.ic_pause_black, background(player.findViewById(R.id.btn_play)));
        // The playing row's cover turns into the play arrow; the others keep their own.
        assertEquals(R.drawable.ic_play_arrow_black, cover(1));
        assertNotEquals(R.drawable.ic_play_arrow_black, cover(0));
    }

    @Test
    public void aDownloadedTrackPlaysItsFileAndPlayPauseToggles() throws Exception {
        // 172000 ms is 2 min 52 s: waitFor moves the clock at most about 30 s in all, so the file
        // never ends here.
        downloaded("1004", 172000);
        search("harbour");
        tap(0);
        waitFor("Quiet Harbour playing", () -> playing("Quiet Harbour"));
        assertFalse("not streamed", relay.requests.contains("/audio/1004.wav"));
        // A position past zero shows that resuming goes on from it instead of starting over.
        waitFor("its position", () -> connector.service.position() >= 500);
        View player = activity.findViewById(R.id.player_view);

        // No clock moves between these clicks and checks, so the pause must take effect within the
        // click and the position cannot drift.
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(connector.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, background(player.findViewById(R.id.btn_play)));
        int pausedAt = connector.service.position();
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(playing("Quiet Harbour"));
        assertEquals("goes on where it was", pausedAt, connector.service.position());
        assertEquals(R.drawable.ic_pause_black, background(player.findViewById(R.id.btn_play)));
    }

    @Test
    public void theNotificationsActionsReachTheService() throws Exception {
        downloaded("1004", 172000);
        search("harbour");
        tap(0);
        waitFor("Quiet Harbour playing", () -> playing("Quiet Harbour"));

        // Actions are found by their shown title; waitFor then lets the broadcast reach the
        // service.
        notificationAction(R.string.player_pause).send(); // "_-ps" to ControlReceiver
        waitFor("paused", () -> !connector.isPlaying());
        notificationAction(R.string.player_play).send(); // "_-ps" again
        waitFor("resumed", () -> playing("Quiet Harbour"));
        notificationAction(R.string.player_loop).send(); // "_-pr"
        waitFor("looping", connector::isLooping);
        notificationAction(R.string.player_shuffle).send(); // "_-cl"
        waitFor("shuffling", connector::isShuffling);
        notificationAction(R.string.player_stop).send(); // "_-cn"
        waitFor("closed", () -> activity.findViewById(R.id.player_view).getVisibility() == View.GONE);
        assertNull(connector.getCurrentItem());
    }

    @Test
    public void nextAndPreviousMoveInThePlaylist() {
        search("rain");
        tap(0);
        waitFor("Morning Rain playing", () -> playing("Morning Rain"));
        View player = activity.findViewById(R.id.player_view);

        player.findViewById(R.id.btn_next).performClick();
        waitFor("Rain Dance playing", () -> playing("Rain Dance"));
        player.findViewById(R.id.btn_prev).performClick();
        waitFor("Morning Rain playing again", () -> playing("Morning Rain"));
        assertEquals("Morning Rain", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void thePreviousItemsLateEngineEventsLeaveTheNewLoad() {
        search("rain");
        tap(0);
        waitFor("Morning Rain playing", () -> playing("Morning Rain"));
        tap(1);
        // as the previous stream's error and end come in before the new load reaches the engine
        connector.service.onPlaybackError();
        connector.service.onPlaybackEnded();
        waitFor("Rain Dance playing", () -> playing("Rain Dance"));
        // Those late events must not stop the new item; the log names each event's track if one
        // did.
        assertFalse(log.toString(), events.contains(CODES.getStopped()));
    }

    @Test
    public void theEndOfATrackGoesOnToTheNextAndStopsAtTheEndOfTheList() {
        search("rain");
        tap(1);
        waitFor("Rain Dance playing", () -> playing("Rain Dance"));
        // A stream ends as soon as the clock moves after it starts, so the next one follows with
        // no action from the test.
        waitFor("Summer Rain playing after it", () -> playing("Summer Rain"));
        // Summer Rain is last in the list: its end gives stopped, and the item stays current.
        waitFor("the end of the list", () -> events.get(events.size() - 1) == CODES.getStopped());
        assertFalse(connector.isPlaying());
        assertEquals("Summer Rain", connector.getCurrentItem().getTitle());
    }

    @Test
    public void headsetUnplugPauses() throws Exception {
        downloaded("1004", 172000);
        search("harbour");
        tap(0);
        waitFor("Quiet Harbour playing", () -> playing("Quiet Harbour"));

        // A state of 0 in this broadcast means the headset was unplugged.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor("paused", () -> !connector.isPlaying());
        assertEquals(CODES.getPaused(), (int) events.get(events.size() - 1));
        assertEquals("Quiet Harbour", connector.getCurrentItem().getTitle());
    }

    @Test
    public void aStreamThatFailsReachesTheCallbacksAsTheErrorCode() {
        relay.failAudio = true;
        search("harbour");
        tap(0);
        waitFor("the error", () -> events.contains(CODES.getStopped()));

        // MainActivity's -3, -4, -8: never started
        assertEquals(List.of(CODES.getTrackChanged(), CODES.getTrackLoaded(), CODES.getStopped()), events);
        assertFalse(connector.isPlaying());
        assertFalse("no longer loading", connector.isLoading());
        View player = activity.findViewById(R.id.player_view);
        assertEquals(R.drawable.ic_play_arrow_black, background(player.findViewById(R.id.btn_play)));
        assertEquals(View.GONE, row(0).findViewById(R.id.load_track_progress).getVisibility());
    }

    @Test
    public void aDownloadedFileThatFailsLosesItsRecord() throws Exception {
        // The error comes 1000 ms into playback, with MEDIA_ERROR_IO as its extra code.
        downloaded("1004", 172000).scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        search("harbour");
        tap(0);
        waitFor("Quiet Harbour playing", () -> playing("Quiet Harbour"));

        waitFor("the error", () -> events.contains(CODES.getStopped()));
        // -7: MainActivity drops the download's record
        assertEquals(List.of(CODES.getCodeMinus7(), CODES.getStopped()), events.subList(events.size() - 2, events.size()));
        Track listed = connector.getCurrentItem();
        assertNull("the record is gone", listed.localPath);
        assertEquals(5, listed.state);
        TrackDatabaseHelper records = new TrackDatabaseHelper(activity);
        // The cursor closes with the try block; no row may be left for the track's id.
        try (Cursor cursor = records.getReadableDatabase().query(records.getTableName(3), null,
                records.trackIdColumn + "=?", new String[] {"1004"}, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    // ---- helpers

    /**
     * A catalogue track downloaded before: its file and its record, as a download leaves them; the
     * media player knows the file's length, as a device's decoder would find it.
     */
    private ShadowMediaPlayer.MediaInfo downloaded(String id, int lengthMs) throws Exception {
        Catalogue.Entry entry = Catalogue.byId(id);
        // The file takes the track's title as its name.
        File file = new File(activity.getFilesDir(), entry.title + ".wav");
        Files.write(file.toPath(), entry.wav());
        Track track = new Track(3, id, entry.title, null);
        track.localPath = file.getAbsolutePath();
        new TrackDatabaseHelper(activity).insertTrack(track);
        // The second argument is the delay before preparation completes: 50 ms, so 50 waitFor
        // steps.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(lengthMs, 50);
        // Keyed by the same absolute path the record holds, so the service's data source finds
        // this media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), media);
        return media;
    }

    private boolean playing(String title) {
        Track current = connector.getCurrentItem();
        // False after a stop, when there is no current item.
        return connector.isPlaying() && current != null && title.equals(current.getTitle());
    }

    private void search(String query) {
        // A menu of its own: onCreateOptionsMenu fills it with the search item, and setQuery with
        // true submits the query.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // This waits only for some rows, not for rows that match the query.
        waitFor("the list", () -> list().getAdapter().getItemCount() > 0);
    }

    private void tap(int position) {
        row(position).performClick();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private View row(int position) {
        RecyclerView list = list();
        // Laid out before every lookup: a row that is not bound has no view holder, and itemView
        // would throw.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int cover(int position) {
        return shadowOf(((ImageView) row(position).findViewById(R.id.imTitle)).getDrawable()).getCreatedFromResId();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private PendingIntent notificationAction(int title) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            for (Notification.Action a : notification.actions) {
                // The first action anywhere with this title in the current locale wins.
                if (a.title.toString().equals(activity.getString(title))) return a.actionIntent;
            }
        }
        throw new AssertionError("no notification action " + activity.getString(title));
    }

    /**
     * Lets the clock run, a millisecond at a time, running what is due on the main looper after
     * each, until the condition holds: a stream that has started is seen before it ends.
     */
    private void waitFor(String what, BooleanSupplier condition) {
        // The limit is wall-clock time, not the shadow clock: each step moves the clock 1 ms and
        // sleeps at least 1 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " " + events + " " + log);
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            // Runs the main-looper tasks that came due at the new time.
            idle();
            // Real time for the background threads, such as the player's and the relay's, to post
            // their results.
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
