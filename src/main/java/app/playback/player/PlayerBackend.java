/*
 * Abstract contract for a playback engine driven by the service. attach ties the engine to the
 * service, a source is supplied by path, URI or descriptor, prepareWithCallback reports readiness,
 * and the remaining methods control playback and query its state.
 */
package app.playback.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.zendarix.payalnik.playback.MusicService;

import java.io.FileDescriptor;

public
abstract class PlayerBackend {

    /**
     * In the ExoPlayer implementation, attach sets this and release clears it.
     */
    public MusicService service;

    public abstract void attach(MusicService ctx);
    public abstract int getDuration();
    public abstract void prepareWithCallback(String tag, Handler.Callback callback);
    public abstract boolean isInitialized();
    public abstract boolean isPlaying() throws Exception;
    public abstract void pause() throws Exception;
    public abstract void release();
    public abstract void stop();
    public abstract void start() throws Exception;
    public abstract void halt() throws Exception;
    public abstract void setDataPath(java.lang.String path) throws Exception;
    public abstract int getCurrentPosition();
    public abstract void setDataSource(Context context, Uri uri) throws Exception;
    public abstract void setDataFd(FileDescriptor fd) throws Exception;

}
