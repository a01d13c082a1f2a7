// Stand-in for StartApp SDK com.startapp.android.publish.ads.banner.Banner: the inline banner view,
// loading as soon as it is made. On this machine the load succeeds (a plain placeholder, then
// onReceiveAd on the main thread) unless a test made StartApp loads fail (StartAppSDK.setFailLoads).
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class Banner extends FrameLayout {

    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }

    private void load() {
        if (StartAppSDK.failLoads) {
            if (listener != null) listener.onFailedToReceiveAd(this);
            return;
        }
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int width = (int) (320 * getResources().getDisplayMetrics().density);
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        addView(placeholder, new LayoutParams(width, height));
        if (listener != null) listener.onReceiveAd(this);
    }
}
