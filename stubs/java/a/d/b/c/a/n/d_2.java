// Stand-in for Google Mobile Ads com.google.android.gms.ads.doubleclick.PublisherAdView (obfuscated
// a.d.b.c.a.n.d_2): the inline banner view. loadAd(request) = a(c_2), destroy() = a(). On this
// machine a load succeeds (onAdLoaded on the main thread) and the view shows a plain placeholder.
package a.d.b.c.a.n;

import a.d.b.c.a.b_2;
import a.d.b.c.a.e_2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class d_2 extends FrameLayout {

    private e_2[] adSizes;
    private String adUnitId;
    private b_2 adListener;
    private boolean destroyed;

    public d_2(Context context) {
        super(context);
    }

    public void setAdSizes(e_2... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    /** loadAd(PublisherAdRequest) */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad " + adUnitId);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                // With no sizes set this stub uses 50 dp, whereas the real view's loadAd throws
                // without an ad size.
                int height = (int) ((adSizes != null && adSizes.length > 0 ? adSizes[0].height : 50)
                        * getResources().getDisplayMetrics().density);
                addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                if (adListener != null) adListener.d();
            }
        });
    }

    /** destroy() */
    public void a() {
        destroyed = true;
        removeAllViews();
    }
}
