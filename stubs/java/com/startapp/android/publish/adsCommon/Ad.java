// Stand-in for StartApp SDK com.startapp.android.publish.adsCommon.Ad: the ad handed to
// AdEventListener.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class Ad {

    protected final Context context;

    public Ad(Context context) {
        this.context = context;
    }
}
