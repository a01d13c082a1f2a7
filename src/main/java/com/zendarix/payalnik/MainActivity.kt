/*
 * Runs the main screen, which holds the search box with saved-query suggestions, the track list,
 * the mini-player and the ad schedule. A submitted query is stored as a suggestion and passed to
 * runSearch, which prepares the selected server and starts MusicManager caching. MusicManager then
 * posts phase messages to messageHandler, which toggles the progress bar, fills the adapter from
 * the shared StorageUtils.tracks and counts a tick for the ad schedule. Playback, download and
 * connectivity events reach the list through listeners that onCreate registers and onDestroy
 * removes. Server choice is shared through ServerRegistry and WebPreferences: updateServerList
 * sets it from a location string, and the server dialog changes it.
 */
package com.zendarix.payalnik

import android.Manifest
import android.app.ActivityManager
import android.app.SearchManager
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.BaseColumns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belorusskyi.gambit.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendarix.payalnik.ads.AdPreferences
import com.zendarix.payalnik.ads.BannerAdManager
import com.zendarix.payalnik.dd.DDR

import app.common.ViewIds
import app.common.RewardDialogListener
import app.common.CancelDialogListener
import app.db.TrackDatabaseHelper
import app.dialog.PendingCallback
import app.ads.callback.TrackListAdapter
import app.ads.callback.PlayerView
import app.ads.callback.StatusReport
import app.ads.callback.PairedReport
import app.ads.callback.CountReport
import app.playback.events.PlaybackCallback
import com.zendarix.payalnik.playback.MusicService
import app.model.Track
import app.storage.StorageUtils
import app.network.MusicManager
import app.network.WebPreferences
import app.music.servers.ServerRegistry
import app.SecureConstants
import app.download.notification.NetworkChangeReceiver
import app.download.notification.DownloadNotifications
import app.download.notification.DownloadListener

import java.util.ArrayList
import java.util.Random

