/*
 * Wraps a replaceable playback backend for the service and delegates to it. Each method raises a
 * missing backend as a NullPointerException. That exception propagates from stopBackend and
 * setDataPath, while isPlayingSafely and tryHalt catch every exception and answer instead.
 */
package app.playback.player;

import com.zendarix.payalnik.playback.MusicService;

public final class PlayerController {

    public boolean initialized;
    public PlayerBackend backend;
    public final MusicService service;

    public PlayerController(MusicService service) {
        initialized = true;
        if (service == null) {
            throw new NullPointerException();
        } else {
            this.service = service;
        }
    }

    /**
     * Ready means a backend is assigned and that backend reports itself initialized, which for
     * ExoPlayer means a player exists.
     */
    public final boolean isBackendReady() {
        return backend != null
                && backend.isInitialized();
    }

    /**
     * A missing backend and an exception from isPlaying both produce false.
     */
    public final boolean isPlayingSafely() {
        boolean result;
        try {
            PlayerBackend back = backend;
            if (back != null) {
                result = back.isPlaying();
            }
            else throw new NullPointerException();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public final void stopBackend() {
        PlayerBackend back = this.backend;
        if (back == null) {
            throw new NullPointerException();
        } else {
            back.stop();
        }
    }

    /**
     * Returns false when halt succeeds. It returns true when halt threw, or there was no backend,
     * in which case service.recoverPlayer has already been called.
     */
    public final boolean tryHalt() {
        try {
            PlayerBackend back = this.backend;
            if (back != null) {
                back.halt();
                return false;
            }
            throw new NullPointerException();
        } catch (Exception e) {
            e.printStackTrace();
            service.recoverPlayer();
            return true;
        }
    }

    /**
     * Exceptions from the backend reach the caller unchanged.
     */
    public final void setDataPath(String path) throws Exception {
        PlayerBackend back = backend;
        if (back != null) {
            back.setDataPath(path);
        } else {
            throw new NullPointerException();
        }
    }

}
