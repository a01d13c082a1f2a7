/*
 * Runnable that notifies the adapter of a change at position with its progressPayload; its body
 * matches StatusReport's.
 */
package app.ads.callback;

public final class DelayedReport implements Runnable {
    public final int position;
    public final TrackListAdapter adapter;

    public final void run() {
        this.adapter.notifyItemChanged(this.position, this.adapter.progressPayload);
    }

    public DelayedReport(TrackListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
