/*
 * Forwards UI requests to a locally bound MusicService. Each call first runs ensureBound. If no
 * service is held, that starts a bind and the call returns a default or does nothing. One
 * exception is playItem, which stores the item and plays it once the connection arrives. playItem
 * decides between pause, resume and a fresh start from the service's current item, elapsed time
 * and duration. The action strings are available both as static getters and through Companion.
 */
package app.playback.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.model.Track;

import app.playback.events.PlaybackCallback;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;

import java.util.HashSet;

public final class MusicServiceConnector {

    /**
     * Each getter calls the static getter, discards its result and returns the same literal again,
     * so changing an action string means changing it in both places.
     */
    public static final class Companion {
        public Companion() {
        }

        public final String getStopAction() {
            MusicServiceConnector.getStopAction();
            return "_-cn";
        }

        public final String getShuffleAction() {
            MusicServiceConnector.getShuffleAction();
            return "_-cl";
        }

        public final String getPlayPauseAction() {
            MusicServiceConnector.getPlayPauseAction();
            return "_-ps";
        }

        public final String getLoopAction() {
            MusicServiceConnector.getLoopAction();
            return "_-pr";
        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Being a set, this holds a callback registered twice only once, and removal deletes it
     * completely.
     */
    public final HashSet<PlaybackCallback> callbacks;
    public MusicService service;
    /**
     * This is the last item requested while unbound. A later request before connection replaces
     * it.
     */
    public Track pendingItem;

    {
        callbacks = new HashSet<>();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binding is tied to the application
     * context, which exists from MyApp.onCreate on.
     */
    public final void bind() {
        // bindService returns before the connection exists. The service field is only filled
        // later, in onServiceConnected.
        MyApp.Companion.getAppContext().bindService(new Intent(MyApp.Companion.getAppContext(), MusicService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    public final long getLoadingId() {
        // -1 marks "not bound yet", so it is no track's id.
        return this.ensureBound() ? this.service.getLoadingId() : -1L;
    }

    public final Track getCurrentItem() {
        return this.ensureBound() ? this.service.getCurrentItem() : null;
    }

    public final boolean isPlaying() {
        return this.ensureBound() && this.service.isPlaying();
    }

    public final boolean isLoading() {
        return this.ensureBound() && this.service.isLoading();
    }

    /**
     * isPlaying runs ensureBound a second time, which returns true again once the first check has
     * passed.
     */
    public final void pauseIfPlaying() {
        if (this.ensureBound() && this.isPlaying()) {
            this.service.pause();
        }
    }

    public final boolean isShuffling() {
        return this.ensureBound() ? this.service.isShuffling() : false;
    }

    public final boolean isLooping() {
        return this.ensureBound() ? this.service.isLooping() : false;
    }

    public final void setShuffling(boolean shuffling) {
        if (this.ensureBound()) {
            this.service.setShuffling(shuffling);
        }
    }

    public final void setLooping(boolean looping) {
        if (this.ensureBound()) {
            this.service.setLooping(looping);
        }
    }

    /** The item before the current one in the playlist. */
    public final void playPrevious() {
        if (this.ensureBound()) {
            this.service.skip(-1);
        }
    }

    /** The item after the current one (any other one when shuffling). */
    public final void playNext() {
        if (this.ensureBound()) {
            this.service.skip(1);
        }
    }

    /**
     * The call that finds no service starts a bind and still returns false, so that request is not
     * carried out. For example, a first isLooping returns false even if looping is on. Calls made
     * before the connection arrives each issue another bind.
     */
    public final boolean ensureBound() {
        boolean unbound = this.service == null;
        if (unbound) {
            this.bind();
        }

        return !unbound;
    }

    /**
     * Playing is paused first, then the service is stopped.
     */
    public final void stopPlayback() {
        if (this.ensureBound()) {
            if (this.service.isPlaying()) {
                this.service.pause();
            }

            this.service.stop();
        }
    }

    public final void seekTo(int pos) {
        if (this.ensureBound()) {
            this.service.seekTo(pos);
        }

    }

    /**
     * Acts as a play/pause toggle: the current item pauses while playing; when paused inside the
     * item it continues there (resume); any other item starts fresh. When unbound, the item is kept and
     * played once connected.
     */
    public final void playItem(Track item) {
        if (this.ensureBound()) {
            // Stays 0 when there is no current item. The catch below handles that case before any
            // comparison.
            long currentId = 0L;

            // A missing service or current item becomes a NullPointerException and is caught. The
            // requested item is then started directly.
            try {
                MusicService svc = this.service;
                if (svc == null) {
                    // `throw null` throws a NullPointerException.
                    throw null;
                } else {
                    Track current = svc.getCurrentItem();
                    if (current == null) {
                        throw null;
                    } else {
                        currentId = current.id;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                MusicService svc = service;
                if (svc == null) {
                    throw null;
                } else {
                    svc.playTrack(item);
                }
                return;
            }

            MusicService svc = this.service;
            if (svc == null) {
                throw null;
            } else if (svc.isPlaying()) {
                MusicService svc_final;
                if (item == null) {
                    throw null;
                } else if (item.id == currentId) {
                    svc_final = this.service;
                    if (svc_final == null) {
                        throw null;
                    } else {
                        svc_final.pause();
                    }
                } else {
                    svc_final = this.service;
                    if (svc_final == null) {
                        throw null;
                    } else {
                        svc_final.playTrack(item);
                    }
                }
            }
            else {
                MusicService svc_final;
                if (item == null) {
                    throw null;
                } else if (item.id == currentId) {
                    svc_final = this.service;
                    if (svc_final == null) {
                        throw null;
                    } else if (svc_final.getElapsed() > 0) {
                        svc_final = this.service;
                        if (svc_final == null) {
                            throw null;
                        }

                        int elapsed = svc_final.getElapsed();
                        svc_final = this.service;
                        if (svc_final == null) {
                            throw null;
                        }

                        if (elapsed <= svc_final.getDuration()) {
                            svc_final = this.service;
                            if (svc_final == null) {
                                throw null;
                            } else {
                                svc_final.resume();
                                return;
                            }
                        }
                    }

                    svc_final = this.service;
                    if (svc_final == null) {
                        throw null;
                    } else {
                        svc_final.playTrack(item);
                    }
                } else {
                    svc_final = this.service;
                    if (svc_final == null) {
                        throw null;
                    } else {
                        svc_final.playTrack(item);
                    }
                }
            }
        } else {
            // The item is kept until onServiceConnected plays it. A null item simply leaves
            // nothing pending.
            this.pendingItem = item;
        }

    }

    public final void removeCallback(PlaybackCallback callback) {
        this.callbacks.remove(callback);
    }

    public static final String getStopAction() {
        return "_-cn";
    }

    public static final String getShuffleAction() {
        return "_-cl";
    }

    public static final String getPlayPauseAction() {
        return "_-ps";
    }

    public static final String getLoopAction() {
        return "_-pr";
    }

    /**
     * The cast to LocalBinder only works when the service runs in this process.
     */
    public final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicServiceConnector.this.service = ((MusicService.LocalBinder)service).getService();
            Track pending = MusicServiceConnector.this.pendingItem;
            if (pending != null) {
                // The service is set just above, so playItem now takes the bound path and does not
                // store the item again.
                MusicServiceConnector.this.playItem(pending);
                // The pending item is cleared only after it has been played, so it is played once.
                MusicServiceConnector.this.pendingItem = null;
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            // With the service null again, the next call goes through ensureBound and binds anew.
            MusicServiceConnector.this.service = null;
        }
    };
}
