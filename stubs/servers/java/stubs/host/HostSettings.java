/*
 * Host part (README.md, "Stand-ins"): points the app's settings (ConfigReporter's, see the README's
 * "Hidden entries") at this machine's stand-ins, as a run or a test sets them up.
 */
package stubs.host;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

public final class HostSettings {
    private HostSettings() {
    }

    /** Stores value under the entry in the settings ConfigReporter reads. */
    public static void put(String entry, String value) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(entry, value).commit();
    }
}
