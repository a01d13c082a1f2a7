package com.zendarix.payalnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.belorusskyi.gambit.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsThroughTheManifestWithListFabPlayerAreaAndMenu() {
        // The application class comes from the manifest, so the app instance must be MyApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // Work posted during start-up must run before the views and the service are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.findViewById(R.id.recyclerview) instanceof RecyclerView);
            assertNotNull(((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter());
            assertTrue(activity.findViewById(R.id.fab_search) instanceof FloatingActionButton);
            // The player area starts hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.player_view).getVisibility());
            assertNotNull(activity.getSupportActionBar());
            assertNotNull("the music service is bound", MyApp.Companion.getInstance().getMusicServiceHelper().service);

            // A standalone MenuBuilder lets the test see the items onCreateOptionsMenu adds.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            // The search item must supply a SearchView as its action view.
            assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);
            assertNotNull(menu.findItem(R.id.action_choose_server));
        }
    }
}
