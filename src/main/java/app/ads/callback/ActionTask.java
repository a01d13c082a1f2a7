package app.ads.callback;

/**
 * type 0 selects position 0 on the adapter, type 1 runs performAction with a fixed code, and any
 * other type throws.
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

            TrackListAdapter.performAction((TrackListAdapter) this.target, 1111120);
        } else {
            ((TrackListAdapter) this.target).selectPosition(0);
        }
    }

    public ActionTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
