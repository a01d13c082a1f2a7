// Stand-in for Google Mobile Ads com.google.android.gms.ads.InterstitialAd (obfuscated a.d.b.c.a.i):
// setAdUnitId/setAdListener/loadAd/isLoaded as a(...), and its internal delegate field a whose
// d() shows and c() tells "still loading". On this machine a load succeeds (onAdLoaded on the main
// thread); a shown ad is a plain full-screen placeholder dialog.
package a.d.b.c.a;


import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class i {

    public final Delegate a;

    public i(Context context) {
        a = new Delegate(context);
    }

    /** setAdUnitId(String) */
    public void a(String adUnitId) {
        a.adUnitId = adUnitId;
    }

    /** setAdListener(AdListener) */
    public void a(b_2 listener) {
        a.listener = listener;
    }

    /** loadAd(AdRequest) */
    public void a(d_2 request) {
        a.load(request);
    }

    /** isLoaded() */
    public boolean a() {
        return a.loaded;
    }

    /** The internal interstitial the public class forwards to. */
    public static final class Delegate {
        final Context context;
        String adUnitId;
        b_2 listener;
        boolean loading;
        boolean loaded;

        Delegate(Context context) {
            this.context = context;
        }

        void load(d_2 request) {
            if (request == null) {
                throw new NullPointerException("request");
            }
            loading = true;
            loaded = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    loaded = true;
                    if (listener != null) listener.d();
                }
            });
        }

        /** show() */
        public void d() {
            if (!loaded) {
                return;
            }
            loaded = false;
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView view = new TextView(context);
            view.setText("Interstitial ad " + adUnitId);
            view.setGravity(Gravity.CENTER);
            dialog.setContentView(view);
            dialog.show();
        }

        /** isLoading() */
        public boolean c() {
            return loading;
        }
    }
}
