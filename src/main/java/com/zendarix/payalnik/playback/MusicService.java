package com.zendarix.payalnik.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.model.Track;
import app.music.servers.ApiRequest;
import app.playback.events.PlaybackCallback;
import app.playback.player.ExoPlayerBackend;
import app.playback.player.MediaPlayerEngine;
import app.playback.player.PlayerBackend;
import app.playback.player.PlayerController;
import app.playback.receiver.ControlReceiver;
import app.playback.receiver.HeadsetPlugReceiver;
import app.playback.service.MusicServiceConnector;
import app.playback.service.StartPlaybackTask;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MyApp;

import java.util.ArrayList;
import java.util.Random;

/**
 * Bound playback service: plays the current item of the playlist the list hands over, through the
 * engines behind a PlayerController (ExoPlayerBackend for streams, MediaPlayerEngine for files), and
 * reports every change to the connector's callbacks with the PlaybackCallback codes.
 */
public class MusicService extends Service {

    /** seekTo values that are commands: stop the current load / the server was switched. */
    public static final int CANCEL_LOAD = 556677;
    public static final int SERVER_SWITCHED = 11223344;
    /** prepareWithCallback's message carries this in arg1 when preparing failed. */
    public static final int PREPARE_FAILED = 65464;
    private static final int NOTIFICATION_ID = 4711;
    private static final String CHANNEL_ID = "msc";

    public final class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * One load of one track: StartPlaybackTask fills it on a worker thread (server, its answer,
     * the trace in log) and playPath hands the path back to the service on the main thread. A newer
     * load replaces it, and whatever the old one still delivers is dropped.
     */
    public static final class ServiceState {
        public final StringBuilder log = new StringBuilder();
        /**
         * cancelLoad cancels it only while pendingTask is still set.
         */
        public ApiRequest request;
        public final MusicService service;
        /** The server's answer: null when the track can be played, else its message. */
        public String described;
        public Track track;
        /**
         * Set while the worker runs. onTaskDone clears it, and after that a cancel no longer
         * reaches the server request.
         */
        public Thread pendingTask;

        public ServiceState(MusicService service, Track track) {
            this.service = service;
            this.track = track;
        }

        public void playPath(String path) {
            service.playPath(this, path);
        }
    }

    /** The mode describeTrack is asked for: playing (a download asks with its own mode). */
    public int describeMode = 0;

    private final IBinder binder = new LocalBinder();
    private Handler handler;
    private PlayerController controller;
    private ExoPlayerBackend streamBackend;
    private MediaPlayerEngine fileBackend;
    private HeadsetPlugReceiver headsetReceiver;

