/*
 * The start command's host (README "Start"): runs the app under Robolectric as Android would --
 * the manifest, MyApp.onCreate, MainActivity -- with the stand-in servers up and the app's
 * settings pointing at them, then prints the visible view tree. With -Dstart.query=... it also
 * submits that query in the search view and prints the screen again once the list is in.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.servers.ConfigServer;
import stubs.servers.JamendoRelay;
import stubs.servers.ReportEndpoint;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try (JamendoRelay relay = new JamendoRelay(); ConfigServer config = new ConfigServer();
                ReportEndpoint reports = new ReportEndpoint()) {
            HostSettings.put(JamendoRelay.INTERMEDIATE_SERVER, relay.url());
            HostSettings.put("endpoint", config.url());
            HostSettings.put("domain", reports.domain());
            config.setLines("dd_sl=3,4,5,0,1");
            try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
                MainActivity activity = controller.get();
                shadowOf(Looper.getMainLooper()).idle();
                print(activity.getWindow().getDecorView(), "");
                String query = System.getProperty("start.query");
                if (query != null && !query.isEmpty()) {
                    activity.onQueryTextSubmit(query);
                    RecyclerView list = activity.findViewById(R.id.recyclerview);
                    for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 1920);
                    System.out.println("--- after searching \"" + query + "\" ---");
                    print(activity.getWindow().getDecorView(), "");
                }
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                String name = view.getResources().getResourceEntryName(view.getId());
                line.append(" #").append(name);
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
