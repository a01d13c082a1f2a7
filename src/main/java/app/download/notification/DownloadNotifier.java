/*
 * Drives the notifications and status reporting for tracks handled by a ParallelDownloader.
 * showStartNotification builds a custom notification once per track, caches it in
 * activeNotifications keyed by track id, posts it and tells listeners progress 0.
 * showStatusNotification turns a result code into a message, resets the track and swaps the cached
 * notification for one on the completion channel. It then marks the track failed (6), reports
 * progress 100 and shows a toast on the UI thread. onPidEvent cancels the matching running
 * download call, and connectivity changes are forwarded to the downloader's threads. Both
 * notification paths need notificationManager and activeNotifications, which startDownload sets up
 * first.
 */
package app.download.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.LongSparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.SecureConstants;
import app.common.AppPrefs;
import app.model.Track;
import app.prefs.debug.Tracker;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.Call;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public final class DownloadNotifier extends DownloadNotifierBase
        implements NetworkChangeReceiver.ConnectionListener {


  /**
   * Values returned by onPidEvent: busyStatus (3) when the id is found in no thread and not in the
   * queue, idleStatus (1) when it is found.
   */
  public final int idleStatus = 1;
  public final int busyStatus = 3;

  public long startTime;

  public final String timeRemainText;

  /**
   * volatile publishes the map reference, which startDownload creates lazily, to other threads.
   */
  public volatile LongSparseArray<Notification> activeNotifications;

  public ParallelDownloader manager;

  /**
   * NotificationRefresher sets this to true while it reposts a notification and to false
   * afterwards.
   */
  public boolean isUpdating;

  public static final ErrorCodes Companion = new ErrorCodes(null);

  public final MyApp app;
  public final Set<DownloadListener> listeners;

  /**
   * The getters return fixed codes, but showStatusNotification compares status against the same
   * literals directly (301, 302, 400 to 418), so changing a getter does not change how that method
   * classifies a code.
   */
  public static final class ErrorCodes {

    public ErrorCodes(DefaultConstructorMarker marker) {
    }

    public final int getTimeout() {
      return 2000;
    }

    /**
     * onPidEvent uses -13 as the id of a thread that holds no track.
     */
    public final int getCodeCancelled() {
      return -13;
    }

    /**
     * SD Card is not mounted.
     */
    public final int getErrorUnmountedSd() {
      return 302;
    }

    /**
     * Broken download link.
     */
    public final int getErrorBrokenLink() {
      return 402;
    }

    /**
     * Not enough storage.
     */
    public final int getErrorNoStorage() {
      return 301;
    }

    public final int getErrorTooLarge() {
      return 413;
    }

    /**
     * Connection fails.
     */
    public final int getErrorConnectionFailed() {
      return 412;
    }

    /**
     * Failed to write on SD card.
     */
    public final int getErrorFailedSdWrite() {
      return 418;
    }

    /** Cannot write to location. */
    public final int getErrorLocationNotWritable() {
      return 416;
    }


    public final int getCodeNonAuth() {
      return 203;
    }

    public final int getErrorRangeNotSatisfiable() {
      return 415;
    }

    public final int getErrorBadRequest() {
      return 400;
    }

    public final int getCodeBoundary() {
      return 1701;
    }

    /**
     * No connection.
     */
    public final int getErrorNoConnection() {
      return 401;
    }

    public final int getErrorProxy() {
      return 407;
    }

    public final int getCodeQueued() {
      return 300;
    }

    public final int getErrorNotFound() {
      return 404;
    }

    public final int getErrorMethodNotAllowed() {
      return 405;
    }

    public final int getErrorConflict() {
      return 409;
    }

    public final int getErrorNotAcceptable() {
      return 406;
    }

    public final int getCodeOk() {
      return 200;
    }

    public final int getCodeCreated() {
      return 201;
    }

    public final int getErrorTimeout() {
      return 408;
    }

    public final int getCodeNoContent() {
      return 204;
    }

    public final int getErrorForbidden() {
      return 403;
    }

    public final int getErrorFailedSdWrite2() { return 417; }

  }

  /**
   * Requires MyApp's instance to exist already, since the resources, the downloader lookup's owner
   * and the connection-listener registration all go through it.
   */
  public DownloadNotifier() {
    app = MyApp.Companion.getInstance();
    manager = ParallelDownloader.Companion.getInstance(this);
    timeRemainText = app.getResources().getString(R.string.time_remain);
    listeners = new HashSet<DownloadListener>();
    app.addConnectionListener(this);
  }

  public final int getIdleStatus() {
    return idleStatus;
  }

  /**
   * Marks the track started (1), toasts the download directory, then reuses the cached
   * notification for this id or builds a new one, stores and posts it, and tells listeners
   * progress 0; without the map and manager from startDownload it throws NullPointerException
   * after the toast.
   */
  @SuppressLint("NewApi")
  public final void showStartNotification(final Track track) {
    if (track == null) {
      throw new IllegalArgumentException("track");
    }
    String downloadDirectory;
    final long pid = track.id;
    DownloadListener.STATUS.getStatusStarted();
    track.state = 1;
    AppPrefs singleton = AppPrefs.instance;
    singleton.getDirPathKey();
    // The directory comes from the "d_path" preference; if it is null, building a new notification
    // throws NullPointerException.
    downloadDirectory = singleton.getDirectoryPath("d_path");
    if (app.getMainActivity() != null) {
      Toast.makeText(
              app.getMainActivity(),
              SecureConstants.instance.get().getDownloading() + " " + downloadDirectory,
              Toast.LENGTH_LONG).show();
    }
    Notification notifies = null;
    // The lookup runs only when the map has entries, so an existing notification for this id is
    // reused rather than rebuilt.
    if (activeNotifications != null &&
            activeNotifications.size() > 0) {
      LongSparseArray<Notification> longSparseArray = activeNotifications;
      if (longSparseArray != null) {
        notifies = longSparseArray.get(track.id);
      } else {
        throw new NullPointerException();
      }
    }
    if (notifies == null) {


      if (downloadDirectory != null) {
        NetworkChangeReceiver.Companion.getActionName();
        // Broadcast intent restricted to this app's package that carries the track id under
        // "DPID"; it is set as the delete intent, so it fires when the user dismisses the
        // notification.
        Intent intentReceiver = new Intent("ZZF");
        intentReceiver.setPackage(app.getPackageName());
        NetworkChangeReceiver.Companion.getPidKey();
        intentReceiver.putExtra("DPID", track.id);
        // Tapping opens MainActivity in a new task without history, passing the id and the Track
        // itself; the track id as request code gives one PendingIntent per track, and
        // FLAG_CANCEL_CURRENT replaces an older one.
        Intent intent = new Intent(app, MainActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        NetworkChangeReceiver.Companion.getPidKey();
        intent.putExtra("DPID", track.id);
        NetworkChangeReceiver.Companion.getTypeKey();
        intent.putExtra("DT", track);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                app,
                (int) track.id,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // The channel-aware builder is used only on API 26 and above, with the current
        // channelIndex.
        if (android.os.Build.VERSION.SDK_INT > 25) {
          String channelId = channelIds[channelIndex];
          builder = new Notification.Builder(app, channelId);
        } else {
          builder = new Notification.Builder(app);
        }

        Notification.Builder b = builder

                .setSmallIcon(R.drawable.ic_download_white)
                .setTicker("downloading to " + downloadDirectory)
                .setWhen(System.currentTimeMillis());
        String pkg = app.getPackageName();
        // Custom layout with a gray frame and a status line of the downloading text, the title and
        // "..."; API 24 and above use setCustomContentView, older versions setContent.
        RemoteViews notificationsView = new RemoteViews(pkg, R.layout.dn_progress_notif);
        notificationsView.setInt(R.id.notification_frame, "setBackgroundColor", Color.GRAY);
        notificationsView.setTextViewText(
                R.id.status_text,
                SecureConstants.instance.get().getDownloading() + " " + track.getTitle() + "...");
        if (android.os.Build.VERSION.SDK_INT >= 24) {
          b.setCustomContentView(notificationsView);
        } else {
          b.setContent(notificationsView);
        }

        b.setContentIntent(pendingIntent);
        int id = (int) track.id;
        PendingIntent deleteIntent = PendingIntent.getBroadcast(app, id, intentReceiver, PendingIntent.FLAG_IMMUTABLE);
        b.setDeleteIntent(deleteIntent);
        notifies = b.build();
      } else {
        throw new NullPointerException();
      }
    }

    // Caching under the track id is what NotificationRefresher later reads to repost the same
    // notification.
    LongSparseArray<Notification> notifications;
    if (activeNotifications != null) {
      notifications = activeNotifications;
      if (notifications != null) {
        notifications.put(track.id, notifies);
      } else {
        throw new NullPointerException();
      }
      if (notificationManager != null) {
        NotificationManager nm = notificationManager;
        if (nm != null) {
          nm.notify((int) pid, notifies);
        } else {
          throw new NullPointerException();
        }
      } else {
        throw new NullPointerException();
      }

      // Listeners hear progress 0 only after the notification has been posted.
      Iterator listeners = DownloadNotifier.this.listeners.iterator();

      while (listeners.hasNext()) {
        DownloadListener listener = (DownloadListener) listeners.next();
        listener.onTrackUpdate(track, 0);
      }

    } else {
      throw new NullPointerException();
    }
  }

  /**
   * Builds an auto-cancelling notification on channelIds[channel] (API 26 and above), skipping a
   * null intent, title or text; lights are added to defaults, and when and tickerText are set on
   * the built object rather than on the builder.
   */
  public final Notification buildNotification(
          PendingIntent pi,
          String title,
          String text,
          String ticker,
          int icon,
          Context context,
          int channel) {
    Notification result = null;
    Notification.Builder b;


    if (android.os.Build.VERSION.SDK_INT > 25) {
      b = new Notification.Builder(context, channelIds[channel]);
    } else {
      b = new Notification.Builder(context);
    }

    if (pi != null) {
      b.setContentIntent(pi);
    }

    if (title != null) {
      b.setContentTitle(title);
    }

    if (text != null) {
      b.setContentText(text);
    }

    b.setSmallIcon(icon);
    b.setAutoCancel(true);

    result = b.build();
    result.defaults |= Notification.DEFAULT_LIGHTS;

    result.when = System.currentTimeMillis();
    result.tickerText = ticker;
    return result;
  }

  /**
   * Turns milliseconds into an unpadded h:m:s string of whole seconds. For example, 3725000 ms is
   * 3725 s, which is 62 min and 5 s, then 1 h and 2 min, giving "1:2:5". Under a minute only
   * seconds are set, so 59999 ms gives "0:0:59".
   */
  public final String formatTime(final long elapsed) {
    long val = elapsed / 1000L;
    int sec = (int) val;
    int min = 0;
    int hour = 0;
    if (val >= 60L) {
      min = (int) (val / 60);
      sec = (int) (val - min * 60);
      if (min >= 60) {
        hour = (int) (min / 60);
        min -= hour * 60;
      }
    }
    return hour + ":" + min + ":" + sec;
  }

  public final void showStatusNotification(final Track track, int status) {
    // First logs an event through Tracker: a fixed "NULL" event for a missing track, otherwise the
    // status, track number and local path.
    Tracker tracker = new Tracker();
    if (track == null) {
      Tracker.codes.getCodeTwelve();
      Tracker.sendEvent(tracker, 4, "NULL", 0L, 0L, 12);
    } else {
      Tracker.codes.getCodeFour();
      Tracker.sendEvent(tracker, 5,
              " status " + status + "   " + track.getTrackNumber() + "   " + track.localPath,
              0L, 0L, 12);
    }
    // Every status except 414 clears the path and state through resetTrack with erase false; 414
    // keeps localPath, which its branch below reads. A null track throws here unless the status is
    // 414.
    if (status != 414) {
      if (track != null) {
        resetTrack(track, false);
      } else {
        throw new NullPointerException();
      }
    }
    String message = null;
    if (track != null) {
      PendingIntent pendingIntent = null;
      if (status == 401) {
        message = app.getResources().getString(R.string.no_connection) + " (" + status + ")";
      } else if (status == 402) {
        message = SecureConstants.instance.get().brokenLinkMessage;
        // On a broken link, a track with exactly one recorded error is also reset.
        if (track.errorCount == 1){
          track.reset();
        }
      } else if ((status == 403)
              || status == 405) {
        message = SecureConstants.instance.get().partialFileMessage;
      } else if (status == 404) {
        message = SecureConstants.instance.get().notFoundMessage;
      } else if (status == 407) {
        message = SecureConstants.instance.get().proxyMessage;
      } else if (status == 406) {
        // Status 406 with type 0 uses the generic unknown message; any other type shows type,
        // track number and path instead.
        if (track.type == 0) {
          message = SecureConstants.instance.get().unknownMessage;
        } else {
          message = track.type + " : " + track.getTrackNumber() + "   " + track.localPath;
        }
      } else if (status == 408) {
        message = SecureConstants.instance.get().timeoutMessage;
      } else if (status == 409) {
        message = app.getResources().getString(R.string.dialog_msg_unknown_error) + " (" + status + ")";
      } else if (status == 301) { // no storage
        message = app.getResources().getString(R.string.error_not_enough_storage) + " (" + status + ")";
      } else if (status == 302) { // SD not mounted
        message = app.getResources().getString(R.string.unmounted_sd) + " (" + status + ")";
      } else if (status == 400) {
        message = app.getResources().getString(R.string.dialog_msg_unknown_error) + " (" + status + ")";
      } else if (status == 412) { // unable to establish connection
        message = app.getResources().getString(R.string.connection_failed);
      } else if (status == 414) {
        // 414 is the only branch that sets a content intent: the notification opens the file
        // through a chooser.
        Uri uri = Uri.parse(track.localPath);
        pendingIntent = this.createOpenIntent(app, track);
        message = SecureConstants.instance.get().fileNotVisibleMessage;
      } else if ((status == 416)    // location not writable
              || (status == 415)) {


        message = app.getResources().getString(R.string.location_is_not_writable) + track.getTrackNumber() + "   " + track.localPath + "    (" + status + ")";
      } else if ((status == 417)
              || (status == 418)) {


        message = app.getResources().getString(R.string.failed_to_write_on_sd) + " (" + status + ")";
      } else {
        message = app.getResources().getString(R.string.error) + " (" + status + ")";
      }

      // The cached notification is cancelled and dropped from the map before the result
      // notification is posted under the same id.
      NotificationManager notifyManager = notificationManager;
      if (notifyManager != null) {
        notifyManager.cancel((int) track.id);
        LongSparseArray<Notification> notifications = activeNotifications;
        if (notifications != null) {
          notifications.remove(track.id);
          // The result goes on completeChannelIndex (2, id "dnf"); on API 26 and above its channel
          // is created and cached on first use, the same way startDownload handles the current
          // channel.
          Object channel = channels[completeChannelIndex];
          String id = channelIds[completeChannelIndex];
          NotificationManager nm = notificationManager;
          if (id == null) {
            throw new IllegalArgumentException("channelId");
          }

          if (android.os.Build.VERSION.SDK_INT > 25) {
            if (channel == null) {
              if (nm == null) {
                nm = (NotificationManager) MyApp.Companion.getInstance().getSystemService("notification");
              }

              NotificationChannel notificationChannel;
              channel = notificationChannel = new NotificationChannel(id, "dnc_name",
                      NotificationManager.IMPORTANCE_LOW);
              notificationChannel.setDescription("dnc_description");
              notificationChannel.enableLights(true);
              if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
              }
            }
          }

          channels[completeChannelIndex] = channel;
          // The status message becomes the title and the track title becomes the body.
          Notification notification =
                  buildNotification(
                          pendingIntent,
                          message,
                          track.getTitle(),
                          SecureConstants.instance.get().getDownloading(),
                          R.mipmap.icon,
                          app,
                          completeChannelIndex);
          NotificationManager localNotifications = this.notificationManager;
          if (localNotifications != null) {
            localNotifications.notify((int) track.id, notification);
            DownloadListener.STATUS.getStatusFailed();
            // 414 also ends here with the failed state (6), and listeners get progress 100.
            track.state = 6;
            Iterator listeners = DownloadNotifier.this.listeners.iterator();

            while (listeners.hasNext()) {
              DownloadListener listener = (DownloadListener) listeners.next();
              listener.onTrackUpdate(track, 100);
            }
          } else throw new NullPointerException();
        } else throw new NullPointerException();
      } else throw new NullPointerException();
    } //end if
    // With a null track and status 414 the block above is skipped, so message is still null here.
    final String toastText = message;
    final MainActivity activity = app.getMainActivity();
    // runOnUiThread lets this method be called from any thread; the toast is skipped while the
    // activity reports a restart pending.
    if (activity != null && !activity.isRestartPending()) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          Toast.makeText(
                  activity,
                  toastText + "  (" + status + ")",
                  Toast.LENGTH_LONG).show();
        }
      });
    }
  }

  /**
   * Wraps an ACTION_VIEW of the track file in a chooser, exposing the file through the
   * "<package>.provider" FileProvider with read permission; getUriForFile throws
   * IllegalArgumentException for a file outside the provider's configured paths. The track id as
   * request code plus FLAG_UPDATE_CURRENT keeps one intent per track.
   */
  public final PendingIntent createOpenIntent(Context context, Track track) {
    Intent openIntent = new Intent(Intent.ACTION_VIEW);
    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String authority = MyApp.Companion.getInstance().getPackageName() + ".provider";
    Uri contentUri = FileProvider.getUriForFile(context, authority, new File(track.getPath()));
    openIntent.setDataAndType(contentUri, "audio/*");
    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    Intent open = Intent.createChooser(openIntent, context.getString(R.string.open_with));
    PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            (int) track.id,
            open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return pendingIntent;
  }

  // Stops the download of the given track, whether running or queued, and returns the resulting status.
  @Override
  public int onPidEvent(long pid, boolean connected) {
    // Scans the download threads and then the queue for pid, returning idleStatus (1) if it is
    // found in either and busyStatus (3) otherwise; only a matching thread is acted on, by setting
    // cancelledPid, cancelling its call and signalling it if stalled.
    ParallelDownloader downloader = this.manager;
    if (downloader == null) {
      throw new NullPointerException();
    }

    DownloadNotifier owner = downloader.listener;
    if (owner == null) {
      throw new NullPointerException();
    }

    int result = owner.busyStatus;
    long trackId;
    int i = 0;

    // Only the first four slots of threads are checked, and a null slot throws.
    for (int count = 4; i < count; ++i) {
      ParallelDownloader.DownloadThread thread = downloader.threads[i];
      if (thread == null) {
        throw new NullPointerException();
      }


      Track track = thread.track;
      if (track != null) {
        trackId = track.id;
      } else {
        Companion.getCodeCancelled();
        trackId = -13;
      }

      if (trackId == pid) {
        thread.cancelledPid = pid;
        thread.cancelledPid = pid;
        Call call = thread.call;
        if (call != null) {
          call.cancel();
        }

        // Besides cancelling the HTTP call, a stalled thread is signalled.
        if (thread.stalled) {
          thread.signalWaiter();
        }

        owner = downloader.listener;
        if (owner == null) {
          throw new NullPointerException();
        }

        result = owner.getIdleStatus();
      }
    }

    LinkedBlockingQueue queue = downloader.queue;
    if (queue == null) {
      throw new NullPointerException();
    }

    // Iteration over a LinkedBlockingQueue is weakly consistent, so tracks added or taken
    // concurrently may or may not be seen.
    Iterator iterator = queue.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      Track track = (Track) element;
      if (pid == track.id) {
        owner = downloader.listener;
        if (owner == null) {
          throw new NullPointerException();
        }

        result = owner.getIdleStatus();
      }
    }

    return result;
  }

  @Override
  public void onConnectionChanged(boolean connected, boolean wiFi) {
    ParallelDownloader downloader = this.manager;
    if (downloader != null) {
      downloader.notifyThreads(connected, wiFi);
    }
  }
}
