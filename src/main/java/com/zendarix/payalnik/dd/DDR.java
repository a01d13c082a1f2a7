/*
 * Asks a remote endpoint once, on a background thread, for a line-based configuration and
 * dispatches each line by its five-character key. Ad and server-list data go to preference
 * singletons and to the activity, while popup entries become delayed WebPopupDialog shows. The
 * constructor starts the single PollThread, whose run method performs the blocking POST and parses
 * the body. For each popup line it spawns a waiting thread that posts a ShowAdTask to the UI
 * thread, and that task's AdLayoutTask decides whether the message is still unseen and sizes the
 * dialog to the screen. The activity, app and constants fields are shared by all inner classes and
 * are set before run reads them.
 */
package com.zendarix.payalnik.dd;

import app.common.AppPrefs;
import app.SecureConstants;
import app.network.WebPreferences;
import app.dialog.ShowDialogTask;
import app.dialog.WebPopupDialog;
import app.dialog.PendingCallback;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belorusskyi.gambit.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zendarix.payalnik.MainActivity;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.ads.AdPreferences;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

public class DDR {

    /**
     * Filled in by the PollThread constructor from the MyApp singleton, so it stays null when no
     * thread was started.
     */
    public MyApp app;
    public MainActivity activity;
    /**
     * Obtained only when a non-null activity is passed; PollThread reads the endpoint and every
     * header key from it.
     */
    public SecureConstants constants;

    public DDR(MainActivity activity_) {
        activity = activity_;
        // With a null activity nothing is fetched: constants stays null and no thread starts.
        if(activity != null && activity_ instanceof MainActivity) {
            constants = SecureConstants.Companion.getInstance();
            // The poll runs off the main thread because OkHttp's execute call blocks until the
            // response arrives.
            new PollThread("ZZTR").start();
        }
    }

