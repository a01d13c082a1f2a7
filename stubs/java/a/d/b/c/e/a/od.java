// Stand-in for Google Mobile Ads' internal RewardedVideoAd implementation (obfuscated
// a.d.b.c.e.a.od): setRewardedVideoAdListener = a(listener), loadAd(unitId, request) = a(..),
// isLoaded() = a(), show() = b(). On this machine a load succeeds (onRewardedVideoAdLoaded on the
// main thread); show() opens a plain
// placeholder dialog and the video completes at once (opened, started, completed, rewarded;
// closed when the dialog goes).
package a.d.b.c.e.a;

import a.d.b.c.a.d_2;
import a.d.b.c.a.u.b_2;
import a.d.b.c.a.u.c_2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class od implements b_2 {

    private final Context context;
    private c_2 listener;
    private String adUnitId;
    private boolean loaded;

    od(Context context) {
        this.context = context;
    }

    /** setRewardedVideoAdListener(listener) */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** loadAd(adUnitId, request) */
    public void a(String adUnitId, d_2 request) {
        this.adUnitId = adUnitId;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.C();
            }
        });
    }

    /** isLoaded() */
    public boolean a() {
        return loaded;
    }

    /** show() */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText("Rewarded video " + adUnitId);
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.y();
            }
        });
        dialog.show();
        if (listener != null) {
            listener.c();
            listener.x();
            listener.d();
            listener.a(new id());
        }
    }
}
