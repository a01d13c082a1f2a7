package com.zendarix.payalnik;

import static testsupport.Screen.layout;
import static testsupport.MainLooper.idle;
import static testsupport.MainLooper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import app.SecureConstants;
import app.db.TrackDatabaseHelper;
import app.model.Track;
import app.music.servers.ServerRegistry;
import app.network.WebPreferences;
import app.storage.StorageUtils;
import com.belorusskyi.gambit.R;
import com.zendarix.payalnik.api.servers.xiami.XiamiServer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubs.host.HostSettings;
import stubs.servers.JamendoRelay;

/** Searching the Jamendo relay from MainActivity's search view. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Each test gets a fresh relay. Its url goes into HostSettings before the activity is built,
     * so MainActivity starts with the relay already set as the intermediate server.
     */
    private JamendoRelay relay;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        relay = new JamendoRelay();
        HostSettings.put(JamendoRelay.INTERMEDIATE_SERVER, relay.url());
        // setup() runs the whole start sequence, through to resume, before the test body.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains work posted to the main looper while starting, so the menu's search view exists
        // before a test touches it.
        idle();
    }

    @After
    public void tearDown() {
        controller.close();
        relay.close();
    }

    @Test
    public void theSearchButtonOpensTheFieldAndItsQueryListsTheMatchingTracks() {
        activity.findViewById(R.id.fab_search).performClick();
        idle();
        // The field is looked up inside the SearchView by appcompat's own id, because the app's
        // layout has no id of its own for it.
        SearchView.SearchAutoComplete field = searchView().findViewById(androidx.appcompat.R.id.search_src_text);
        assertFalse(searchView().isIconified());
        assertTrue("the field shows", field.isShown());
        assertTrue("the field has the focus", field.isFocused());
        field.setText("rain");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the keyboard's search action
        // Waits instead of idling, because the relay answers off the main thread.
        RecyclerView list = waitForList();
        assertEquals(List.of("Morning Rain", "Rain Dance", "Summer Rain"), titles());
        // The relay records every query it received, so this single entry shows the search reached
        // it exactly once.
        assertEquals(List.of("rain"), relay.queries);
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // return null without this.
        layout(list);
        View row = list.getChildAt(0);
        assertEquals("Morning Rain", text(row, R.id.upper_text));
        assertEquals("Lena Falk", text(row, R.id.lower_text));
        assertEquals("03:05", text(row, R.id.duration_text));
        // The stream url is built on the relay's own url, so the relay also serves the audio.
        assertEquals(relay.url() + "audio/1001.wav", StorageUtils.tracks.get(0).getStreamUrl());
        // Once the list shows, the progress holder must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_holder).getVisibility());
    }

    @Test
    public void queryWithoutMatchShowsNoMatchesDialog() {
        submit("zzzz");
        // None of the relay's tracks matches "zzzz".
        assertEquals(activity.getString(R.string.dialog_title_no_matches_found), waitForDialogTitle());
    }

    @Test
    public void relayErrorShowsItsMessage() {
        // The relay fails only the next search, with this text, and the text becomes the dialog
        // title.
        relay.failNextSearch = "relay is down";
        submit("rain");
        assertEquals("relay is down", waitForDialogTitle());
    }

    @Test
    public void suggestionsAreSavedOnceAndFiltered() {
        submit("rain");
        waitForList();
        submit("city");
        // Waits for the query count and the list together. The count alone can be reached before
        // the list shows the "city" result.
        waitUntil(() -> relay.queries.size() == 2 && titles().equals(List.of("City Lights")));
        submit("rain");
        // The third submit repeats "rain", so only the relay's count shows it ran.
        waitUntil(() -> relay.queries.size() == 3);

        TrackDatabaseHelper db = new TrackDatabaseHelper(activity);
        try (Cursor c = db.getReadableDatabase().query(db.suggestionsTable, null, null, null, null, null, null)) {
            // There were three submits of two distinct queries and two rows, so a repeated query
            // is stored once.
            assertEquals(2, c.getCount());
        }
        // Upper-case "CI" still matches "city", so the filter ignores case.
        searchView().setQuery("CI", false);
        Cursor filtered = activity.getSuggestionsAdapter().getCursor();
        assertEquals(1, filtered.getCount());
        filtered.moveToFirst();
        // Column 1 of the suggestions cursor holds the query text.
        assertEquals("city", filtered.getString(1));

        // Reads SearchView's private listener by its field name. This breaks if that name changes.
        SearchView.OnSuggestionListener picker = ReflectionHelpers.getField(searchView(), "mOnSuggestionListener");
        picker.onSuggestionClick(0);
        // Position 0 is the only filtered row, so tapping it submits "city" as the fourth query.
        waitUntil(() -> relay.queries.size() == 4);
        assertEquals("city", relay.queries.get(3));
    }

    @Test
    public void searchMoreFooterAppendsTheNextAnswer() {
        submit("rain");
        RecyclerView list = waitForList();
        layout(list);
        // With three tracks, child 3 is the footer that follows them.
        TextView footer = (TextView) list.getChildAt(3);
        assertEquals(SecureConstants.instance.SEARCH_MORE, footer.getText().toString());
        footer.performClick();
        // The count grows from 3 to 6, so the next answer is appended, not swapped in.
        waitUntil(() -> StorageUtils.tracks.size() == 6);
        assertEquals(List.of("rain", "rain"), relay.queries);
        assertEquals(List.of("Morning Rain", "Rain Dance", "Summer Rain"), titles().subList(0, 3));
        // 6 tracks plus the footer row make 7 items.
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void choosingAnotherServerSavesItAndClearsTheList() {
        submit("rain");
        waitForList();
        // Server types 3 and 5, then schedule 0 and data version 1, as RemoteConfigTest reads
        // dd_sl. The dialog therefore lists two servers.
        activity.updateServerList("3,5,0,1");
        shadowOf(activity).clickMenuItem(R.id.action_choose_server);
        idle();
        ListView servers = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Jamendo", servers.getAdapter().getItem(0));
        assertEquals("Xiami", servers.getAdapter().getItem(1));
        // The current server, Jamendo, is checked when the dialog opens.
        assertEquals(0, servers.getCheckedItemPosition());

        servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1, 1);
        idle();
        // The chosen position, 1, is stored under "ays".
        assertEquals(1, WebPreferences.getInstance().prefs.getInt("ays", -1));
        assertTrue(ServerRegistry.INSTANCE.getServer() instanceof XiamiServer);
        assertEquals(0, activity.adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());
        assertEquals("", searchView().getQuery().toString());
    }

    @Test
    public void stoppingARunningSearchShowsNoNoMatchesDialog() {
        // The relay holds its answers until this latch is counted down, so the search is still
        // running when the dialog opens.
        relay.holdSearches = new CountDownLatch(1);
        submit("rain");
        waitUntil(() -> relay.requests.size() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_holder).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_choose_server);
        idle();
        // The held answer is released only after the search was stopped. The test then checks that
        // no no-matches dialog joined the choose-server dialog.
        relay.holdSearches.countDown();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.title_choose_server), dialogTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_holder).getVisibility());
    }

    @Test
    public void withoutNetworkOnlyAToastShows() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit("rain");
        idle();
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        // Nothing may reach the relay when there is no connection.
        assertTrue(relay.requests.isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_holder).getVisibility());
        assertEquals(0, activity.adapter.getItemCount());
    }

    private RecyclerView waitForList() {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private void submit(String query) {
        // Passing true submits the query as if the user pressed search.
        searchView().setQuery(query, true);
    }

    private SearchView searchView() {
        // Fails with a message rather than a NullPointerException if the search view isn't there.
        assertNotNull("the menu's search view", activity.getSearchView());
        return activity.getSearchView();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles come from StorageUtils.tracks, not from row views, so no layout is needed.
        for (Track t : StorageUtils.tracks) titles.add(t.getTitle());
        return titles;
    }

    private String waitForDialogTitle() {
        // Waits for a showing AlertDialog, since the activity can still be building it when the
        // search answer arrives.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return dialogTitle();
    }

    private static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
