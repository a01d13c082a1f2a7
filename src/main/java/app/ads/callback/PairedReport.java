/*
 * Runnable that notifies the adapter of a change at position with a payload fixed by the caller,
 * rather than one of the adapter's payload fields.
 */
package app.ads.callback;

public final class PairedReport implements Runnable {
    public final int position;
    public final int payload;
    public final TrackListAdapter adapter;

    public final void run() {
        this.adapter.notifyItemChanged(this.position, this.payload);
    }

    public PairedReport(TrackListAdapter adapter, int position, int payload) {
        this.adapter = adapter;
        this.position = position;
        this.payload = payload;
    }
}
