/*
 * Shows the current track's title, artist and cover in a player bar with previous, play and next
 * buttons, and keeps a progress bar moving while audio plays. Playback events arrive through
 * onTrackEvent, which stores the track and calls showTrack or updateControls to swap the
 * play/pause icon and the loading spinner. A Handler loop posts messages with one fixed what code.
 * Each tick reads position and duration from the MusicServiceConnector, scales them to 0..1000 and
 * schedules the next tick, and it stops once nothing is playing. Button clicks go straight to the
 * connector.
 */
package app.ads.callback

import android.graphics.PorterDuff
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.SecureConstants
import app.model.Track
import app.playback.events.PlaybackCallback
import app.playback.service.MusicServiceConnector
import com.belorusskyi.gambit.R
import com.zendarix.payalnik.MainActivity
import com.zendarix.payalnik.MyApp
import com.squareup.picasso.Picasso

class PlayerView(private val mContext: MainActivity) : LinearLayout(mContext), View.OnClickListener, PlaybackCallback {
    /**
     * Set once in init to MyApp.instance.musicServiceHelper, the same object the update callback
     * asks for isPlaying.
     */
    private var playerManager: MusicServiceConnector? = null
    /**
     * The track the play button plays; filled by playback events, by showTrack, or from the
     * connector on the first play click.
     */
    private var currentTrack: Track? = null
    private var progressBar: ProgressBar? = null
    private var loadProgressBar: ProgressBar? = null
    private var titleView: TextView? = null
    public var coverView: ImageView? = null

    private var artistView: TextView? = null

    private var playButton: ImageView? = null
    /**
     * Runs on each update tick; only messages with the update what code do work, and returning
     * true marks every message as handled.
     */
    private val callback = Handler.Callback { msg ->
        if (msg.what == getUpdateMessageWhat()) {
            val playing = MyApp.instance.musicServiceHelper.isPlaying
            // When nothing plays, no new tick is scheduled, so the loop ends here until a started
            // or resumed event posts a message again.
            if (playing) {
                var pos = 0
                // Position and duration stay 0 unless the service is bound, and a zero duration
                // leaves the bar where it was.
                if (playerManager!!.ensureBound()) {
                    pos = playerManager!!.service!!.position()
                }
                var dur = 0
                val item = playerManager!!.getCurrentItem()
                if (playerManager!!.ensureBound() && item != null) {
                    dur = item.duration.toInt()
                }
                progressBar?.let { pb ->
                    if (dur > 0) {
                        // Multiplying by a Long keeps pos*1000 from overflowing Int; e.g. pos
                        // 30000 and dur 120000 give 250, a quarter of the bar's max of 1000.
                        val progress = pos * 1000L / dur
                        pb.progress = progress.toInt()
                    }
                }
                // When bound, the next tick comes in a second; when unbound it is retried after
                // 100 ms, so the bar catches up soon after binding.
                if (playerManager!!.ensureBound()) {
                    val msg2 = handler.obtainMessage(getUpdateMessageWhat())
                    handler.sendMessageDelayed(msg2, 1000)
                } else {
                    handler.sendEmptyMessageDelayed(getUpdateMessageWhat(), 100)
                }
            }
        }
        return@Callback true
    }
    /**
     * Declared after callback because Handler(callback) reads it while being built; both are
     * initialized before the init block sends the first message.
     */
    private val handler: Handler = Handler(callback)

    init {
        // Load our layout and widgets
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        playerManager = MyApp.instance.musicServiceHelper
        inflate(mContext, R.layout.player_layout, this)
        progressBar = findViewById(R.id.playbackProgress)
        // A max of 1000 matches the per-mille value each tick computes.
        progressBar!!.max = 1000
        loadProgressBar = findViewById(R.id.load_track_progress)
        // Tints the progress drawable with the accent colour, with SRC_IN replacing the drawable's
        // own colour.
        progressBar!!.progressDrawable.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        titleView = findViewById(R.id.tvTitle)
        coverView = findViewById(R.id.imTitle)
        artistView = findViewById(R.id.tvArtist)
        coverView!!.scaleType = ImageView.ScaleType.FIT_XY
        (findViewById<View>(R.id.btn_prev) as ImageView).setOnClickListener(this)
        playButton = findViewById<ImageView>(R.id.btn_play)
        playButton?.setOnClickListener(this);
        (findViewById<View>(R.id.btn_next) as ImageView).setOnClickListener(this)

        // Update our player
        handler.sendEmptyMessage(getUpdateMessageWhat())
    }

