/*
 * When run, reposts the notification cached in activeNotifications under one id, so the shown
 * notification is redrawn from the cached object; isUpdating is true while this happens. Nothing
 * happens when the manager or map is not set yet, or when the id has no entry. Exceptions are
 * printed and swallowed, and isUpdating is still cleared afterwards.
 */
package app.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.LongSparseArray;

public final class NotificationRefresher implements Runnable {

  public final DownloadNotifier notifier;
  public final int notificationId;

  public final void run() {
    if (this.notifier.notificationManager != null &&
            this.notifier.activeNotifications != null) {
      this.notifier.isUpdating = true;

      try {
        LongSparseArray notifications = this.notifier.activeNotifications;
        if (notifications != null) {
          // The int id widens to the long key used when the notification was stored by track id.
          Notification notification = (Notification) notifications.get(this.notificationId);
          if (notification != null) {
            NotificationManager manager = this.notifier.notificationManager;
            if (manager != null) {
              manager.notify(this.notificationId, notification);
            } else {
              throw new NullPointerException();
            }
          }

        } else {
          throw new NullPointerException();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.notifier.isUpdating = false;
    }

  }

  public NotificationRefresher(DownloadNotifier notifier, int notificationId) {
    this.notifier = notifier;
    this.notificationId = notificationId;
  }
}