    private ArrayList<Track> playlist = new ArrayList<>();
    private Track currentItem;
    private ServiceState state;
    /** The load whose path the engine holds: the engine's events are about its track. */
    private ServiceState engineLoad;
    /** Id of the track being loaded, -1 when no load runs. */
    private int loadingId = -1;
    private boolean prepared;
    private boolean looping;
    private boolean shuffling;
    private final Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        // Worker results are posted to the main thread through this handler.
        handler = new Handler(Looper.getMainLooper());
        controller = new PlayerController(this);
        headsetReceiver = new HeadsetPlugReceiver(this);
        headsetReceiver.register();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Cancelled first: state becomes null, so a worker that is still running cannot reach the
        // released engines.
        cancelLoad();
        headsetReceiver.unregister();
        if (streamBackend != null) {
            streamBackend.release();
        }
        if (fileBackend != null) {
            fileBackend.release();
        }
        cancelNotification();
        super.onDestroy();
    }

    // ---- state the connector and the list read

    /** Id of the track being loaded (the list shows its load indicator), -1 when none. */
    public int getLoadingId() {
        return loadingId;
    }

    /** Playback position of the current item in ms. */
    public int position() {
        // 0 until the engine is prepared and ready.
        return prepared && controller.isBackendReady() ? controller.backend.getCurrentPosition() : 0;
    }

    public Track getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return prepared && controller.isPlayingSafely();
    }

    /** True while a track is being loaded (the callers then show "busy"). */
    public boolean isLoading() {
        return loadingId != -1;
    }

    public boolean isShuffling() {
        return shuffling;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setShuffling(boolean shuffling) {
        this.shuffling = shuffling;
        updateNotification();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        updateNotification();
    }

    /** Where the current item stands, in ms; the connector resumes it when it is inside the item. */
    public int getElapsed() {
        return position();
    }

    /** Length of the current item in ms (the engine's, else the server's). */
    public int getDuration() {
        if (currentItem == null) {
            return 0;
        }
        int duration = prepared && controller.isBackendReady() ? controller.backend.getDuration() : 0;
        // The engine's length comes first. When it is 0 or less, the server's length is used, e.g.
        // 215000.
        return duration > 0 ? duration : (int) currentItem.duration;
    }

    public void setPlaylist(ArrayList<Track> list) {
        // Copied, so later changes to the caller's list do not shift the indexes skip relies on.
        playlist = list != null ? new ArrayList<>(list) : new ArrayList<Track>();
    }

    // ---- commands

    /**
     * Starts a new item: the one playing halts, the load of the new one starts on a worker
     * (StartPlaybackTask: the server's describeTrack, then playPath).
     */
    public void playTrack(Track track) {
        if (track == null) {
            return;
        }
        // Cancelled first: with state null, anything the previous load still delivers is dropped.
        cancelLoad();
        Track previous = currentItem;
        // Only a playing item is halted and reported paused; a paused one is left as it is.
        if (previous != null && isPlaying()) {
            controller.tryHalt();
            send(previous, PlaybackCallback.Companion.getPaused());
        }
        prepared = false;
        currentItem = track;
        // Set before the worker starts, so the list shows the indicator at once. It ends in
        // onPrepared or cancelLoad.
        loadingId = (int) track.id;
        send(track, PlaybackCallback.Companion.getTrackChanged());

        final ServiceState load = new ServiceState(this, track);
        // Made current before the worker starts, so its results pass the load == state checks.
        state = load;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new StartPlaybackTask(load).run();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception becomes the server message, so onTaskDone fails the load
                    // instead of leaving it hanging.
                    load.described = String.valueOf(e);
                }
                // Posted even after a cancel; onTaskDone then drops it because the load is no
                // longer current.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskDone(load);
                    }
                });
            }
        }, "StartPlaybackTask");
        // Set before start, so cancelLoad can tell that the worker is still running.
        load.pendingTask = worker;
        worker.start();
    }

    /** Continues the current item where it was paused. */
    public void resume() {
        // Only a prepared item that is not playing resumes. During a load this does nothing.
        if (currentItem == null || !prepared || isPlaying()) {
            return;
        }
        try {
            controller.backend.start();
            send(currentItem, PlaybackCallback.Companion.getResumed());
            updateNotification();
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackError();
        }
    }

    /**
     * Moves in the playlist by step (shuffling picks any other item going forward); false when
     * there is nothing to move to.
     */
    public boolean skip(int step) {
        if (playlist.isEmpty()) {
            return false;
        }
        // -1 when there is no current item or it is not in the playlist, so step 1 then starts at
        // index 0.
        int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
        int next;
        // Shuffle needs at least two items, since with one the loop could never find another
        // index. Going back ignores shuffle.
        if (shuffling && step > 0 && playlist.size() > 1) {
            do {
                next = random.nextInt(playlist.size());
            } while (next == index);
        } else {
            next = index + step;
        }
        // Example: index 4 of 5 items with step 1 gives 5, which is out of range, so the result is
        // false.
        if (next < 0 || next >= playlist.size()) {
            return false;
        }
        playTrack(playlist.get(next));
        return true;
    }

    public void pause() {
        if (isPlaying()) {
            try {
                controller.backend.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Paused is told even when the engine's pause threw.
            send(currentItem, PlaybackCallback.Companion.getPaused());
            updateNotification();
        }
    }

    /** Stops playback and the service; the mini player closes. */
    public void stop() {
        cancelLoad();
        Track track = currentItem;
        if (controller.isBackendReady()) {
            controller.stopBackend();
        }
        prepared = false;
        currentItem = null;
        cancelNotification();
        if (track != null) {
            send(track, PlaybackCallback.Companion.getStopped());
            send(track, PlaybackCallback.Companion.getClosed());
        }
        stopSelf();
    }

    /**
     * 556677 stops the current load (a new search, the row's load indicator tapped); 11223344 (the
     * server was switched) also drops the playlist of the old server. Any other value stands for
     * the place the item is at (the notification's action passes the service's position): the
     * engines have no seek, so there the item toggles between playing and paused.
     */
    public void seekTo(int pos) {
        if (pos == CANCEL_LOAD || pos == SERVER_SWITCHED) {
            Track track = currentItem;
            // Stopped is told only when a load was running. An item already playing goes on.
            boolean wasLoading = cancelLoad();
            if (wasLoading && track != null) {
                send(track, PlaybackCallback.Companion.getStopped());
            }
            if (pos == SERVER_SWITCHED) {
                playlist = new ArrayList<>();
            }
        } else if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    // ---- engine events

    /** An engine's error; one that comes before the running load's path reached the engine is the previous item's. */
    public void onPlaybackError() {
        if (!staleEngineEvent()) {
            endWithError();
        }
    }

    private void endWithError() {
        Track track = currentItem;
        // Judged before cancelLoad clears state: a load the server accepted whose path is not http
        // is a local file.
        boolean local = state != null && state.described == null && track != null && track.getPath() != null
                && !track.getPath().startsWith("http");
        cancelLoad();
        prepared = false;
        if (track != null) {
            if (local) {
                // a downloaded file that cannot be played any more: its record goes
                send(track, PlaybackCallback.Companion.getCodeMinus7());
            }
            send(track, PlaybackCallback.Companion.getStopped());
        }
        updateNotification();
    }

    /** End of the item: again when looping, else the next one; at the end of the list it stops. */
    public void onPlaybackEnded() {
        Track track = currentItem;
        // Stale: the engine finished an item before the current load handed it a path.
        if (track == null || staleEngineEvent()) {
            return;
        }
        if (looping) {
            // Looping reloads the same track through the full load, the server included.
            playTrack(track);
        } else if (!skip(1)) {
            prepared = false;
            send(track, PlaybackCallback.Companion.getStopped());
            updateNotification();
        }
    }

    public void onPlaybackCompleted() {
        onPlaybackEnded();
    }

    private boolean staleEngineEvent() {
        // A null state, meaning no load or a cancelled one, never counts as stale, so the playing
        // item's events still act.
        return state != null && state != engineLoad;
    }

    /** Rebuilds the engine after halting it failed. */
    public void recoverPlayer() {
        // The released engine is dropped and built again on demand, so the controller never keeps
        // a released one.
        PlayerBackend failed = controller.backend;
        if (failed != null) {
            failed.release();
        }
        prepared = false;
        if (failed == streamBackend) {
            streamBackend = null;
            controller.backend = streamBackend();
        } else if (failed == fileBackend) {
            fileBackend = null;
            controller.backend = fileBackend();
        }
    }

    // ---- loading

    /** On the main thread once StartPlaybackTask is done: a server message or no path fails the load. */
    private void onTaskDone(ServiceState load) {
        // A load replaced or cancelled since then: its result is dropped.
        if (load != state) {
            return;
        }
        load.pendingTask = null;
        // Success needs nothing here, as playPath already took the path during the task.
        if (load.described != null || load.track == null || load.track.getPath() == null) {
            failLoad(load);
        }
    }

    void playPath(ServiceState load, String path) {
        if (load != state || path == null) {
            return;
        }
        // Both http and https go to the streaming engine; any other path is a local file.
        PlayerBackend engine = path.startsWith("http") ? streamBackend() : fileBackend();
        if (controller.backend != null && controller.backend != engine) {
            // Halts the other engine so that two never play at once.
            controller.tryHalt();
        }
        controller.backend = engine;
        // From here the engine's events belong to this load, and earlier ones are stale.
        engineLoad = load;
        try {
            controller.stopBackend();
            controller.setDataPath(path);
            // Loaded: the engine has its path. Told here, apart from started, as the list binds
            // only the first of a row's payloads in a frame.
            send(load.track, PlaybackCallback.Companion.getTrackLoaded());
            engine.prepareWithCallback(path, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // onPrepared checks the load again, as another may have started while this one
                    // prepared.
                    onPrepared(load, msg);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            failLoad(load);
        }
    }

    private void onPrepared(ServiceState load, Message msg) {
        if (load != state) {
            return;
        }
        // Only PREPARE_FAILED in arg1 means failure; any other message counts as prepared.
        if (msg.arg1 == PREPARE_FAILED) {
            failLoad(load);
            return;
        }
        // The load ends only when the engine is prepared, so isLoading is false from here.
        loadingId = -1;
        prepared = true;
        try {
            controller.backend.start();
        } catch (Exception e) {
            e.printStackTrace();
            // engineLoad is this load, so the error is not stale and ends it.
            onPlaybackError();
            return;
        }
        send(load.track, PlaybackCallback.Companion.getStarted());
        updateNotification();
    }

    private void failLoad(ServiceState load) {
        // A late failure of an old load cannot stop a newer item.
        if (load != state) {
            return;
        }
        endWithError();
    }

    /** Stops a load that runs (the server's request too); true when there was one. */
    private boolean cancelLoad() {
        ServiceState load = state;
        // Cleared first so the worker's late results are dropped.
        state = null;
        boolean wasLoading = loadingId != -1;
        loadingId = -1;
        // Only a worker still running has a server request worth cancelling.
        if (load != null && load.pendingTask != null && load.request != null) {
            load.request.cancelRequest();
        }
        return wasLoading;
    }

    private ExoPlayerBackend streamBackend() {
        if (streamBackend == null) {
            streamBackend = new ExoPlayerBackend();
            streamBackend.attach(this);
        }
        return streamBackend;
    }

    private MediaPlayerEngine fileBackend() {
        if (fileBackend == null) {
            fileBackend = new MediaPlayerEngine();
            fileBackend.attach(this);
        }
        return fileBackend;
    }

    /** Tells every registered callback, on the main thread, in the order the events happen. */
    private void send(final Track track, final int code) {
        // A copy, so a callback that registers or removes callbacks while being told does not
        // change the loop.
        ArrayList<PlaybackCallback> callbacks = new ArrayList<>(MyApp.Companion.getInstance().getMusicServiceHelper().callbacks);
        for (PlaybackCallback callback : callbacks) {
            callback.onTrackEvent(track, code);
        }
    }

    // ---- notification: its actions reach ControlReceiver

    private void updateNotification() {
        Track track = currentItem;
        // With no item, the notification goes rather than showing an old title.
        if (track == null) {
            cancelNotification();
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26 on; "> 25" is the same test.
        if (Build.VERSION.SDK_INT > 25) {
            // Created once; later calls find the channel already there.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.player_channel), NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Ongoing only while playing, so a paused notification can be swiped away.
        builder.setSmallIcon(R.mipmap.icon)
                .setContentTitle(track.getTitle())
                .setContentText(track.artist)
                .setOngoing(isPlaying())
                .addAction(action(MusicServiceConnector.getLoopAction(), R.string.player_loop))
                .addAction(action(MusicServiceConnector.getPlayPauseAction(), isPlaying() ? R.string.player_pause : R.string.player_play))
                .addAction(action(MusicServiceConnector.getShuffleAction(), R.string.player_shuffle))
                .addAction(action(MusicServiceConnector.getStopAction(), R.string.player_stop));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private Notification.Action action(String tag, int title) {
        Intent intent = new Intent(tag).setClass(this, ControlReceiver.class);
        // The action's hash as request code keeps one PendingIntent per action. Android 12 and
        // later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(R.mipmap.icon, getString(title), pendingIntent).build();
    }

    private void cancelNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
