/*
 * Posts a "download completed" notification for one track when run. The title joins a
 * completed-text string with the standard Music directory name, and the body is the track title.
 * The notification is built through the shared DownloadNotifier on its current channelIndex and
 * posted under the track id, so it replaces any notification already shown under that id.
 */
package app.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Environment;

import app.SecureConstants;
import app.model.Track;

import com.belorusskyi.gambit.R;

/**
 * Runnable that posts the "download completed" notification on the downloads' channel (the one
 * startDownload creates), reusing the track id as notification id.
 */
public final class CompletionNotifier implements Runnable {

  public final DownloadNotifier notifier;
  public final Track track;
  public final PendingIntent pendingIntent;

  public final void run() {
    String completedText = SecureConstants.instance.get().downloadCompletedText;

    String title = completedText + " : " + Environment.DIRECTORY_MUSIC;
    String message = this.track.getTitle();
    String ticker = SecureConstants.instance.get().getDownloading();
    Notification notification = this.notifier.buildNotification(this.pendingIntent, title, message, ticker, R.mipmap.icon, this.notifier.app, this.notifier.channelIndex);
    NotificationManager manager = this.notifier.notificationManager;
    // startDownload fills the manager in lazily; if it is still null here, the run throws
    // NullPointerException instead of skipping the post.
    if (manager != null) {
      manager.notify((int) this.track.id, notification);
    } else {
      throw new NullPointerException();
    }
  }

  public CompletionNotifier(DownloadNotifier notifier, PendingIntent pendingIntent, Track track) {
    this.notifier = notifier;
    this.pendingIntent = pendingIntent;
    this.track = track;
  }
}
