package app.prefs.debug;

import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.SecureConstants;
import app.music.servers.ServerRegistry;
import app.network.WebPreferences;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.host.HostSettings;
import stubs.servers.ConfigServer;
import stubs.servers.JamendoRelay;
import stubs.servers.ReportEndpoint;

/** The config's report settings (dd_sd) switch Tracker's reports on and off and name their domain. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * The server list from the constants goes between the flag and the domain in the config line.
     */
    private final String servers = SecureConstants.instance.TRACK_SERVERS;
    private ConfigServer config;
    private ReportEndpoint endpoint;
    private JamendoRelay relay;

    @Before
    public void setUp() {
        config = new ConfigServer();
        endpoint = new ReportEndpoint();
        relay = new JamendoRelay();
        // The app loads its config from the config server and reports to the default endpoint
        // unless the config names another domain.
        HostSettings.put("endpoint", config.url());
        HostSettings.put("domain", endpoint.domain());
        HostSettings.put(JamendoRelay.INTERMEDIATE_SERVER, relay.url());
    }

    @After
    public void tearDown() {
        config.close();
        endpoint.close();
        relay.close();
    }

    @Test
    public void withReportsOnASearchReportsItsResultToTheConfigsDomain() {
        // A second endpoint whose domain the config names; reports must reach it, not the default
        // one.
        try (ReportEndpoint named = new ReportEndpoint()) {
            // The config line is the setting, "=", the flag, then the servers and the domain,
            // separated by "#".
            config.setLines("dd_sd=true#" + servers + "#" + named.domain());
            try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
                // The search waits until the config has been applied, or the report settings would
                // not yet be in effect.
                waitUntil(() -> WebPreferences.getInstance().enabled);
                search(controller.get(), "rain");
            }
            // The default endpoint must get nothing once the config names a domain.
            assertEquals(0, endpoint.reports.size());
            assertEquals(1, named.reports.size());
            ReportEndpoint.Report report = named.reports.get(0);
            assertEquals("tracks_completed", report.params.get("action"));
            assertEquals("3", report.params.get("result"));
            assertEquals("3", report.params.get("server"));
            // The message is the literal string "null".
            assertEquals("null", report.message);
            // The report carries the app's package name under "pac".
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), report.params.get("pac"));
        }
    }

    @Test
    public void withReportsOffNothingIsSent() {
        // dd_sl follows dd_sd, so once its list is applied the report settings are too
        config.setLines("dd_sd=false#" + servers + "#127.0.0.1", "dd_sl=3,5,0,201");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // The server names from dd_sl show the list was applied; by the comment above, the
            // report settings were applied too.
            waitUntil(() -> List.of("Jamendo", "Xiami").equals(List.of(ServerRegistry.INSTANCE.getServerNames())));
            search(controller.get(), "rain");
            // No report may reach the default endpoint, and no endpoint listens at the domain in
            // the config.
            assertEquals(0, endpoint.reports.size());
        }
    }

    /** Submits the query in the search view and waits for the list (the report is sent before it). */
    private static void search(MainActivity activity, String query) {
        activity.getSearchView().setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle(); // the search starts: the list hides until its result
        View list = activity.findViewById(R.id.recyclerview);
        // Waits until the list is visible again, which happens after the report would have been
        // sent.
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
    }
}
