package player.app.core.ui.common;

import android.util.Log;

/**
 * State of the app that outlives its screens; the converter tells it when a conversion starts.
 */
public final class AppState {
    public static final AppState INSTANCE = new AppState();

    /** When the latest conversion started (ms), 0 before any. */
    private volatile long conversionStartedAt;

    /**
     * Stores the wall-clock start time; the field is volatile, so other threads see the latest
     * value.
     */
    public void onConversionStart() {
        conversionStartedAt = System.currentTimeMillis();
        Log.i("AppState", "conversion started at " + conversionStartedAt);
    }
}
