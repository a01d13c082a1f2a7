package app.playback.player;

import a.d.b.a.c1.n;
import a.d.b.a.d1.e_2;
import a.d.b.a.f0;
import a.d.b.a.g0;
import a.d.b.a.h0;
import a.d.b.a.i0;
import a.d.b.a.o;
import a.d.b.a.o0;
import a.d.b.a.p0;
import a.d.b.a.q;
import a.d.b.a.r;
import a.d.b.a.t;
import a.d.b.a.u;
import a.d.b.a.x;
import a.d.b.a.y0.k;
import a.d.b.a.y0.p;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import c.v.w;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.zendarix.payalnik.playback.MusicService;

import java.io.File;
import java.io.FileDescriptor;


/**
 * ExoPlayer-backed engine; the player, media source and data-source factory are built in attach
 * and dropped in release.
 */
public
final class ExoPlayerBackend extends PlayerBackend {

    public a.d.b.a.c1.p dataSourceFactory;
    public p mediaSource;
    public o0 player;
    public Handler.Callback callback;
    public String tag = "";

    @Override
    public void attach(MusicService ctx) {
        if (ctx == null) {
            throw new NullPointerException();
        } else {
            service = ctx;
            // Releases any player left from an earlier attach so two instances never coexist.
            if (player != null) {player.l();}

            a.d.b.a.a1.a_2.d_2 trackSelectionFactory = new a.d.b.a.a1.a_2.d_2();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector( ctx, trackSelectionFactory);
            t renderers = new t( ctx);
            new DefaultTrackSelector(ctx, new a.d.b.a.a1.a_2.d_2());
            r loadControl = new r();
            n bandwidthMeter = n.a( ctx);
            Looper myLooper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            // The player's looper is the calling thread's looper when it has one, otherwise the
            // main looper; callbacks arrive on that thread.
            Looper looper = myLooper != null ? myLooper : mainLooper;
            e_2 clock = e_2.a;
            a.d.b.a.r0.a_2 analyticsCollector = new a.d.b.a.r0.a_2( clock);
            e_2 clock2 = e_2.a;
            w.e(true);
            w.e(true);
            player = new o0(ctx, renderers, trackSelector, loadControl, bandwidthMeter, analyticsCollector, clock2, looper);

            // creating datasourcefactory
            String contextName = ctx.getPackageName();
            String versionName;
            try {
                versionName = ctx.getPackageName();
                versionName = ctx.getPackageManager().getPackageInfo(versionName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // "?" stands in when the package info lookup fails, so the user agent is still
                // built.
                versionName = "?";
            }
            String userAgent = "" + contextName + '/' + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.11.1";
            dataSourceFactory = new a.d.b.a.c1.p( ctx, userAgent);

            // set listener for status
            if (player != null) {
                h0.b_2 listener = new h0.b_2() {

                    /*
        STATE_IDLE
        STATE_BUFFERING
        STATE_READY
        STATE_ENDED
                     */

                    @Override
                    public void a(p0 timeline, int reason) {
                        i0.a(this, timeline, reason);
                    }

                    @Override
                    @Deprecated
                    public void b() {
                        i0.b(this);
                    }

                    @Override
                    public void a(TrackGroupArray trackGroups, a.d.b.a.a1.g_2 trackSelections) {
                        i0.a(this, trackGroups, trackSelections);
                    }

                    @Override
                    public void a(boolean flag) {
                        i0.b(this, flag);
                    }

                    @Override
                    public void b(boolean flag) {
                        i0.a(this, flag);
                    }

                    @Override
                    public void a() {
                        i0.a(this);
                    }

                    @Override
                    public void a(g0 parameters) {
                        i0.a(this, parameters);
                    }

                    @Override
                    public void a(int value) {
                        i0.a(this, value);
                    }

                    @Override
                    public void b(int value) {
                        i0.b(this, value);
                    }

                    @Override
                    public void a(u error) {
                        if (error != null) {
                            if (callback != null) {
                                Message msg = new Message();
                                msg.obj = tag;
                                msg.arg1 = 65464;
                                Handler.Callback handler = callback;
                                if (handler != null) {
                                    handler.handleMessage(msg);
                                    callback = null;
                                } else {
                                    throw new NullPointerException();
                                }
                            } else {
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
                    public void a(boolean playWhenReady, int state) {

                        Log.e("TAG>", "play when ready " + playWhenReady + " state " + state);
                        switch (state) {
                            // State 3 is ready: the prepare callback fires once with the tag and
                            // is then cleared so later ready events do nothing.
                            case 3: // ready
                                if (callback != null) {
                                    Message msg = new Message();
                                    String currentTag = tag;
                                    msg.obj = currentTag;
                                    Handler.Callback handler = callback;
                                    if (handler != null) {
                                        handler.handleMessage(msg);
                                        callback = null;
                                    } else {
                                        throw new NullPointerException();
                                    }
                                }
                                break;
                            // State 4 is ended; the service moves on.
                            case 4: // ended
                                if (service != null) {
                                    service.onPlaybackEnded();
                                }
                                break;
                        }

                    }
                };
                o0 exoPlayer = player;
                if (exoPlayer != null) {
                    exoPlayer.m();
                    exoPlayer.c_4.g.addIfAbsent(new o.a_2(listener));
                } else {
                    throw new NullPointerException();
                }

            }

        }
    }

    public int getDuration() {
        if (player != null) {
            o0 player = this.player;
            player.m();
            x playbackInfo = player.c_4;
            p.a_2 mediaPeriodId;
            long contentDurationMs;
            if (playbackInfo.l()) {
                mediaPeriodId = playbackInfo.s.b;
                playbackInfo.s.a_5.a(mediaPeriodId.a, playbackInfo.h);
                contentDurationMs = q.b(playbackInfo.h.a(mediaPeriodId.b, mediaPeriodId.c));
            } else {
                p0 timeline = playbackInfo.h();
                // empty timeline gives an unset duration
                contentDurationMs = timeline.e() ? -9223372036854775807L : q.b(timeline.a(playbackInfo.i(), playbackInfo.a_5).f);
            }
            return (int) contentDurationMs;
        }
        return 0;
    }

    public boolean isInitialized() {
        return player != null;
    }

    public boolean isPlaying() throws Exception {
        o0 current = player;
        // Playing means the state is neither ended (4) nor idle (1) and play-when-ready is set.
        if (current != null && (current == null || current.f() != 4)) {
            current = player;
            if (current == null || current.f() != 1) {
                current = player;
                if (current != null ? current.c() : false) {
                    return true;
                }
            }
        }
        return false;
    }

    public void pause() throws Exception {
        if (player != null) {
            player.a(false);
        }
    }

    public void release() {
        if (player != null) {
            o0 current = player;
            if (current != null) {
                current.l();
            } else {
                throw new NullPointerException();
            }
        }

        // Every reference is nulled, so attach must run again before reuse.
        dataSourceFactory = null;
        mediaSource = null;
        service = null;
        player = null;

    }

    /**
     * Errors while stopping are logged and swallowed, unlike halt, which lets them propagate.
     */
    public void stop() {
        try {
            if (player != null) {
                player.b(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() throws Exception {
        if (player != null) {
            player.a(true);
        }
    }

    @Override
    public void halt() throws Exception {
            if (player != null) {
                player.b(true);
            }
    }

    public int getCurrentPosition() {
        int position;
        if (player != null) {
            position = (int) player.j();
        } else {
            position = 0;
        }

        return position;
    }

    /**
     * Stores the callback and tag before swapping sources so a ready or error event is matched to
     * this request. setDataPath or setDataSource must have run first.
     */
    public void prepareWithCallback(String tag, Handler.Callback clb) {
        if (clb != null) {
            callback = clb;
            this.tag = tag;
            o0 exoPlayer = player;
            if (exoPlayer != null) {
                p source = mediaSource;
                if (source == null) {
                    throw new NullPointerException();
                }
                exoPlayer.m();
                // detach the previous media source
                p previousSource = exoPlayer.C;
                // The old media source is detached from the analytics collector before the new one
                // is bound.
                if (previousSource != null) {
                    a.d.b.a.r0.a_2 previousCollector = exoPlayer.m_3;
                    ((k) previousSource).a(previousCollector);
                    exoPlayer.m_3.k();
                }
                exoPlayer.C = source;
                Handler eventHandler = exoPlayer.d;
                a.d.b.a.r0.a_2 analyticsCollector = exoPlayer.m_3;
                ((k) source).c_4.a(eventHandler, analyticsCollector);
                int playerCommand = exoPlayer.o.b(exoPlayer.c());
                exoPlayer.a(exoPlayer.c(), playerCommand);
                x impl = exoPlayer.c_4;
                f0 info = impl.a(true, true, true, 2);
                impl.o = true;
                impl.n++;
                impl.e.g.a(0, 1, 1, source).sendToTarget();
                impl.a(info, false, 4, 1, false);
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
        // Paths starting with "http" load as URIs; anything else is treated as a local file.
        Uri uri = a.f.a.n0.m.e_2.b(path, "http", false, 2)
                ? Uri.parse(path)
                : Uri.fromFile(new File(path));

        mediaSource = new a.d.b.a.y0.t.a_2(dataSourceFactory, new a.d.b.a.v0.e_2()).a(uri);
    }

    @Override
    public void setDataFd(FileDescriptor fd) throws Exception {
        // Not supported by this backend; callers must use a path or URI.
        throw new Exception("Can't play from file descriptor");
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Exception {

        mediaSource = new a.d.b.a.y0.t.a_2(dataSourceFactory, new a.d.b.a.v0.e_2()).a(uri);


    }
}
