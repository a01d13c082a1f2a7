/*
 * Static entry point for downloads. The static initializer creates a single DownloadNotifier, and
 * listeners are registered on it. startDownload checks for a live activity and storage permission,
 * lazily sets up the notification map, manager, channel and downloader, and then puts the track on
 * the ParallelDownloader queue. When the activity or permission is missing, or the track has no
 * path, the track is set to the idle code (5) and a toast reports the error instead.
 */
package app.download.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Resources;
import android.util.LongSparseArray;
import android.widget.Toast;

import app.model.Track;

import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;

import java.util.concurrent.LinkedBlockingQueue;

public final class DownloadNotifications {
  /**
   * Declared as the base type but always constructed as DownloadNotifier; every method here casts
   * it back.
   */
  public static final DownloadNotifierBase notifier;

  public static final DownloadNotifications instance;

  /**
   * Listeners live in a HashSet, so adding the same callback twice keeps one entry; null is
   * rejected before the cast.
   */
  public final void addListener(DownloadListener callback) {
    if (callback == null) {
      throw new IllegalArgumentException("callback");
    }

    ((DownloadNotifier) DownloadNotifications.notifier).listeners.add(callback);
  }

  public final void removeListener(DownloadListener callback) {
    if (callback == null) {
      throw new IllegalArgumentException("callback");
    }

    ((DownloadNotifier) DownloadNotifications.notifier).listeners.remove(callback);
  }

  public final void startDownload(final Track track) {

    if (track == null) {
      throw new IllegalArgumentException("track");
    } else {
      DownloadNotifier notify = (DownloadNotifier) DownloadNotifications.notifier;
      MainActivity activity = notify.app.getMainActivity();
      // Both a live MainActivity and a granted storage permission are needed to queue; otherwise
      // control falls through to the idle-and-toast branch at the end.
      if (activity != null && activity.checkStoragePermission(true)) {
        // A track without a path is not queued: it is marked idle and a generic error toast is
        // shown.
        if (track.getPath() == null) {
          track.state = DownloadListener.STATUS.getStatusIdle();
          Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
          return;
        }

        // The map and manager are created on first download; showStartNotification throws
        // NullPointerException if either is still null when it runs.
        if (notify.activeNotifications == null) {
          notify.activeNotifications = new LongSparseArray<>();
        }

        if (notify.notificationManager == null) {
          notify.notificationManager = (NotificationManager) notify.app.getSystemService("notification");
        }

        // channelIndex starts at 0, which selects the id "dnp" from the base class array.
        Object channel = notify.channels[notify.channelIndex];
        String id = notify.channelIds[notify.channelIndex];
        NotificationManager nm = notify.notificationManager;
        if (id == null) {
          throw new IllegalArgumentException("channelId");
        }

        // Channels exist only on API 26 and above, so a channel object is built and registered
        // once, when its slot is empty; on older versions the slot stays null.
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

        // Storing the channel back caches it, so later downloads skip the creation step.
        notify.channels[notify.channelIndex] = channel;
        // The constructor already looks up a ParallelDownloader; this repeats the lookup only if
        // the field is null.
        if (notify.manager == null) {
          notify.manager = ParallelDownloader.Companion.getInstance(notify);
        }

        ParallelDownloader downloader = notify.manager;
        if (downloader != null) {
          quePut(downloader, track, notify);
        } else {
          throw new NullPointerException();
        }
        return;
      }
      // Reached when there is no activity or the permission check returned false.
      track.state = DownloadListener.STATUS.getStatusIdle();
      if (notify.app.getMainActivity() != null) {
        MainActivity current = notify.app.getMainActivity();
        MainActivity host = notify.app.getMainActivity();
        String string = null;
        if (host != null) {
          Resources resources = host.getResources();
          if (resources != null) {
            string = resources.getString(R.string.error);
          }
        }
        Toast.makeText(current, string + " CAN'T WRITE, PERMISSION REQUIRED", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Enqueues the track on the downloader's LinkedBlockingQueue; add throws IllegalStateException
   * if the queue is at capacity.
   */
  private void quePut(ParallelDownloader downloader, Track track, DownloadNotifier notify) {
    LinkedBlockingQueue queue = downloader.queue;
    if (queue != null) {
      queue.add(track);
    } else {
      throw new NullPointerException();
    }

    long trackId = track.id;
  }

  static {
    // The notifier is built once when the class loads, and its constructor registers it as a
    // connection listener on the app.
    instance = new DownloadNotifications();
    notifier = new DownloadNotifier();

  }
}