    companion object {
        /**
         * The what code shared by every update message; the callback ignores any other code.
         */
        private fun getUpdateMessageWhat(): Int {
            return 22
        }
    }

/**
 * Started and resumed store the track, refresh the controls and restart the tick loop; stopped and
 * paused only refresh the controls; trackChanged and trackLoaded show the track; closed asks the
 * activity to release the player; ignored does nothing.
 */
override fun onTrackEvent(track: Track ,status : Int) {
    if (status == PlaybackCallback.statusCodes.started) {
        // This is called when we start playback
        currentTrack = track
        updateControls()

        // Make sure our seek bar is updating
        handler.sendEmptyMessage(getUpdateMessageWhat())
    } else if (status == PlaybackCallback.statusCodes.stopped) {
        // This is called when we stop playback
        updateControls()
    }else if(status == PlaybackCallback.statusCodes.resumed)
    {currentTrack = track
        updateControls()

        // Make sure our seek bar is updating
        handler.sendEmptyMessage(getUpdateMessageWhat())
    }else if(status == PlaybackCallback.statusCodes.paused)
    {
        updateControls()
    }else if(status == PlaybackCallback.statusCodes.trackChanged)
    {
        showTrack(track)
    }else if(status == PlaybackCallback.statusCodes.closed)
    {mContext.releasePlayer()}else if(status == PlaybackCallback.statusCodes.trackLoaded)
    {
        showTrack(track)
    }
    else if(status == PlaybackCallback.statusCodes.ignored)
    {
    }

}

override fun onClick(v: View) {
    when (v.id) {
        R.id.btn_prev -> playerManager!!.playPrevious()
        R.id.btn_play -> {
            // Without a known track, the connector's current item is used; if it has none,
            // playback is stopped and the click does nothing more.
            if (currentTrack == null) {
                currentTrack = playerManager?.getCurrentItem()
                if (currentTrack == null) {
                    // if current track is null return from here
                    playerManager?.stopPlayback()
                    return
                }
            }
            // Hands the chosen track to the connector on every click, whether or not it is already
            // playing.
            playerManager!!.playItem(currentTrack!!)
        }
        R.id.btn_next -> playerManager!!.playNext()
    }
}

/**
 * Stores the track, writes its title and artist, refreshes the buttons, then loads albumArt into
 * coverView at 150x150, with the placeholder drawable shown until the image arrives.
 */
fun showTrack(track: Track) {
    currentTrack = track
    titleView!!.text = currentTrack!!.title
    artistView!!.text = currentTrack!!.artist
    updateControls()
    Picasso.get()
        .load(currentTrack?.albumArt)
        .resize(150, 150).placeholder(R.drawable.ic_audiotrack_black).into(coverView, null);
}

/**
 * Picks one of three looks: while playing, the pause icon; when stopped with a track, the play
 * icon, or a spinner in place of the button while loading; with no track and nothing playing, the
 * views stay as they are.
 */
fun updateControls() {
    if (playerManager!!.isPlaying) {
        playButton!!.setBackgroundResource(R.drawable.ic_pause_black)
        playButton!!.visibility = View.VISIBLE
        loadProgressBar!!.visibility = View.GONE
    } else if (currentTrack != null) {
        if (playerManager!!.isLoading) {
            val path = currentTrack!!.path
            // A local (non-streamed) file needs no loading indicator
            if (path != null && !path.startsWith(SecureConstants.instance.HTTP)) {
                // Returning early keeps whatever icon the button already had.
                loadProgressBar!!.visibility = View.GONE
                playButton!!.visibility = View.VISIBLE
                return
            }
            // A null path, or one starting with the HTTP prefix, shows the spinner and hides the
            // button until a later refresh.
            loadProgressBar!!.visibility = View.VISIBLE
            playButton!!.visibility = View.GONE
        } else {
            playButton!!.setBackgroundResource(R.drawable.ic_play_arrow_black)
            playButton!!.visibility = View.VISIBLE
            loadProgressBar!!.visibility = View.GONE
        }
    }
}
}
