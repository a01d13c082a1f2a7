package app.ads.callback;

/**
 * Deferred footer removal: type 0 removes row 0, type 1 the footer row right after the tracks, and
 * any other type throws.
 */
public final class ActionTask implements Runnable {
    public final int type;
    public final Object target;

    public final void run() {
        int code = this.type;
        if (code != 0) {
            if (code != 1) {
                throw null;
            }

            ((TrackListAdapter) this.target).notifyItemRemoved(((TrackListAdapter) this.target).tracks.size());
        } else {
            ((TrackListAdapter) this.target).notifyItemRemoved(0);
        }
    }

    public ActionTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
