// Stand-in for the Smaato SOMA SDK's DebugCategory (the report code calls it LogLevel).
package sdk.ads.core.log;

import android.util.Log;

public enum LogLevel {
    INFO(Log.INFO),
    WARNING(Log.WARN);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
