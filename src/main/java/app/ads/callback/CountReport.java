/*
 * Runnable that, when run, notifies the adapter that the item at position changed, using the
 * adapter's retryPayload as the payload.
 */
package app.ads.callback;

public final class CountReport implements Runnable {
    public final int position;
    public final TrackListAdapter adapter;

    public final void run() {
        this.adapter.notifyItemChanged(this.position, this.adapter.retryPayload);
    }

    public CountReport(TrackListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
