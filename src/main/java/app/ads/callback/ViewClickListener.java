/*
 * One shared instance; a click on any view using it calls seekTo with MusicService.CANCEL_LOAD on
 * the app's music service helper, whichever view was clicked.
 */
package app.ads.callback;

import android.view.View;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;

public final class ViewClickListener implements View.OnClickListener {
    public static final ViewClickListener INSTANCE = new ViewClickListener();

    public final void onClick(View view) {
        MyApp.Companion.getInstance().getMusicServiceHelper().seekTo(MusicService.CANCEL_LOAD);
    }
}
