// Stand-in for the Smaato SOMA SDK's internal CrashReportTemplate (the report code calls it
// sdk.ads.core.BackgroundTask): execute() runs doInBackground() synchronously on the caller's
// thread and returns its value; an exception is logged and execute() returns null.
package sdk.ads.core;

import android.util.Log;

public abstract class BackgroundTask {

    public abstract Object doInBackground() throws Exception;

    public Object execute() {
        try {
            return doInBackground();
        } catch (Exception e) {
            Log.w("SOMA", "task failed", e);
            return null;
        }
    }
}
