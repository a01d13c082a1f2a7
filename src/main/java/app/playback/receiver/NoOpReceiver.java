/*
 * A broadcast receiver that ignores every broadcast delivered to it, because onReceive does
 * nothing.
 */
package app.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoOpReceiver extends BroadcastReceiver {
   public NoOpReceiver() {
   }

   @Override
   public void onReceive(Context context, Intent intent) {
   }
}
