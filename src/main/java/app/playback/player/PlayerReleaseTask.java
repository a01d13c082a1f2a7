/*
 * Releases the given MediaPlayer on whatever thread runs it. A null player is skipped, and any
 * exception from release is ignored.
 */
package app.playback.player;

import android.media.MediaPlayer;

public final class PlayerReleaseTask implements Runnable {
   public final MediaPlayer player;
   
   @Override
   public final void run() {
      try {
         MediaPlayer mp = this.player;
         if (mp != null) {
            mp.release();
         }

      }catch (Exception e) {
      }
   }

   public PlayerReleaseTask(MediaPlayer player) {
      this.player = player;
   }
}
