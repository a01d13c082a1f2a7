// Stand-in for Smaato SOMA com.smaato.soma.interstitial.Interstitial (obfuscated a.f.a.o0.c_2):
// asyncLoadNewBanner() = a(), isInterstitialReady() = c(), show() = g(), destroy() = b(); the
// listener sits in the dispatcher field e (e.b). On this machine a load succeeds (onReadyToShow on
// the main thread); a shown ad is a plain full-screen placeholder dialog.
package a.f.a.o0;

import a.f.a.AdSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class c_2 {

    /** the listener dispatcher */
    public final Dispatcher e = new Dispatcher();

    private final Context context;
    private final AdSettings adSettings = new AdSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean destroyed;

    public c_2(Context context) {
        this.context = context;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** asyncLoadNewBanner() */
    public void a() {
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ready = true;
                if (e.b != null) e.b.a();
            }
        });
    }

    /** isInterstitialReady() */
    public boolean c() {
        return ready;
    }

    /** show() */
    public void g() {
        if (!ready) {
            return;
        }
        ready = false;
        if (e.b != null) e.b.c();
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(context);
        view.setText("Interstitial ad " + adSettings.f);
        view.setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (e.b != null) e.b.f();
            }
        });
        dialog.show();
    }

    /** destroy() */
    public void b() {
        destroyed = true;
        ready = false;
    }

    public static class Dispatcher {
        public d_2 b;
    }
}
