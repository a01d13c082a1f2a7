package app.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;

import app.playback.service.MusicServiceConnector;

import e.k.c.g_2;

/**
 * Maps notification action strings to playback commands; unknown or null actions are ignored.
 */
public final class ControlReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      if (context == null) {
         g_2.a("context");
         throw null;
      } else if (intent != null) {
         String action = intent.getAction();
         String act = action;
         if (action != null) {
            // The getter results are unused; each branch compares against its own literal action
            // string.
            MusicServiceConnector.Companion.getLoopAction();
            if (g_2.a((Object) act, (Object) "_-pr")) {
               if (MyApp.Companion.getInstance().getMusicServiceHelper().getCurrentItem() != null) {
                  // Only reads the looping flag, so this branch has no visible effect beyond
                  // requiring a current item.
                  MyApp.Companion.getInstance().getMusicServiceHelper().isLooping();
               }

            } else {
               MusicServiceConnector.Companion.getSeekAction();
               if (g_2.a((Object) act, (Object) "_-ps")) {
                  MusicServiceConnector connector = MyApp.Companion.getInstance().getMusicServiceHelper();
                  // Seeking needs a bound service; if binding is not ready the action is dropped.
                  if (connector.ensureBound()) {
                     MusicService boundService = connector.service;
                     if (boundService != null) {
                        // Seeks to the position the service reports as current.
                        connector.seekTo(boundService.getPosition());
                     } else {
                        g_2.a();
                        throw null;
                     }
                  }

               } else {
                  MusicServiceConnector.Companion.getShuffleAction();
                  if (g_2.a((Object) act, (Object) "_-cl")) {
                     if (MyApp.Companion.getInstance().getMusicServiceHelper().getCurrentItem() != null) {
                        // Like the loop branch, only reads the shuffle flag.
                        MyApp.Companion.getInstance().getMusicServiceHelper().isShuffling();
                     }

                  } else {
                     MusicServiceConnector.Companion.getStopAction();
                     if (g_2.a((Object) act, (Object) "_-cn")) {
                        // Stopping does not require a current item.
                        MyApp.Companion.getInstance().getMusicServiceHelper().stopPlayback();
                     }

                  }
               }
            }
         }
      } else {
         g_2.a("intent");
         throw null;
      }
   }
}
