package app.text.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Fires an ad's tracking (beacon) URLs: one GET each, off the main thread. The answers are not
 * read; a URL that fails is skipped.
 */
public class TrackingTask extends AsyncTask<Vector, Void, Void> {

    @Override
    protected Void doInBackground(Vector... urlLists) {
        for (Vector urls : urlLists) {
            // A null list in the varargs is skipped rather than failing the whole batch.
            if (urls == null) continue;
            for (Object url : urls) {
                HttpURLConnection connection = null;
                try {
                    // String.valueOf turns a null element into "null", which fails as a URL and is
                    // skipped like any other.
                    connection = (HttpURLConnection) new URL(String.valueOf(url)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Asking for the response code sends the request. The body is never read, and
                    // the finally block disconnects even on failure.
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }
        return null;
    }
}
