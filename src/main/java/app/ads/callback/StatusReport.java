/*
 * Runnable that, when run, notifies the adapter that the item at position changed, using the
 * adapter's progressPayload as the payload.
 */
package app.ads.callback;

public final class StatusReport implements Runnable {
    public final int position;
    public final TrackListAdapter adapter;

    public final void run() {
        this.adapter.notifyItemChanged(this.position, this.adapter.progressPayload);
    }

    public StatusReport(TrackListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
