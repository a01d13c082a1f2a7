package app.download.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import app.common.AppPrefs;
import app.db.TrackDatabaseHelper;
import app.encoder.ConvertResult;
import app.model.Track;
import app.music.servers.ApiRequest;
import app.music.servers.ServerRegistry;
import app.prefs.debug.Tracker;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.audioconverter.AudioConverterNative;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Downloads the queued tracks, four at a time, into the download folder ("d_path", by default the
 * public Music folder): the link from the server, the transfer with okhttp, progress into the
 * notification and to the listeners, a non-MP3 file converted to MP3, the file recorded, then the
 * completion or status notification. A lost connection stalls the transfers; its return resumes
 * them where they stood.
 */
public final class ParallelDownloader {

    /**
     * One downloader per process: the notifier passed on any later getInstance call is ignored.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private ParallelDownloader instance;

        public synchronized ParallelDownloader getInstance(DownloadNotifier notifier) {
            if (instance == null) {
                instance = new ParallelDownloader(notifier);
            }
            return instance;
        }
    }

    public final LinkedBlockingQueue<Track> queue = new LinkedBlockingQueue<>();
    /**
     * Four daemon workers, started by the constructor; they never keep the process alive by
     * themselves.
     */
    public final DownloadThread[] threads = new DownloadThread[4];
    public final DownloadNotifier listener;

    /**
     * readTimeout applies to each read, so a long but steady transfer does not time out.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /** The notifier and the listeners work on the main thread. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written from the network receiver's thread and read by every worker.
     */
    private volatile boolean connected = true;

    private ParallelDownloader(DownloadNotifier notifier) {
        this.listener = notifier;
        for (int i = 0; i < threads.length; i++) {
            threads[i] = new DownloadThread(i);
            threads[i].start();
        }
    }

    /**
     * From the network receiver: without a connection the running transfers stop and wait; when it
     * returns (or the address changed) they start again. An event that says "not connected" while
     * the device is online changes nothing.
     */
    public void notifyThreads(boolean connected, boolean wifiOrLost) {
        boolean online = connected || MyApp.Companion.getInstance().isNetworkConnected();
        this.connected = online;
        for (DownloadThread thread : threads) {
            // Cancelling the call makes the worker's execute or read throw; with restart set,
            // transfer waits for the connection and then resumes from the file's length.
            if (!online || wifiOrLost) {
                thread.restart = true;
                Call call = thread.call;
                if (call != null) {
                    call.cancel();
                }
            }
            // Only a thread parked in awaitConnection needs waking.
            if (online && thread.stalled) {
                thread.signalWaiter();
            }
        }
    }

    public final class DownloadThread extends Thread {
        /** The track this thread downloads now, null while it waits for one. */
        public volatile Track track;
        /** The pid the notifier's last cancel hit this thread with: the track's id means "cancelled". */
        public volatile long cancelledPid;
        /**
         * The running okhttp call, kept so notifyThreads can cancel it.
         */
        public volatile Call call;
        /** True while the thread waits for the connection to return. */
        public volatile boolean stalled;
        volatile boolean restart;
        private final ReentrantLock lock = new ReentrantLock();
        private final Condition waiter = lock.newCondition();

        DownloadThread(int index) {
            super("download-" + index);
            setDaemon(true);
        }

