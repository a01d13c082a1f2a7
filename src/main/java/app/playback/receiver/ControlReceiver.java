/*
 * Maps four fixed action strings from incoming broadcasts to changes made through the app-wide
 * music service connector that MyApp holds. Two actions flip the looping or shuffling flag, but
 * only while a current item exists. One seeks the bound service to the position it reports, and
 * one stops playback. A null or unmatched action does nothing, while a null context or intent
 * throws.
 */
package app.playback.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.playback.MusicService;

import app.playback.service.MusicServiceConnector;

import kotlin.jvm.internal.Intrinsics;

public final class ControlReceiver extends BroadcastReceiver {

   @Override
   public void onReceive(Context context, Intent intent) {
      if (context == null) {
         Intrinsics.checkNotNullParameter(context, "context");
         throw null;
      } else if (intent != null) {
         String action = intent.getAction();
         String act = action;
         if (action != null) {
            MusicServiceConnector.Companion.getLoopAction();
            if (Intrinsics.areEqual(act, "_-pr")) {
               if (MyApp.Companion.getInstance().getMusicServiceHelper().getCurrentItem() != null) {
                  // Toggles looping; it needs a current item.
                  MyApp.Companion.getInstance().getMusicServiceHelper().setLooping(!MyApp.Companion.getInstance().getMusicServiceHelper().isLooping());
               }

            } else {
               MusicServiceConnector.Companion.getPlayPauseAction();
               if (Intrinsics.areEqual(act, "_-ps")) {
                  MusicServiceConnector connector = MyApp.Companion.getInstance().getMusicServiceHelper();
                  // If ensureBound returns false, the seek is skipped. When it succeeds the
                  // service field must be set, and a null one throws NullPointerException.
                  if (connector.ensureBound()) {
                     MusicService boundService = connector.service;
                     if (boundService != null) {
                        // The seek target is the bound service's own position value, read at the
                        // moment the broadcast is received.
                        connector.seekTo(boundService.position());
                     } else {
                        Intrinsics.throwNpe();
                        throw null;
                     }
                  }

               } else {
                  MusicServiceConnector.Companion.getShuffleAction();
                  if (Intrinsics.areEqual(act, "_-cl")) {
                     if (MyApp.Companion.getInstance().getMusicServiceHelper().getCurrentItem() != null) {
                        // Like the loop branch, toggles shuffling.
                        MyApp.Companion.getInstance().getMusicServiceHelper().setShuffling(!MyApp.Companion.getInstance().getMusicServiceHelper().isShuffling());
                     }

                  } else {
                     MusicServiceConnector.Companion.getStopAction();
                     if (Intrinsics.areEqual(act, "_-cn")) {
                        // Unlike the loop and shuffle actions, this one runs whether or not there
                        // is a current item.
                        MyApp.Companion.getInstance().getMusicServiceHelper().stopPlayback();
                     }

                  }
               }
            }
         }
      } else {
         Intrinsics.checkNotNullParameter(intent, "intent");
         throw null;
      }
   }
}
