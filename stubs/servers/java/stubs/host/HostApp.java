/*
 * Host part for runs under Robolectric (README.md, "Stand-ins"): Android's service manager binds
 * MusicService for the app, Robolectric's doesn't. Before MyApp.onCreate binds, this hands
 * Robolectric a real MusicService's binder, so the bind MyApp makes reaches the service as on a
 * device. Robolectric also keeps static state from one test's app to the next where a device
 * starts a new process: the singletons MyApp installs are cleared first, and NewProcess starts
 * the app's own singletons afresh. Everything else is MyApp's own.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;
import com.squareup.picasso.Picasso;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class HostApp extends MyApp {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Intent intent = new Intent(this, MusicService.class);
        MusicService service = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, MusicService.class), service.onBind(intent));
        NewProcess.search();
        super.onCreate();
        NewProcess.downloads();
    }
}