        public void signalWaiter() {
            lock.lock();
            try {
                waiter.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            while (true) {
                Track next;
                try {
                    // Blocks until a track is queued; an interrupt ends the worker.
                    next = queue.take();
                } catch (InterruptedException e) {
                    return;
                }
                // Cleared before the new track is published, so a cancel aimed at the previous
                // track does not carry over.
                cancelledPid = 0;
                restart = false;
                track = next;
                try {
                    download(next);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The thread reads as idle again: no call to cancel, no track.
                    call = null;
                    track = null;
                }
            }
        }

        private boolean cancelled(Track track) {
            return cancelledPid == track.id;
        }

        /** Waits for the connection; false when the download was cancelled meanwhile. */
        private boolean awaitConnection(Track track) {
            lock.lock();
            try {
                stalled = true;
                // The loop also covers spurious wakeups. A cancel is noticed only after some
                // signal wakes the thread.
                while (!connected && !cancelled(track)) {
                    waiter.await();
                }
            } catch (InterruptedException e) {
                // An interrupt counts as a cancel.
                return false;
            } finally {
                stalled = false;
                lock.unlock();
            }
            return !cancelled(track);
        }

        private void download(final Track track) {
            // Posted first; main-thread tasks run in posting order, so every progress update comes
            // after this notification.
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.showStartNotification(track);
                }
            });
            // Held for the whole download and released in finally on every path, keyed by the
            // track's id.
            PhoneLock.Companion.getInstance().acquire(track.id);
            File file = null;
            try {
                String dir = AppPrefs.instance.getDirectoryPath(AppPrefs.instance.getDirPathKey());
                // the server gives the link (a YouTube track is converted by its API first)
                ApiRequest server = ServerRegistry.INSTANCE.getServer();
                // Fills in the track's stream address; a non-null result is the failure text.
                String failure = server.describeTrack(track, YTS.MODE_DOWNLOAD);
                String url = track.getStreamUrl() != null ? track.getStreamUrl() : track.getFallbackPath();
                // describeTrack can take long, so a cancel made meanwhile is checked before any
                // file is made.
                if (cancelled(track)) {
                    onMain(cancelTask(track));
                    return;
                }
                if (failure != null || url == null) {
                    fail(track, DownloadNotifier.Companion.getErrorBrokenLink());
                    return;
                }
                // A null name means no usable path in the folder.
                String name = Track.Companion.findUniquePath(track.getTitle() + track.getExtension(), dir);
                if (name == null) {
                    fail(track, DownloadNotifier.Companion.getErrorLocationNotWritable());
                    return;
                }
                file = new File(dir, name);
                int status = transfer(track, url, file);
                // Both a cancel and a failure delete the partial file, so no incomplete file is
                // left.
                if (status == DownloadNotifier.Companion.getCodeCancelled()) {
                    file.delete();
                    onMain(cancelTask(track));
                    return;
                }
                if (status != DownloadNotifier.Companion.getCodeOk()) {
                    file.delete();
                    fail(track, status);
                    return;
                }
                // The extension is compared ignoring case; only non-MP3 files are converted.
                if (!".mp3".equalsIgnoreCase(track.getExtension())) {
                    file = convert(track, file, dir, url);
                }
                // Set before the insert so the database row records the final (possibly converted)
                // file.
                track.localPath = file.getPath();
                new TrackDatabaseHelper(MyApp.Companion.getInstance()).insertTrack(track);
                onMain(completeTask(track));
            } catch (Exception e) {
                e.printStackTrace();
                if (file != null) {
                    file.delete();
                }
                // Any other exception is shown as a bad request, after its partial file is
                // removed.
                fail(track, DownloadNotifier.Companion.getErrorBadRequest());
            } finally {
                PhoneLock.Companion.getInstance().release(track.id);
            }
        }

        /**
         * Copies the link's body into the file, continuing a partial file when the server answers
         * a range; returns 200 when done, the cancel code, or the status to show.
         */
        private int transfer(final Track track, String url, File file) {
            // Taken once for all attempts, so the remaining-time estimate also counts the time
            // spent waiting for the connection.
            long startTime = System.currentTimeMillis();
            // -1 never matches a real percent, so the first chunk always posts progress.
            int lastPercent = -1;
            while (true) {
                if (cancelled(track)) {
                    return DownloadNotifier.Companion.getCodeCancelled();
                }
                long have = file.exists() ? file.length() : 0;
                Request.Builder builder = new Request.Builder().url(url);
                if (have > 0) {
                    // For example, 1000 bytes on disk gives "bytes=1000-".
                    builder.header("Range", "bytes=" + have + "-");
                }
                Call current = client.newCall(builder.build());
                call = current;
                // Cleared only after the new call is published, so only a drop during this attempt
                // can send it into the resume path.
                restart = false;
                if (cancelled(track)) {
                    return DownloadNotifier.Companion.getCodeCancelled();
                }
                try (Response response = current.execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx answer becomes the status to show, without retrying.
                        return response.code();
                    }
                    ResponseBody body = response.body();
                    // Only a 206 appends; a 200 answer to a range request starts the file over,
                    // since a non-append stream truncates it.
                    boolean append = have > 0 && response.code() == 206;
                    long done = append ? have : 0;
                    // For example, 1000 bytes held plus a 206 body of 4000 gives 5000. An unknown
                    // length gives -1, and the percent stays 0.
                    long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                    OutputStream out;
                    try {
                        out = new FileOutputStream(file, append);
                    } catch (IOException e) {
                        return DownloadNotifier.Companion.getErrorLocationNotWritable();
                    }
                    try {
                        InputStream in = body.byteStream();
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            try {
                                out.write(buffer, 0, read);
                            } catch (IOException e) {
                                // The finally below still closes the file.
                                return DownloadNotifier.Companion.getErrorFailedSdWrite();
                            }
                            done += read;
                            // For example, 2500 of 5000 bytes gives 50.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                long elapsed = System.currentTimeMillis() - startTime;
                                // For example, 40% after 20000 ms gives 20000 * 60 / 40 = 30000 ms
                                // left. Nothing is posted until the percent changes, so each
                                // attempt posts at most 101 updates.
                                long remain = percent > 0 ? elapsed * (100 - percent) / percent : 0;
                                onMain(progressTask(track, percent, remain));
                            }
                        }
                    } finally {
                        out.close();
                    }
                    return DownloadNotifier.Companion.getCodeOk();
                } catch (IOException e) {
                    // A cancel that aborted the read lands here too, so it is checked before
                    // anything is shown as an error.
                    if (cancelled(track)) {
                        return DownloadNotifier.Companion.getCodeCancelled();
                    }
                    // restart is set by notifyThreads; otherwise the app's own check decides
                    // whether the device is offline.
                    if (restart || !connected || !MyApp.Companion.getInstance().isNetworkConnected()) {
                        // the connection went: wait for it, then go on from what the file holds
                        if (!MyApp.Companion.getInstance().isNetworkConnected()) {
                            // With connected false, awaitConnection keeps waiting until
                            // notifyThreads reports the network back.
                            connected = false;
                        }
                        if (!awaitConnection(track)) {
                            return DownloadNotifier.Companion.getCodeCancelled();
                        }
                        // The next attempt asks for the bytes after what the file now holds.
                        continue;
                    }
                    if (e instanceof SocketTimeoutException) {
                        return DownloadNotifier.Companion.getErrorTimeout();
                    }
                    if (e instanceof UnknownHostException) {
                        return DownloadNotifier.Companion.getErrorNoConnection();
                    }
                    return DownloadNotifier.Companion.getErrorConnectionFailed();
                }
            }
        }

        /** A non-MP3 download becomes MP3 next to it (the original goes); on failure the original stays. */
        private File convert(Track track, File file, String dir, String url) {
            String mp3Name = Track.Companion.findUniquePath(track.getTitle() + ".mp3", dir);
            Tracker tracker = new Tracker();
            ConvertResult result;
            try {
                AudioConverterNative converter = new AudioConverterNative();
                // On success the converter deletes the source; on failure this method returns the
                // source file.
                converter.removeOriginalFileAfterConversion(true);
                converter.setOutputFolder(dir + File.separator);
                converter.setOutputFilename(mp3Name);
                result = converter.convert(file);
            } catch (Throwable e) {
                e.printStackTrace();
                result = new ConvertResult();
                result.message = String.valueOf(e);
            }
            // Only a positive status counts as a conversion; the track then takes the MP3 name and
            // extension.
            if (result.status > 0) {
                tracker.reportConversionSuccess();
                track.setExtension(".mp3");
                return new File(dir, mp3Name);
            }
            tracker.reportConversionFailure(String.valueOf(result.message), track.getStringId(), url);
            return file;
        }

        private void fail(final Track track, final int status) {
            // Counted on the worker before the notification is posted.
            track.errorCount++;
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.showStatusNotification(track, status);
                }
            });
        }
    }

    private void onMain(Runnable task) {
        // All tasks run on the main thread in the order they were posted.
        mainHandler.post(task);
    }

    /** The track's progress notification and the listeners get the percent (state 4). */
    private Runnable progressTask(final Track track, final int percent, final long remain) {
        return new Runnable() {
            @Override
            public void run() {
                track.state = 4; // in progress
                // Without a stored notification or content view, only the listeners are told.
                Notification notification = listener.activeNotifications != null ? listener.activeNotifications.get(track.id) : null;
                RemoteViews views = notification != null ? notification.contentView : null;
                if (views != null) {
                    views.setProgressBar(R.id.notif_progress, 100, percent, false);
                    views.setTextViewText(R.id.notif_time, listener.timeRemainText + " " + listener.formatTime(remain));
                    // Re-posts the notification so the changed views show.
                    new NotificationRefresher(listener, (int) track.id).run();
                }
                Iterator<DownloadListener> listeners = listener.listeners.iterator();
                while (listeners.hasNext()) {
                    listeners.next().onTrackUpdate(track, percent);
                }
            }
        };
    }

    /** The progress notification gives way to the completion one; the row shows "downloaded". */
    private Runnable completeTask(final Track track) {
        return new Runnable() {
            @Override
            public void run() {
                // on the main thread, after the progress updates queued before it
                track.state = 2; // downloaded
                if (listener.notificationManager != null) {
                    // The notification id is the track id cast to int.
                    listener.notificationManager.cancel((int) track.id);
                }
                if (listener.activeNotifications != null) {
                    listener.activeNotifications.remove(track.id);
                }
                PendingIntent open = null;
                try {
                    // A failed intent still yields a completion notification, with a null intent.
                    open = listener.createOpenIntent(listener.app, track);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new CompletionNotifier(listener, open, track).run();
                Iterator<DownloadListener> listeners = listener.listeners.iterator();
                while (listeners.hasNext()) {
                    listeners.next().onTrackUpdate(track, 100);
                }
            }
        };
    }

    /** A cancelled download (its notification dismissed): the row shows its download button again. */
    private Runnable cancelTask(final Track track) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener.activeNotifications != null) {
                    listener.activeNotifications.remove(track.id);
                }
                listener.resetTrack(track, true);
                // Set after resetTrack, so the listeners see 6 whatever resetTrack left.
                track.state = 6; // ended: the row offers the download again
                Iterator<DownloadListener> listeners = listener.listeners.iterator();
                while (listeners.hasNext()) {
                    listeners.next().onTrackUpdate(track, 0);
                }
            }
        };
    }
}
