/*
 * Pauses playback when a headset plug broadcast reports the unplugged state while the app-wide
 * connector says it is playing. register listens through the context given at construction, and
 * only on API 21 and above. unregister undoes this. If the receiver is not registered, it prints
 * the exception instead of rethrowing it.
 */
package app.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zendarix.payalnik.MyApp;

import kotlin.jvm.internal.Intrinsics;

public final class HeadsetPlugReceiver extends BroadcastReceiver {
   public static final int STATE_UNPLUGGED;
   public final Context context;

   public final void register() {
      if (Build.VERSION.SDK_INT > 20) {
         IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
         this.context.registerReceiver(this, filter);
      }

   }

   public final void unregister() {
      try {
         this.context.unregisterReceiver(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if (context == null) {
         Intrinsics.checkNotNullParameter(context, "context");
         throw null;
      } else if (intent != null) {
         // A broadcast without a state extra defaults to STATE_UNPLUGGED, so it also counts as an
         // unplug.
         int state = intent.getIntExtra("state", STATE_UNPLUGGED);
         if (MyApp.Companion.getInstance().getMusicServiceHelper().isPlaying() && state == STATE_UNPLUGGED) {
            MyApp.Companion.getInstance().getMusicServiceHelper().pauseIfPlaying();
         }

      } else {
         Intrinsics.checkNotNullParameter(intent, "intent");
         throw null;
      }
   }

   public HeadsetPlugReceiver(Context creationContext) {
      if (creationContext == null) {
         Intrinsics.checkNotNullParameter(creationContext, "creationContext");
         throw null;
      } else {
         this.context = creationContext;
      }
   }

   static {
      STATE_UNPLUGGED = 0;
   }
}
