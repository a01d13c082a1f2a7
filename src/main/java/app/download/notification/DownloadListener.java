/*
 * Callback for per-track download updates, plus a shared table of integer status codes (started 1
 * through failed 6) that the notifier classes write into track.state.
 */
package app.download.notification;

import app.model.Track;

public interface DownloadListener {

  static final ResultCodes STATUS = ResultCodes.instance;

  void onTrackUpdate(final Track track, int progress);

  final static class ResultCodes {

    public static final ResultCodes instance = new ResultCodes();

    final public int getStatusStarted() {
      return 1;
    }

    final public int getStatusDownloaded() {
      return 2;
    }

    final public int getStatusPreparing() {
      return 3;
    }

    final public int getStatusDownloading() {
      return 4;
    }

    final public int getStatusIdle() {
      return 5;
    }

    final public int getStatusFailed() {
      return 6;
    }
  }
}