    public class PollThread extends Thread {
        public PollThread(final String name) {
            super(name);
            app = MyApp.Companion.getInstance();
            // An exception that escapes run is only printed, so a failed poll ends this thread
            // instead of reaching the default handler.
            setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.printStackTrace();
                }
            });
        }

        @Override
        public void run() {
            String line = null;
            AppPrefs prefs = AppPrefs.instance;
            // Without a connection the thread ends at once and no retry is scheduled here.
            if(!app.isNetworkConnected()) return;
            Call call = null;
            Response res = null;
            // Redirects are followed, and connect and read may each wait up to 60 seconds, so this
            // thread can block for a long time.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.followRedirects(true);
            builder.connectTimeout(60L, TimeUnit.SECONDS);
            builder.readTimeout(60L, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            HttpUrl server = HttpUrl.parse(constants.getEndpoint()).newBuilder().build();
            // The POST carries an empty form body; all request data travels in the headers set
            // below.
            FormBody r_body = new FormBody.Builder().build();
            Request.Builder r = new Request.Builder();
            r.method("POST", r_body);
            r.url(server);
            r.header(constants.languageKey, Locale.getDefault().getLanguage());
            r.header(constants.packageKey, app.getPackageName());
            // The selfKey header uses the key string as its own value.
            r.header(constants.selfKey, constants.selfKey);
            // The version header is the fixed number 14 sent as text.
            r.header(constants.versionKey, String.valueOf(14));
            r.header(constants.umidKey, constants.umidValue);
            Request request = r.build();
            try {
                call = client.newCall(request);
                // If execute throws, the call is cancelled and res is cleared, so the finally
                // block below skips parsing.
                res = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                if (call != null) call.cancel();
                res = null;
            } finally {
                // Only a successful (2xx) response is read; otherwise the thread simply ends.
                if(res != null && res.isSuccessful()) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(
                                new InputStreamReader(res.body().byteStream()));
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    // Fetched once before the loop, so every dd_ad line writes through the same
                    // reference.
                    AdPreferences adPreferences = AdPreferences.getInstance();
                    if(br != null)
                    try {
                        // Each body line has the form key, one separator character, value: the
                        // first five characters are the key, the sixth is skipped and the rest is
                        // the value. For example 'dd_sl:a,b' gives key 'dd_sl' and value 'a,b'; a
                        // line of exactly six characters gives an empty value, and shorter lines
                        // are ignored.
                        while ((line = br.readLine()) != null) {
                            if(line != null && line.length() >= 6) {
                                String key = line.substring(0, 5);
                                String value = line.substring(6);
                                // Popup lines are acted on only on Android 5.0 (API 21) or newer.
                                if(key.equals("dd_cu")  && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    StringTokenizer st = new StringTokenizer(value, "#");
                                    // The value is split on '#' into six slots, missing ones left
                                    // null: link, content, message id, minimum age, delay and
                                    // style. The array always has six entries, so the length
                                    // checks below always pass.
                                    String[] varr = {st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,};
                                    // A first token containing 'update' takes this branch and
                                    // never reaches the popup path.
                                    if (varr.length > 0 && varr[0] != null && varr[0].contains("update")) {
                                        if (activity != null && !activity.isRestartPending()) {
                                            String updateUrl = varr[0];
                                        }
                                    } else if (activity != null && varr.length >= 3) {
                                        int messageId = 0;
                                        try {
                                            // A missing or non-numeric id leaves 0, which the
                                            // check below rejects, so a popup needs a positive id.
                                            messageId = Integer.valueOf(varr[2]);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (messageId > 0) {
                                            long minAge = -1;
                                            // Missing or unparseable optional fields keep their
                                            // defaults: minAge -1 and delay -1 switch off their
                                            // checks, and style stays 0.
                                            if (varr.length >= 4) try {
                                                minAge = Long.valueOf(varr[3]);
                                            } catch (Exception e) {
                                            }
                                            long delay = -1;
                                            if (varr.length >= 5) try {
                                                delay = Long.valueOf(varr[4]);
                                            } catch (Exception e) {
                                            }
                                            int style = 0;
                                            if (varr.length >= 6) try {
                                                style = Integer.valueOf(varr[5]);
                                            } catch (Exception e) {
                                            }
                                            long currentTime = System.currentTimeMillis();
                                            // Shows only once more than minAge has passed since
                                            // the first launch, on the clock of
                                            // System.currentTimeMillis; with the default -1 any
                                            // non-negative difference passes.
                                            if (currentTime - app.getFirstLaunchTime() > minAge) {
                                                // currentTime is reused, first as the time elapsed
                                                // since this launch and then as the remaining wait.
                                                // With delay 30000 and 12000 ms since launch the
                                                // wait is 18000; after 40000 ms it clamps to 0 and
                                                // the popup is posted straight away.
                                                currentTime -= app.getLaunchTime();
                                                if (delay > 0) {
                                                    delay = delay - currentTime;
                                                    currentTime = delay < 0 ? 0 : delay;
                                                } else {
                                                    currentTime = 0;
                                                }
                                                String url = varr[1];
                                                String linkUrl = varr[0];
                                                try {
                                                    // Content containing '___' is a '---'-separated list
                                                    // of content___package choices. The first choice
                                                    // whose package is not installed wins, and linkUrl
                                                    // is taken from the same position in the '---'-split
                                                    // link token. For 'a___p1---b___p2' with p1
                                                    // installed and p2 not, url becomes 'b' and linkUrl
                                                    // the second link piece.
                                                    if (url != null && url.contains("___")) {
                                                        String[] arr = varr[1].split("---");
                                                        for (int i = 0, n = arr.length; i < n; i++) {
                                                            String it = arr[i];
                                                            if (it.contains("___")) {
                                                                String[] itarr = it.split("___");
                                                                if (itarr.length == 2 && !app.isPackageInstalled(itarr[1])) {
                                                                    url = itarr[0];
                                                                    linkUrl = varr[0].split("---")[i];
                                                                    break;
                                                                }
                                                            }
                                                            // Reached only when the current choice did not win,
                                                            // so if no choice qualifies url ends up null and
                                                            // nothing is shown.
                                                            url = null;
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure here, such as a link token with fewer
                                                    // pieces than the content list or a null link, also
                                                    // cancels the popup.
                                                    url = null;
                                                }
                                                if (url != null) {
                                                    // Copied into an effectively final local so the
                                                    // anonymous thread can capture it.
                                                    long finalCurrentTime = currentTime;
                                                    ShowAdTask task = new ShowAdTask(messageId, prefs, linkUrl, url, style);
                                                    // A separate thread does the waiting, so the poll
                                                    // loop keeps reading lines meanwhile.
                                                    Thread th = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (finalCurrentTime > 0) {
                                                                // wait needs the monitor of the object it is called
                                                                // on, here the Runnable itself; no other code holds
                                                                // that object to notify it, so it simply sleeps for
                                                                // the computed delay.
                                                                synchronized (this) {
                                                                    try {
                                                                        wait(finalCurrentTime);
                                                                    } catch (Exception e) {
                                                                    }
                                                                }
                                                            }
                                                            activity.runOnUiThread(task);
                                                        }
                                                    });
                                                    th.start();
                                                }
                                            }
                                        }
                                    }
                                }
                                else if(key.equals("dd_ad")) {
                                    StringTokenizer st = new StringTokenizer(value, "#");
                                    // Nine '#'-separated fields are read. The first defaults to
                                    // null, but every other missing field becomes the text 'null',
                                    // and 'Z' characters are removed from the eighth.
                                    String[] varr = {
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                            st.hasMoreTokens() ? st.nextToken().replaceAll("Z", "") : "null",
                                            st.hasMoreTokens() ? st.nextToken() : "null",
                                    };
                                    try {
                                        if(varr[5] != null) varr[5].length();
                                        // The eighth field becomes the jsid only if it has at
                                        // least five characters; a missing field is the
                                        // four-letter 'null' and so sets it to null.
                                        prefs.setJsid(varr[7] != null && varr[7].length() >= 5 ? varr[7] : null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String[] lvals = varr[6].split(">>");
                                        for(String pr: lvals) {
                                            if (pr.contains("=")) {
                                                String[] bvals = pr.split("=");
                                            }
                                        }
                                    } catch(Exception e) { }
                                    // The whole nine-field array is handed to AdPreferences, then
                                    // the activity initialises ads on the UI thread.
                                    adPreferences.putAdvertiserPreferences(varr);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.initAds();
                                        }
                                    });
                                } else if(key.equals("dd_sl") ) {
                                    // The raw value, without '#' splitting, goes to the activity
                                    // on the UI thread; it can be captured because value is a
                                    // fresh local on each pass of the loop.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.updateServerList(value);
                                        }
                                    });
                                }
                                else if(key.equals("dd_sd")) {
                                    StringTokenizer st = new StringTokenizer(value, "#");
                                    // Three '#'-separated fields, missing ones null, are handed to
                                    // WebPreferences on this background thread.
                                    String[] varr = {
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                            st.hasMoreTokens() ? st.nextToken() : null,
                                    };
                                    WebPreferences.companion.getInstance().saveSettings(varr);
                                }
                                else if(key.equals("dd_ai")) {
                                }
                            }
                        }
                    } catch(Exception e) {
                        // An exception while reading or dispatching stops the remaining lines, but
                        // the response is still closed below.
                        e.printStackTrace();
                    }
                    // Runs whether or not parsing threw, releasing the response body.
                    res.close();
                }
            }
        }

        /**
         * Holds one popup's data from a dd_cu line; layout carries the style field, 0 by default.
         */
        public class ShowAdTask implements Runnable {
            public final int messageId;
            public final AppPrefs prefs;
            public final String linkUrl;
            public final String content;
            public final int layout;

            public ShowAdTask(int messageId, AppPrefs prefs, String linkUrl, String content, int layout) {
                this.messageId = messageId;
                this.prefs = prefs;
                this.linkUrl = linkUrl;
                this.content = content;
                this.layout = layout;
            }

            @Override
            public void run() {
                // This task already runs on the UI thread, and runOnUiThread executes an action at
                // once when called from that thread.
                activity.runOnUiThread(new AdLayoutTask(this));
            }

            public class AdLayoutTask implements Runnable {
                public final ShowAdTask showAdTask;

                public AdLayoutTask(ShowAdTask showAdTask) {
                    this.showAdTask = showAdTask;
                }

                @Override
                public void run() {
                    boolean doAct = false;
                    // Ids 555 and 666 are shown every time. Any other id is shown only if it
                    // differs from the int saved under UMID, which is re-read from storage first;
                    // because ids are positive and the default is 0, an unset key lets any id
                    // through.
                    if (messageId == 555 || messageId == 666) {
                        doAct = true;
                    } else {
                        prefs.reload();
                        if (prefs.getInt("UMID", 0) != messageId) doAct = true;
                    }
                    if(doAct) {
                        PendingCallback callback = new WebPopupDialog(
                                activity, showAdTask.linkUrl, showAdTask.content, showAdTask.messageId, layout, false);
                        // Nothing is shown if the dialog reports failure or the activity has a
                        // full-screen view pending; otherwise the activity is first marked as
                        // showing ads.
                        if (!callback.failed && !callback.activity.isFullScreenPending()) {
                            callback.activity.setAdsState(true, callback);
                            // The outer params fill the parent, while the constraints built below
                            // size the popup itself.
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            DisplayMetrics metrics = callback.metrics;
                            // popup size depends on the screen orientation and the requested layout type
                            boolean portrait = metrics.widthPixels < metrics.heightPixels;
                            int type = callback.dialogType;
                            int width;
                            int height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                            // On a 1080x2340 portrait screen, type -2 gives width 993 with wrapped
                            // height, type 1 gives 1058x2223, type 3 gives 993x1170 and any other
                            // type gives 993x1684. The int cast truncates, so 1080*0.92=993.6
                            // becomes 993.
                            if (type == -2) {
                                width = (int) (metrics.widthPixels * (portrait ? 0.92 : 0.66));
                            } else if (type == 1) {
                                width = (int) (metrics.widthPixels * 0.98);
                                height = (int) (metrics.heightPixels * 0.95);
                            } else {
                                width = (int) (metrics.widthPixels * (portrait ? 0.92 : 0.7));
                                if (type == 3) {
                                    height = (int) (metrics.heightPixels * 0.5);
                                } else {
                                    // In landscape at 2340x1080 this default case gives 1638x1015.
                                    height = (int) (metrics.heightPixels * (portrait ? 0.72 : 0.94));
                                }
                            }
                            ConstraintLayout.LayoutParams constraints = new ConstraintLayout.LayoutParams(width, height);
                            // Tying all four sides to the root layout centres the popup inside it.
                            constraints.endToEnd = callback.rootLayout.getId();
                            constraints.startToStart = callback.rootLayout.getId();
                            constraints.bottomToBottom = callback.rootLayout.getId();
                            constraints.topToTop = callback.rootLayout.getId();
                            // A total above 840,000,000, as returned by getTotalMemory, counts as
                            // high memory and is passed on to ShowDialogTask.
                            boolean highMemory = callback.activity.getTotalMemory() > 840000000L;
                            // Run directly rather than posted, since this code is already on the
                            // UI thread.
                            new ShowDialogTask(callback, params, constraints, highMemory).run();
                            // The search button is hidden after the dialog task runs, and only if
                            // this layout contains one.
                            FloatingActionButton button = callback.activity.findViewById(R.id.fab_search);
                            if (button != null) {
                                button.hide();
                            }
                        }
                    }
                }
            }
        }
    }
}
