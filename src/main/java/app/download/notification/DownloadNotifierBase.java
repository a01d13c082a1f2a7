/*
 * Holds the notification state shared with DownloadNotifier: three channel ids with lazily filled
 * channel slots, the selected channelIndex and the NotificationManager. Also provides resetTrack,
 * which clears a track's file path and returns it to idle.
 */
package app.download.notification;

import android.app.NotificationManager;

import app.SecureConstants;
import app.model.Track;

import java.io.File;

public abstract class DownloadNotifierBase {

  public final int progressChannelIndex;
  public final int completeChannelIndex;

  public Object[] channels;

  public String[] channelIds;

  public int channelIndex;

  public NotificationManager notificationManager;


  public DownloadNotifierBase() {


    // These are indexes into channelIds: 1 is "dnc" and 2 is "dnf"; channelIndex defaults to 0,
    // which is "dnp".
    progressChannelIndex = 1;
    completeChannelIndex = 2;


    channels = new Object[3];


    channelIds = new String[]{"dnp", "dnc", "dnf"};

  }


  /**
   * Clears the track's local path, deleting the file only when the path ends with the delimiter;
   * always leaves state at the idle code (5).
   */
  public final void resetTrack(final Track track, boolean erase) {
    if (track == null) {
      throw new IllegalArgumentException("track");
    }

    String fPath = track.localPath;

    if(fPath != null) {
      if (fPath.endsWith(SecureConstants.instance.get().PATH_DELIMITER)) {

        try {
          File file = new File(track.localPath);

          if (file.exists()) {
            file.delete();
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }

    track.localPath = null;

    // The track is also reset only when erase is false and its state is 4 (the downloading code).
    if ( ! erase && track.state == 4) {
      track.reset();
    }

    track.state = DownloadListener.STATUS.getStatusIdle();


  }


}