class MainActivity : AppCompatActivity(), View.OnClickListener, PlaybackCallback, NetworkChangeReceiver.ConnectionListener,
    SearchView.OnQueryTextListener, DownloadListener {

    /**
     * Created lazily by initAds and null until then, so every use checks for null first.
     */
    private var adManager: BannerAdManager? = null
    var playerView: PlayerView? = null
    /**
     * Read through isAdsDisabled; when true, onScheduleTick returns before any counting or ad
     * request.
     */
    private var isDisabled: Boolean = false
    /**
     * Set together with pendingCallback through setAdsState; onBackPressed checks both before any
     * other back handling.
     */
    var isFullScreenPending: Boolean = false
    var pendingCallback: PendingCallback? = null
    var isRestartPending: Boolean = false
    /**
     * Counts completed searches since the last full-screen check and is reset to 0 when it reaches
     * the per-banner interval.
     */
    var schedulerTick = 0
    /**
     * -1 means the schedule has not been read from AdPreferences yet; onScheduleTick loads it on
     * first use.
     */
    var fullScreenSchedule = -1
    var schedulerCallCount = 0
    lateinit var adapter: TrackListAdapter
    /**
     * Built without an explicit Looper, so it binds to the thread constructing the activity, and
     * handleMessage runs there; onCreate hands it to MusicManager before any search can start.
     */
    private val messageHandler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            val what = msg.what
            val availableTracks = msg.arg1
            val pending = msg.arg2
            // Carries an error text for errorCode messages; when null, the generic unknown-error
            // string is shown instead.
            val data = msg.obj?.toString()

            // Messages from MusicManager are routed by what, with arg1 as the phase and arg2 as
            // the pending flag. The newSearch flow also toggles the list's visibility and runs an
            // ad tick, while moreResults only updates the progress bar and the adapter.
            if (what == MusicManager.INSTANCE.newSearch) {
                if (availableTracks == MusicManager.INSTANCE.searchStarted) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.VISIBLE
                    findViewById<RecyclerView>(ViewIds.recyclerview).visibility = View.GONE
                } else if (availableTracks == MusicManager.INSTANCE.searchDone) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.GONE
                    // Counts this finished search toward the ad schedule, which may open the
                    // rewarded dialog or a full-screen banner.
                    runOnUiThread { onScheduleTick() }
                    // A pending flag of 0 means the search found nothing, so leftover pending rows
                    // are flushed and a "no matches" dialog is shown. Its newSearch code makes
                    // Cancel hide the list.
                    if (pending == 0) {
                        adapter.flushPendingItems()
                        val error = getString(R.string.dialog_title_no_matches_found)
                        showMessageDialog(error, MusicManager.INSTANCE.newSearch)
                    } else {
                        // The same pair of calls as in onCreate: set the pending count to 1, then
                        // rebind the adapter to the shared StorageUtils.tracks list.
                        adapter.pendingCount = 1
                        adapter.setTracks(StorageUtils.tracks)
                        findViewById<RecyclerView>(ViewIds.recyclerview).visibility = View.VISIBLE
                    }
                } else if (availableTracks == MusicManager.INSTANCE.errorCode) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.GONE
                    adapter.flushPendingItems()
                    val message = data ?: resources.getString(R.string.dialog_msg_unknown_error)
                    showMessageDialog(message, what)
                }
            } else if (what == MusicManager.INSTANCE.moreResults) {
                if (availableTracks == MusicManager.INSTANCE.searchStarted) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.VISIBLE
                } else if (availableTracks == MusicManager.INSTANCE.searchDone) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.GONE
                    if (pending == 0) {
                        adapter.flushPendingItems()
                    } else {
                        adapter.pendingCount = 1
                        adapter.setTracks(StorageUtils.tracks)
                    }
                } else if (availableTracks == MusicManager.INSTANCE.errorCode) {
                    findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.GONE
                    adapter.flushPendingItems()
                    val message = data ?: resources.getString(R.string.dialog_msg_unknown_error)
                    // Here what is moreResults, so the dialog's Cancel button leaves the list and
                    // progress views as they are.
                    showMessageDialog(message, what)
                }
            }
            return true
        }
    })
    var searchView: SearchView? = null
    var suggestions = ArrayList<String>()
    var suggestionsResult = ArrayList<String>()
    var suggestionsAdapter: CursorAdapter? = null
    private val REQUEST_CODE = 22
    private val SETTINGS_REQ_CODE = 24


    // The device's total memory; popups fade their overlay only above 840 MB.
    fun getTotalMemory(): Long {
        // getMemoryInfo fills this struct in place; totalMem is in bytes.
        val memoryInfo = ActivityManager.MemoryInfo()
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * DownloadListener ---------------------------------------------------------------------------
     **/
    override fun onPidEvent(pid: Long, create: Boolean): Int {
        // Ignores both arguments and returns -1 for every call.
        return -1
    }

    // event codes sent by the playback service
    override fun onTrackEvent(track: Track, eventType: Int) {
        // Each negative code from the playback service maps to a single adapter call. Any code
        // outside -1..-8 is ignored.
        when (eventType) {
            -1 -> adapter.markPending(track)
            -2 -> adapter.updateCurrentTrack(track)
            -3, -4 -> adapter.notifyTrackChanged(track)
            -5 -> adapter.selectedPosition = adapter.tracks.indexOf(track)
            -6 -> adapter.checkTrack(track)
            -7 ->
                try {
                    adapter.deleteTrack(track)
                } catch (e: ClassCastException) {
                    // A ClassCastException during deletion ends the event silently without
                    // touching the list.
                    return
                }
            -8 -> {
                // Redraws only this row, with the retry payload as a partial update; a track
                // missing from the list is skipped.
                val position: Int = adapter.tracks.indexOf(track)
                if (position >= 0) {
                    val recyclerView = adapter.recyclerView
                    if (recyclerView != null) {
                        // When isComputingLayout is true, the update is posted to run later instead of notifying
                        // the adapter directly. The same pattern is used in onTrackUpdate.
                        if (recyclerView.isComputingLayout) {
                            recyclerView.post(CountReport(adapter, position))
                        } else {
                            adapter.notifyItemChanged(position, adapter.retryPayload)
                        }
                    }
                }
            }
        }
    }

    // reacts to the download status of the track
    override fun onTrackUpdate(track: Track, index: Int) {
        // Picks the row refresh by download state. State 1 rebinds with the progress payload, 4
        // rebinds with index as the payload, 2 and 6 go through notifyProgressChanged, and any
        // other state is ignored.
        when (track.state) {
            1 -> {
                val position: Int = adapter.tracks.indexOf(track)
                if (position != -1) {
                    val recyclerView = adapter.recyclerView
                    if (recyclerView != null) {
                        if (recyclerView.isComputingLayout) {
                            recyclerView.post(StatusReport(adapter, position))
                        } else {
                            adapter.notifyItemChanged(position, adapter.progressPayload)
                        }
                    }
                }
            }
            4 -> {
                val position: Int = adapter.tracks.indexOf(track)
                if (position != -1) {
                    val recyclerView = adapter.recyclerView
                    if (recyclerView != null) {
                        if (recyclerView.isComputingLayout) {
                            // The returned time is discarded.
                            System.currentTimeMillis()
                            recyclerView.post(PairedReport(adapter, position, index))
                        } else {
                            // index is boxed and passed as the payload object, so the adapter can
                            // do a partial bind of this row.
                            adapter.notifyItemChanged(position, index)
                        }
                    }
                }
            }
            2, 6 -> adapter.notifyProgressChanged(track)
        }
    }

    val isRestarted: Boolean
        get() = isRestartPending

    /**
     * The first call builds the ad manager, then applies settings, shows the inline banner and
     * caches two full-screen banners, one of them for back press. Later calls only call
     * cfsIfItWasShown. Each request gets a fresh random id in [0, Int.MAX_VALUE). The inner catch
     * keeps the manager even when setup throws, so the next call still takes the else branch.
     */
    fun initAds() {
        val mainActivity = this
        val random = Random()
        try {
            if (adManager == null) {
                adManager = BannerAdManager(mainActivity)
                try {
                    adManager!!.changeAdvertisingSettings()
                    adManager!!.showInAppBanner(random.nextInt(Integer.MAX_VALUE))
                    adManager!!.cacheFullScreenBanner(random.nextInt(Integer.MAX_VALUE))
                    adManager!!.cacheFullScreenBannerForBackPress(random.nextInt(Integer.MAX_VALUE))
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }


            } else try {
                adManager!!.cfsIfItWasShown(random.nextInt(Integer.MAX_VALUE))
            } catch (e3: Exception) {
                e3.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val isAdsDisabled: Boolean
        get() = isDisabled

    val advertiser: BannerAdManager?
        get() = adManager

    /**
     * Rebuilds the suggestion cursor as a case-insensitive substring filter over every saved
     * query, keeping suggestionsResult parallel to the cursor rows. For example, saved ["Rock",
     * "Jazz", "rockabilly"] with text "ROCK" gives rows with ids 0 and 2 and suggestionsResult
     * ["Rock", "rockabilly"], so a click on position 1 submits "rockabilly".
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        suggestionsResult.clear()
        val cursor = MatrixCursor(arrayOf(BaseColumns._ID, "text"))
        // A single two-slot row array is refilled for each match; the _ID slot holds the query's
        // index in suggestions.
        val temp = arrayOf<Any>("", "")
        val len = suggestions.size
        for (i in 0 until len) {
            // A null text matches nothing, which leaves the cursor and suggestionsResult empty.
            if (newText != null && suggestions[i].lowercase().contains(newText.lowercase())) {
                temp[0] = Integer.valueOf(i)
                temp[1] = suggestions[i]
                cursor.addRow(temp)
                suggestionsResult.add(suggestions[i])
            }
        }
        if (suggestionsAdapter != null) {
            suggestionsAdapter!!.changeCursor(cursor)
        }
        return true
    }

    /**
     * New, non-empty queries are added to the in-memory list and inserted into the suggestions
     * table through a helper that is opened and closed per submit. Duplicates are detected only
     * against the in-memory list. Playback is paused and the search runs for every submit,
     * including an empty query.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if (query != null && query.isNotEmpty() && !suggestions.contains(query)) {
            suggestions.add(query)
            val dbHelper = TrackDatabaseHelper(this)
            val values = ContentValues()
            values.put(dbHelper.suggestionColumn, query)
            dbHelper.writableDatabase.insert(dbHelper.suggestionsTable, null, values)
            dbHelper.close()
        }
        MyApp.instance.musicServiceHelper.pauseIfPlaying()
        runSearch(query)
        return true
    }

    /**
     * Acts only when downloads are allowed, the device is connected and there are tracks. Tracks
     * are reset in list order until the first one in state 3; for example, states [1, 2, 3, 4]
     * reset the first two and stop there. The adapter is rebound only if at least one track was
     * reset.
     */
    override fun onConnectionChanged(allowed: Boolean, isConnected: Boolean) {
        val tracks = StorageUtils.tracks
        if (allowed && tracks.size > 0 && isConnected) {
            var refresh = false
            for (track in tracks) {
                if (track.state == 3) {
                    break
                }
                track.reset()
                refresh = true
            }
            if (refresh) {
                adapter.setTracks(tracks)
            }
        }
    }

    /**
     * Registrations come first: the handler for search messages, then this activity as a
     * connection, download and playback listener, and then as the app's mainActivity. onDestroy
     * undoes each of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<FloatingActionButton>(ViewIds.fab_search).setOnClickListener(this)
        MusicManager.INSTANCE.setHandler(messageHandler)

        val app = MyApp.instance
        app.addConnectionListener(this)
        DownloadNotifications.instance.addListener(this)
        app.musicServiceHelper.callbacks.add(this)
        app.mainActivity = this

        val recyclerView = findViewById<RecyclerView>(ViewIds.recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerview).setHasFixedSize(true)
        // A cache size of 0 keeps no off-screen row views, so rows scrolled back into view are
        // always rebound.
        findViewById<RecyclerView>(ViewIds.recyclerview).setItemViewCacheSize(0)
        adapter = TrackListAdapter(this, StorageUtils.tracks)
        findViewById<RecyclerView>(ViewIds.recyclerview).adapter = adapter
        // Scrolling down hides the search button and scrolling up shows it; a zero dy changes
        // nothing.
        findViewById<RecyclerView>(ViewIds.recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    // Scroll Down
                    if (findViewById<FloatingActionButton>(ViewIds.fab_search).isShown()) {
                        findViewById<FloatingActionButton>(ViewIds.fab_search).hide()
                    }
                } else if (dy < 0) {
                    // Scroll Up
                    if (!findViewById<FloatingActionButton>(ViewIds.fab_search).isShown()) {
                        findViewById<FloatingActionButton>(ViewIds.fab_search).show()
                    }
                }
            }
        })

        // After recreation, any results already held in StorageUtils.tracks are shown again
        // without a new search.
        if (StorageUtils.tracks.size > 0) {
            adapter.pendingCount = 1
            adapter.setTracks(StorageUtils.tracks)
        }

        // The mini-player appears only when the playback service has a current item.
        if (app.musicServiceHelper.getCurrentItem() != null) {
            showPlayer()
        }

        try {
            // The constructor is called only for its effects; any exception is logged and creation
            // continues.
            DDR(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.app_bar_menu, menu)
        searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView
        searchView?.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus && findViewById<FloatingActionButton>(ViewIds.fab_search).getVisibility() == View.VISIBLE) {
                    findViewById<FloatingActionButton>(ViewIds.fab_search).hide()
                } else if (!hasFocus && findViewById<FloatingActionButton>(ViewIds.fab_search).getVisibility() == View.GONE) {
                    findViewById<FloatingActionButton>(ViewIds.fab_search).show()
                }
            }
        })

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // Get SearchableInfo from current activity
        val searchableInfos = searchManager.getSearchablesInGlobalSearch()
        var currentSearchableInfo = searchManager.getSearchableInfo(componentName)
        for (searchableInfo in searchableInfos) {
            if (searchableInfo.suggestAuthority != null && searchableInfo.suggestAuthority.contains("applications")) {
                currentSearchableInfo = searchableInfo
            }
        }
        searchView?.setSearchableInfo(currentSearchableInfo)

        val from = arrayOf("text")
        val to = intArrayOf(android.R.id.text1)
        val cursor = MatrixCursor(arrayOf(BaseColumns._ID, "text"))
        val temp = arrayOf<String>("", "")
        // The suggestions list is replaced with a fresh read from the database each time the menu
        // is built, so it follows what onQueryTextSubmit stored.
        suggestions = suggestionList
        for (i in suggestions.indices) {
            temp[0] = Integer.toString(i)
            temp[1] = suggestions.get(i)
            cursor.addRow(temp)
        }
        // The first cursor lists every saved query unfiltered; onQueryTextChange replaces it
        // through changeCursor.
        suggestionsAdapter = SimpleCursorAdapter(this, R.layout.simple_list_item, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER)


        searchView?.setOnQueryTextListener(this)
        searchView?.setSuggestionsAdapter(suggestionsAdapter)
        searchView?.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionClick(position: Int): Boolean {
                try {
                    // The position indexes the filtered list built in onQueryTextChange(). If it is out of range,
                    // the list is cleared and the click is still reported as handled.
                    val searchText = suggestionsResult[position]
                    // Submitting here calls onQueryTextSubmit, so a picked suggestion is searched
                    // like typed text.
                    searchView?.setQuery(searchText, true)
                } catch (ignored: Exception) {
                    suggestionsResult.clear()
                }

                return true
            }

            override fun onSuggestionSelect(position: Int): Boolean {
                // Returning false lets SearchView apply its default handling for a highlighted
                // suggestion.
                return false
            }
        })
        return true
    }

    override fun onDestroy() {
        // Unregisters in roughly the reverse order of onCreate and showPlayer, so the service and
        // app singletons hold no callback into a destroyed activity.
        MyApp.instance.musicServiceHelper.removeCallback(this)
        if (playerView != null) {
            MyApp.instance.musicServiceHelper.removeCallback(playerView!!)
            findViewById<RelativeLayout>(ViewIds.player_view).removeAllViews()
            playerView = null
        }
        MyApp.instance.removeConnectionListener(this)
        MyApp.instance.mainActivity = null
        DownloadNotifications.instance.removeListener(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Choosing a server first stops caching and pauses playback, so no load is running when
        // the server changes.
        when (item?.itemId) {
            R.id.action_search -> {
                findViewById<FloatingActionButton>(ViewIds.fab_search).hide()
                return true
            }
            R.id.action_choose_server -> {
                MusicManager.INSTANCE.stopCaching()
                MyApp.instance.musicServiceHelper.pauseIfPlaying()
                showServerDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked; an empty result or a denial opens the dialog
        // that leads to app settings.
        if (grantResults.size <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(R.string.in_order_to_have_full_user_experience)
        }
    }

    override fun onResume() {
        // onScheduleTick sets the flag when it showed a full-screen banner; back from that ad,
        // the flag is cleared and the next one is cached.
        if (MyApp.instance.musicServiceHelper.getCurrentItem() != null) {
            // showPlayer does nothing if a player view already exists, so repeated resumes add no
            // second view.
            showPlayer()
        }
        super.onResume()
        if (fullScreenShown) {
            fullScreenShown = false
            if (adManager != null) adManager!!.cacheFullScreenBanner(Random().nextInt(Integer.MAX_VALUE))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab_search -> {
                // Expands the search view so the user can type at once, and hides the button while
                // searching.
                searchView?.setIconified(false)
                findViewById<FloatingActionButton>(ViewIds.fab_search).hide()
            }
        }
    }

    /**
     * A pending full-screen callback takes the back press by being dismissed. A flag set without a
     * callback is cleared and handling goes on. Next, the ad manager may take the press by showing
     * its back-press banner. Only when neither happens is the advertiser destroyed and the
     * activity finished.
     */
    override fun onBackPressed() {
        if (isFullScreenPending) {
            val callback = pendingCallback
            if (callback != null) {
                callback.dismiss()
                return
            }
            isFullScreenPending = false
        }
        if (adManager != null) {
            if (adManager!!.showFullScreenOnBackPressed()) return
        }
        if (adManager != null) adManager!!.destroyAdvertiser()
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (adManager != null) {
            try {
                // Lets the ad manager adjust its banners to the new orientation; failures are
                // logged only.
                adManager!!.changeOrientation()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // result for Settings -> app details
        if (requestCode == SETTINGS_REQ_CODE) {
            // Coming back from the app details screen, storage permission is checked again and
            // requested once more if still missing.
            checkStoragePermission(true)
        }
    }

    /**
     * private details -----------------------------------------------------------------------------
     */
    fun checkStoragePermission(request: Boolean): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (request) {
                    ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE)
                }
                return false
            }
        }
        return true
    }

    /**
     * Shows the message as the title with a single Cancel button. For newSearch codes, Cancel also
     * hides the list and progress views. Nothing is shown while the activity is finishing.
     */
    private fun showMessageDialog(message: String, code: Int) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(message)
            .setNegativeButton(getString(R.string.button_cancel),
                DialogInterface.OnClickListener { _, _ ->
                    if (code == MusicManager.INSTANCE.newSearch) {
                        findViewById<RecyclerView>(ViewIds.recyclerview).setVisibility(View.GONE)
                        findViewById<RelativeLayout>(ViewIds.progress_bar_holder).setVisibility(View.GONE)
                    }
                })
            .create()
        if (!isFinishing()) alertDialog.show()
    }


    /**
     * Creates the player at most once, shows the current item if there is one, and registers the
     * view as a playback callback so it gets service events. releasePlayer and onDestroy undo the
     * registration.
     */
    fun showPlayer() {
        if (playerView == null) {
            playerView = PlayerView(this)
            MyApp.instance.musicServiceHelper.getCurrentItem()?.let { playerView?.showTrack(it) }
            MyApp.instance.musicServiceHelper.callbacks.add(playerView!!)
            findViewById<RelativeLayout>(ViewIds.player_view).removeAllViews()
            findViewById<RelativeLayout>(ViewIds.player_view).addView(playerView)
            findViewById<RelativeLayout>(ViewIds.player_view).visibility = View.VISIBLE
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside. Yes opens the app settings, and No only
     * closes it.
     */
    private fun showPermissionDialog(textResId: Int) {
        val dialogBuilder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_title_permission_require))
            .setMessage(getString(textResId))
            .setCancelable(false)
            .setPositiveButton(R.string.button_yes,
                DialogInterface.OnClickListener { _, _ ->
                    openAppSettings()
                })
            .setNegativeButton(R.string.button_no, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {}
            })

        val alertDialog = dialogBuilder.create()

        if (!isFinishing()) {
            alertDialog.show()
        }

    }

    fun openAppSettings() {
        val intent = Intent()
        intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        // SETTINGS_REQ_CODE routes the return from settings to onActivityResult.
        startActivityForResult(intent, SETTINGS_REQ_CODE)
    }

    /**
     * Unlike onDestroy, this also hides the player container, so the activity can go on without a
     * player.
     */
    fun releasePlayer() {
        if (playerView != null) {
            MyApp.instance.musicServiceHelper.removeCallback(playerView!!)
            findViewById<RelativeLayout>(ViewIds.player_view).removeAllViews()
            findViewById<RelativeLayout>(ViewIds.player_view).visibility = View.GONE
            playerView = null
        }
    }

    /**
     * Picking a different server notifies the playback service, saves the index to ServerRegistry
     * and WebPreferences, and clears the list and search box. Picking the current server does
     * nothing and leaves the dialog open.
     */
    private fun showServerDialog() {
        val serverNames: Array<String> = ServerRegistry.serverNames
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.title_choose_server))
            .setSingleChoiceItems(serverNames, ServerRegistry.serverIndex,
                DialogInterface.OnClickListener { dialog, pos ->
                    if (pos != ServerRegistry.serverIndex) {
                        // Select a different option
                        MyApp.instance.musicServiceHelper.seekTo(MusicService.SERVER_SWITCHED)
                        ServerRegistry.serverIndex = pos
                        val p = WebPreferences.getInstance()
                        p.level = pos
                        p.editor.putInt(p.levelKey, pos)
                        p.editor.commit()
                        dialog.dismiss()

                        // The adapter is given a new empty list; StorageUtils.tracks itself is not
                        // cleared here.
                        adapter.setTracks(ArrayList<Track>())
                        searchView?.setQuery("", false)
                        searchView?.setIconified(true)
                        findViewById<RecyclerView>(ViewIds.recyclerview).visibility = View.GONE
                    }
                }).setNegativeButton(R.string.button_cancel, DialogInterface.OnClickListener { _, _ -> }).create()
        alertDialog.show()
    }

    /**
     * Records the full-screen state that onBackPressed checks before showing any ad.
     */
    fun setAdsState(fullScreenPending: Boolean, callback: PendingCallback?) {
        pendingCallback = callback
        isFullScreenPending = fullScreenPending
    }

    // The location string holds numbers split by the divider: the server ids,
    // then a schedule value and a data version as the last two.
    fun updateServerList(location: String) {
        // Example: pieces 3, 5, 7, 42, 9 give schedule 42 and version 9. If 9 is positive and
        // differs from the stored version, version and location are saved, and the server ids are
        // 3, 5, 7. Otherwise the ids come from the saved location instead.
        val preferences = WebPreferences.getInstance()
        var values = parseIntArray(location.split(SecureConstants.instance.DYNAMIC_DATA_DIVIDER).filter { it.isNotEmpty() })
        // With two or fewer numbers, the schedule and version are left untouched and only the
        // saved location is used.
        if (values.size > 2) {
            preferences.schedule = values[values.size - 2]
            preferences.editor.putInt(preferences.scheduleKey, preferences.schedule)
            preferences.editor.commit()
            val version = values[values.size - 1]
            if (version > 0 && version != preferences.dataVersion) {
                if (version > 0) {
                    preferences.dataVersion = version
                    preferences.editor.putInt(preferences.dataVersionKey, preferences.dataVersion)
                    preferences.editor.commit()
                }
                preferences.location = location
                preferences.editor.putString(preferences.locationKey, preferences.location)
                preferences.editor.commit()
            } else {
                values = parseIntArray(preferences.location.split(SecureConstants.instance.DYNAMIC_DATA_DIVIDER).filter { it.isNotEmpty() })
            }
        } else {
            // This path assumes a location was saved earlier, and throws if none was. As in the
            // other branches, empty pieces are filtered out.
            values = parseIntArray(preferences.location!!.split(SecureConstants.instance.DYNAMIC_DATA_DIVIDER).filter { it.isNotEmpty() })
        }
        // Drops the trailing schedule and version, which leaves only server ids.
        val serverIds = values.dropLast(2).toIntArray()
        invalidateOptionsMenu()
        val webPreferences = WebPreferences.getInstance()
        // A saved level outside the new id list is reset to 0. For example, level 4 with 3 ids
        // becomes 0, both in preferences and in the registry.
        if (serverIds.size <= webPreferences.level) {
            webPreferences.level = 0
            webPreferences.editor.putInt(webPreferences.levelKey, 0)
            webPreferences.editor.commit()
            ServerRegistry.serverIndex = 0
        }
        ServerRegistry.setServerTypes(serverIds)
        // The index is set after the types so that it refers to the new server list.
        ServerRegistry.serverIndex = webPreferences.level
    }

    /**
     * Stops at the first piece that is not a number and returns what it parsed so far; for
     * example, ["1", "x", "3"] gives [1].
     */
    fun parseIntArray(arr: List<String>): IntArray {
        val result = ArrayList<Int>(arr.size)
        try {
            for (i in 0 until arr.size) {
                result.add(Integer.valueOf(arr[i]))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result.toIntArray()
    }

    /**
     * Counts full-screen attempts in this activity instance and is capped by the schedule's banner
     * total.
     */
    private var fullScreenCount = 0
    /**
     * Set when a full-screen banner reports it was shown; onResume then clears it and caches the
     * next banner.
     */
    private var fullScreenShown = false

    /**
     * Example: a schedule of 32 means 2 banners at most, one every 3 ticks, so the 3rd and 6th
     * completed searches try a banner and later ticks do not. While a rewarded schedule is set,
     * fewer than one rewarded request has been made and a rewarded ad is cached, the dialog opens
     * and the full-screen check is skipped for that tick.
     */
    private fun onScheduleTick() {
        if (isAdsDisabled) {
            return
        }
        schedulerCallCount++
        val adPreferences = AdPreferences.getInstance()
        schedulerTick++
        if (adPreferences.getRewardedBannerSchedule() > 0 && adPreferences.getRewardedRequests() < 1) {
            if (adManager != null && adManager!!.isRewardedAdvertiserCached()) {
                showRewardedDialog()
                return
            } else {
                // Caches a rewarded ad so a later tick can offer the dialog.
                adManager?.cacheRewardedBanner(Random().nextInt(Integer.MAX_VALUE))
            }
        }
        // The schedule is loaded once; if the getter throws, it stays -1 and is tried again on the
        // next tick. A schedule of 0 keeps the tick at 0, so no banner is shown.
        if (fullScreenSchedule < 0) {
            try {
                fullScreenSchedule = adPreferences.getFullScreenSchedule()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (fullScreenSchedule > 0) {
            val totalFsBanners = fullScreenSchedule % 10
            val ticksEachBanner = fullScreenSchedule / 10
            if (schedulerTick == ticksEachBanner) {
                schedulerTick = 0
                if (adManager != null && fullScreenCount < totalFsBanners) {
                    try {
                        fullScreenShown = adManager!!.showFullScreenBanner()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Counted even when showing returned false or threw, so failed attempts also
                    // use up the banner total.
                    fullScreenCount++
                }
            }

        } else {
            schedulerTick = 0
        }
    }

    /**
     * Search with query ---------------------------------------------------------------------------
     */
    private fun runSearch(query: String?) {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo != null) {

            adapter.notifyTrackChanged(MyApp.instance.musicServiceHelper.getCurrentItem())
            MyApp.instance.musicServiceHelper.seekTo(MusicService.CANCEL_LOAD)

            val server = ServerRegistry.getServer()

            // both server kinds use the same 10 s timeout
            val timeout = if (ServerRegistry.getServer().requiresAuth()) 10000 else 10000
            server.prepareSearch(query, timeout)

            // A null query, as from searchWithoutQuery, uses the moreResults flow. A text query uses
            // the newSearch flow, which drives the dialogs in messageHandler.
            val cachePolicy = if (query == null) MusicManager.INSTANCE.moreResults else MusicManager.INSTANCE.newSearch

            MusicManager.INSTANCE.stopCaching()
            MusicManager.cacheCleaner.startCaching(server, cachePolicy)

            // Removing focus hides the keyboard, and the focus listener then shows the search
            // button again.
            searchView?.clearFocus()
            searchView?.setFocusable(false)

            // The progress view is shown later, when MusicManager posts its searchStarted message.
            findViewById<RelativeLayout>(ViewIds.progress_bar_holder).visibility = View.GONE

        } else {
            Toast.makeText(this@MainActivity, resources.getString(R.string.no_connection), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads all saved queries, sorted by the suggestion column, through a helper that is opened
     * and closed on every access.
     */
    private val suggestionList: ArrayList<String>
        get() {
            val dbHelper = TrackDatabaseHelper(this)
            val queries = ArrayList<String>()
            val cursor = dbHelper.readableDatabase.query(
                dbHelper.suggestionsTable,
                null,
                null,
                null,
                null,
                null,
                dbHelper.suggestionColumn
            )
            // An empty result returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    queries.add(cursor.getString(cursor.getColumnIndex(dbHelper.suggestionColumn)))
                    cursor.moveToNext()
                }
            }
            cursor?.close()
            dbHelper.close()
            return queries
        }

    fun searchWithoutQuery() {
        // A null query selects the moreResults flow against the current server.
        runSearch(null)
    }

    /**
     * OK is handled by a RewardDialogListener bound to this activity, and Cancel by the shared
     * CancelDialogListener; a back press or an outside tap also dismisses it.
     */
    private fun showRewardedDialog() {
        val dialog = AlertDialog.Builder(this)
            .setPositiveButton(R.string.button_ok, RewardDialogListener(this))
            .setNegativeButton(R.string.button_cancel, CancelDialogListener.instance)
            .setCancelable(true)
            .setMessage(R.string.rewarded_text)
            .create()

        dialog.show()
    }
}
