/*
 * Runs one start attempt for the service state it was given. It picks a server from the registry
 * and asks it to describe the service's current item. When that gives no description, it posts
 * playPath with owner.track's path to the main thread. Progress markers are appended to owner.log.
 * owner.pendingTask is cleared at the end, or left set if an exception stops the run earlier.
 */
package app.playback.service;

import app.model.Track;

import app.music.servers.ApiRequest;
import app.music.servers.ServerRegistry;

import android.os.Handler;
import android.os.Looper;

import com.zendarix.payalnik.playback.MusicService;

public final class StartPlaybackTask implements Runnable {
    public final MusicService.ServiceState owner;

    public StartPlaybackTask(MusicService.ServiceState owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.log.append("1.1 ");
        // Each run fetches a fresh server and overwrites the one stored earlier.
        owner.request = ServerRegistry.INSTANCE.getServer();
        ApiRequest request1 = owner.request;
        owner.log.append("ser: ").append(request1 != null ? request1.getServerType() : null).append(" ");
        {
            ApiRequest current = owner.request;
            // No server, or no current item, ends the run here with an exception, before
            // pendingTask is cleared.
            if (current == null) throw new NullPointerException();
            Track track1 = owner.service.getCurrentItem();
            if (track1 == null) throw new NullPointerException();
            owner.described = current.describeTrack(track1, owner.service.describeMode);
        }
        // A null description selects the fallback path, which plays owner.track directly. Note
        // that this is owner.track, not the service's current item.
        if (owner.described == null) {
            owner.log.append("1.2 ");
            String path = null;
            {
                Track track = owner.track;
                if (track == null) throw new NullPointerException();
                path = track.getPath();
            }
            // If the track has no path, nothing is posted and no playback starts.
            if (path != null) {
                // execute on main thread
                final String path_final = path;
                // The posted call runs after this task has finished, and so after pendingTask has
                // already been cleared.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // call to playpath
                        owner.playPath(path_final);
                    }
                });
            }
            owner.log.append("1.3 ");
        }
        else {
            owner.log.append("1.1.1 ");
        }
        // This is reached on both branches, so a finished task never stays registered as pending.
        owner.pendingTask = null;
    }
}
