/*
 * Implements the playback backend on ExoPlayer. attach builds a fresh player and data-source
 * factory and registers a listener. setDataPath or setDataSource then builds a progressive media
 * source from that factory, and prepareWithCallback loads that source. The listener reports the
 * result of a prepare once, through the stored callback: an empty Message when the player becomes
 * ready, and PREPARE_FAILED in arg1 on error. After a report the callback is cleared. Later errors
 * go to service.onPlaybackError, and reaching the end goes to service.onPlaybackEnded. Calls must
 * come in the order attach, then a data setter, then prepareWithCallback.
 */
package app.playback.player;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.zendarix.payalnik.playback.MusicService;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileDescriptor;


public
final class ExoPlayerBackend extends PlayerBackend {

    /**
     * This is created in attach and read by both data setters, so those setters need attach to
     * have run first.
     */
    public DefaultDataSourceFactory dataSourceFactory;
    public MediaSource mediaSource;
    public SimpleExoPlayer player;
    /**
     * This is a one-shot receiver for a prepare result, set by prepareWithCallback. The listener
     * clears it after the first ready state or the first error.
     */
    public Handler.Callback callback;
    /**
     * This is copied into msg.obj, so the receiver can tell which prepare request a message
     * answers.
     */
    public String tag = "";

    @Override
    public void attach(MusicService ctx) {
        if (ctx == null) {
            throw new NullPointerException();
        } else {
            service = ctx;
            // Releases any previous player, so calling attach again replaces the player instead of
            // keeping a second live one.
            if (player != null) {player.release();}

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector( ctx, trackSelectionFactory);
            DefaultRenderersFactory renderers = new DefaultRenderersFactory( ctx);
            new DefaultTrackSelector(ctx, new AdaptiveTrackSelection.Factory());
            DefaultLoadControl loadControl = new DefaultLoadControl();
            DefaultBandwidthMeter bandwidthMeter = DefaultBandwidthMeter.getSingletonInstance( ctx);
            Looper myLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // ExoPlayer delivers listener events on this looper. That is the calling thread's
            // looper if it has one, otherwise the main looper.
            Looper looper = myLooper != null ? myLooper : mainLooper;
            Clock clock = Clock.DEFAULT;
            AnalyticsCollector analyticsCollector = new AnalyticsCollector( clock);
            Clock clock2 = Clock.DEFAULT;
            player = new SimpleExoPlayer.Builder(ctx, renderers).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter)
                    .setAnalyticsCollector(analyticsCollector).setClock(clock2).setLooper(looper).build();

            // creating datasourcefactory
            String contextName = ctx.getPackageName();
            // "<package>/<versionName> (Linux;Android <release>) ExoPlayerLib/<version>"
            String userAgent = Util.getUserAgent(ctx, contextName);
            // The factory opens both local files and HTTP URIs. It sends the user agent built
            // above on network requests.
            dataSourceFactory = new DefaultDataSourceFactory( ctx, userAgent);

            // set listener for status
            if (player != null) {
                // Every override forwards to the interface default except onPlayerError and
                // onPlayerStateChanged, which are the only ones that act.
                Player.EventListener listener = new Player.EventListener() {

                    /*
        STATE_IDLE
        STATE_BUFFERING
        STATE_READY
        STATE_ENDED
                     */

                    @Override
                    public void onTimelineChanged(Timeline timeline, int reason) {
                        Player.EventListener.super.onTimelineChanged(timeline, reason);
                    }

                    @Override
                    @Deprecated
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                        Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                    }

                    @Override
                    public void onLoadingChanged(boolean flag) {
                        Player.EventListener.super.onLoadingChanged(flag);
                    }

                    @Override
                    public void onIsPlayingChanged(boolean flag) {
                        Player.EventListener.super.onIsPlayingChanged(flag);
                    }

                    @Override
                    public void onSeekProcessed() {
                        Player.EventListener.super.onSeekProcessed();
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
                        Player.EventListener.super.onPlaybackParametersChanged(parameters);
                    }

                    @Override
                    public void onPositionDiscontinuity(int value) {
                        Player.EventListener.super.onPositionDiscontinuity(value);
                    }

                    @Override
                    public void onRepeatModeChanged(int value) {
                        Player.EventListener.super.onRepeatModeChanged(value);
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        if (error != null) {
                            if (callback != null) {
                                Message msg = new Message();
                                msg.obj = tag;
                                // A success message leaves arg1 at its default of 0, so arg1 alone
                                // tells the receiver whether the prepare failed.
                                msg.arg1 = MusicService.PREPARE_FAILED;
                                Handler.Callback handler = callback;
                                if (handler != null) {
                                    handler.handleMessage(msg);
                                    // The callback is dropped so that a later ready or error state
                                    // does not answer the same request a second time.
                                    callback = null;
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
                                // With no prepare pending, the error belongs to playback already
                                // in progress, so it goes to the service instead.
                                if (service != null) {
                                    service.onPlaybackError();
                                }
                            }
                            Log.e("TAG", "error " + error.toString());
                        } else {
                            throw new NullPointerException();
                        }
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int state) {

                        Log.e("TAG>", "play when ready " + playWhenReady + " state " + state);
                        // The idle and buffering states are ignored. Ready can repeat, for example
                        // after rebuffering, but only reaches the callback while one is pending.
                        switch (state) {
                            case Player.STATE_READY: // ready
                                if (callback != null) {
                                    Message msg = new Message();
                                    msg.obj = tag;
                                    Handler.Callback handler = callback;
                                    if (handler != null) {
                                        handler.handleMessage(msg);
                                        callback = null;
                                    } else {
                                        throw new NullPointerException();
                                    }
                                }
                                break;
                            // The ended state is not filtered by the callback, so the service
                            // hears about it whether or not a prepare is pending.
                            case Player.STATE_ENDED: // ended
                                if (service != null) {
                                    service.onPlaybackEnded();
                                }
                                break;
                        }

                    }
                };
                SimpleExoPlayer exoPlayer = player;
                if (exoPlayer != null) {
                    exoPlayer.addListener(listener);
                } else {
                    throw new NullPointerException();
                }

            }

        }
    }

    /**
     * Returns 0 when there is no player. The millisecond value is cast to int, which holds up to
     * 2^31-1 ms, about 24.8 days.
     */
    public int getDuration() {
        if (player != null) {
            SimpleExoPlayer player = this.player;
            // empty timeline gives an unset duration (-1, as MediaPlayer reports it)
            long contentDurationMs = player.getDuration();
            return contentDurationMs == C.TIME_UNSET ? -1 : (int) contentDurationMs;
        }
        return 0;
    }

    public boolean isInitialized() {
        return player != null;
    }

    /**
     * Playing means a player exists, its state is neither ended nor idle, and play-when-ready is
     * set. So buffering with play-when-ready set counts as playing, and ready with it cleared
     * (paused) does not.
     */
    public boolean isPlaying() throws Exception {
        SimpleExoPlayer current = player;
        if (current != null && (current == null || current.getPlaybackState() != Player.STATE_ENDED)) {
            current = player;
            if (current == null || current.getPlaybackState() != Player.STATE_IDLE) {
                current = player;
                if (current != null ? current.getPlayWhenReady() : false) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clearing play-when-ready keeps the loaded media and the position, so start continues from
     * the same point.
     */
    public void pause() throws Exception {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * After this, both the player and the factory are null. attach must run again before the data
     * setters or prepareWithCallback will do anything.
     */
    public void release() {
        if (player != null) {
            SimpleExoPlayer current = player;
            if (current != null) {
                current.release();
            } else {
                throw new NullPointerException();
            }
        }

        dataSourceFactory = null;
        mediaSource = null;
        service = null;
        player = null;

    }

    /**
     * stop(true) also resets the player and clears its media, so a new source and prepare are
     * needed afterwards. Any exception is printed and swallowed here.
     */
    public void stop() {
        try {
            if (player != null) {
                player.stop(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() throws Exception {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void halt() throws Exception {
            if (player != null) {
                player.stop(true);
            }
    }

    /**
     * The position is in milliseconds, truncated to int, and is 0 when there is no player.
     */
    public int getCurrentPosition() {
        int position;
        if (player != null) {
            position = (int) player.getCurrentPosition();
        } else {
            position = 0;
        }

        return position;
    }

    /**
     * The tag and callback are stored even when there is no player. In that case nothing is
     * prepared and the callback stays pending. With a player, a data setter must have run first or
     * this throws.
     */
    public void prepareWithCallback(String tag, Handler.Callback clb) {
        if (clb != null) {
            callback = clb;
            this.tag = tag;
            SimpleExoPlayer exoPlayer = player;
            if (exoPlayer != null) {
                MediaSource source = mediaSource;
                if (source == null) {
                    throw new NullPointerException();
                }
                // The new source replaces the previous one (position reset), then preparing starts.
                exoPlayer.setMediaSource(source);
                exoPlayer.prepare();
            }
        } else {
            throw new NullPointerException();
        }
    }

    @Override
    public void setDataPath(String path) throws Exception {
        if (path == null) {
            throw new NullPointerException();
        }
        // The prefix check is case-sensitive and also matches https. Any path without that prefix
        // is wrapped as a file: for example /music/a.mp3 becomes a file URI, and so does a string
        // starting with "HTTP".
        Uri uri = StringsKt.startsWith(path, "http", false)
                ? Uri.parse(path)
                : Uri.fromFile(new File(path));

        // This only builds the source. Nothing loads until prepareWithCallback hands it to the
        // player.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public void setDataFd(FileDescriptor fd) throws Exception {
        // This backend always refuses descriptors, so callers have to supply a path or a URI.
        throw new Exception("Can't play from file descriptor");
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Exception {

        // The context argument is not used. The URI is passed to the media item exactly as given.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));


    }
}
