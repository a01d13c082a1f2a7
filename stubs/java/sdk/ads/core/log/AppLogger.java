// Stand-in for the Smaato SOMA SDK's Debugger (the report code calls it AppLogger): writes the
// message to the Android log with its category's priority.
package sdk.ads.core.log;

import android.util.Log;

public final class AppLogger {

    private AppLogger() {
    }

    public static void log(LogMessage message) {
        Log.println(message.category.priority, message.tag, message.message);
    }
}
