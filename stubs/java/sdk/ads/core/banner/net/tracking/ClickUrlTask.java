// Stand-in for the Smaato SOMA SDK's click/fraud report task (the report code calls it
// ClickUrlTask): an AsyncTask taking the report's parameters. There is no Smaato report server on
// this machine: the report is written to the log.
package sdk.ads.core.banner.net.tracking;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

import sdk.ads.core.log.AppLogger;
import sdk.ads.core.log.LogLevel;
import sdk.ads.core.log.LogMessage;

public class ClickUrlTask extends AsyncTask<HashMap<String, String>, Void, Void> {

    public final String sessionId;
    public List<String> redirectUrls;

    public ClickUrlTask(String sessionId) {
        this.sessionId = sessionId;
    }

    @SafeVarargs
    @Override
    protected final Void doInBackground(HashMap<String, String>... params) {
        for (HashMap<String, String> report : params) {
            AppLogger.log(new LogMessage("SOMA", "click report " + sessionId + " " + report
                    + " redirects " + redirectUrls, 1, LogLevel.INFO));
        }
        return null;
    }
}
