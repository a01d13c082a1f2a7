// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.StartAppAd: full-screen and
// rewarded ads. On this machine a load succeeds (onReceiveAd on the main thread) unless a test made
// StartApp loads fail (StartAppSDK.setFailLoads); showAd() opens a plain full-screen placeholder
// dialog, and a rewarded video completes when shown (VideoListener.onVideoCompleted).
package com.startapp.android.publish.adsCommon;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        super(context);
    }

    /** No splash here: nothing to disable. */
    public static void disableSplash() {
    }

    public void loadAd(AdMode mode, final AdEventListener listener) {
        this.mode = mode;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (StartAppSDK.failLoads) {
                    if (listener != null) listener.onFailedToReceiveAd(StartAppAd.this);
                } else {
                    ready = true;
                    if (listener != null) listener.onReceiveAd(StartAppAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText(mode == AdMode.REWARDED_VIDEO ? "Rewarded video" : "Interstitial ad");
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.show();
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        return true;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("startapp.ad.ready", ready);
        }
    }

    /**
     * Only the two modes the app uses. StartApp's own AdMode also has others, such as FULLPAGE and
     * VIDEO.
     */
    public enum AdMode {
        AUTOMATIC,
        REWARDED_VIDEO
    }
}
