/*
 * Wraps one Android MediaPlayer behind the PlayerBackend operations used by a MusicService. attach
 * must run first: it creates the player, sets its wake mode, registers this object for error and
 * completion events and selects music audio output. Later calls forward to that player. Most of
 * them throw NullPointerException while the player is null, which is before attach or after
 * release, and isInitialized reports that state. Completion and error events go to the attached
 * service, and prepareWithCallback hands the prepared path to a Handler.Callback once asynchronous
 * preparation finishes.
 */
package app.playback.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.zendarix.payalnik.playback.MusicService;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileDescriptor;

public final class MediaPlayerEngine extends PlayerBackend implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
   
   /**
    * Null until attach and again after release. Each method reads it into a local, so a single
    * null check covers the call that follows.
    */
   public MediaPlayer mediaPlayer;

   @Override
   public int getDuration() {
      return mediaPlayer.getDuration();
   }

   /**
    * A null service throws before anything is stored. On success the service is kept so the
    * completion and error callbacks can reach it.
    */
   @Override
   public void attach(MusicService service) {
      if (service == null) {
         Intrinsics.checkNotNullParameter(service, "context");
         throw null;
      }

      this.service = service;
      mediaPlayer = new MediaPlayer();
      MediaPlayer mp = mediaPlayer;
      if (mp != null) {
         // A partial wake lock keeps the CPU running during playback with the screen off.
         // MediaPlayer holds it only while playing, and it needs the WAKE_LOCK permission.
         mp.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
         MediaPlayer player = mediaPlayer;
         if (player != null) {
            player.setOnErrorListener(this);
            MediaPlayer player2 = mediaPlayer;
            if (player2 != null) {
               player2.setOnCompletionListener(this);
               // API 21 and above take AudioAttributes with media usage and music content type.
               // Older levels fall back to the legacy music stream type.
               if (Build.VERSION.SDK_INT > 20) {
                  MediaPlayer player3 = mediaPlayer;
                  if (player3 != null) {
                     player3.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
                     return;
                  }
                  throw null;
               } else {
                  MediaPlayer player3 = mediaPlayer;
                  if (player3 != null) {
                     player3.setAudioStreamType(AudioManager.STREAM_MUSIC);
                  } else {
                     throw null;
                  }
               }
            } else {
               throw null;
            }
         } else {
            throw null;
         }
      } else {
         throw null;
      }
   }

   @Override
   public boolean isInitialized() {
      return mediaPlayer != null;
   }

   @Override
   public boolean isPlaying() throws Exception {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         return player.isPlaying();
      } else {
         throw null;
      }
   }

   @Override
   public void halt() throws Exception {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         player.pause();
      } else {
         throw null;
      }
   }

   /**
    * The service is notified only when one is attached. A null player argument throws.
    */
   @Override
   public void onCompletion(MediaPlayer player) {
      if (player != null) {
         MusicService service = this.service;
         if (service != null) {
            service.onPlaybackCompleted();
         }

      } else {
         Intrinsics.checkNotNullParameter(player, "mp");
         throw null;
      }
   }

   /**
    * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion for
    * it. The what and extra codes are not passed on to the service.
    */
   @Override
   public boolean onError(MediaPlayer player, int what, int extra) {
      if (player != null) {
         MusicService service = this.service;
         if (service != null) {
            service.onPlaybackError();
         }

         return true;
      } else {
         Intrinsics.checkNotNullParameter(player, "mp");
         throw null;
      }
   }

   @Override
   public void release() {
      MediaPlayer mp = mediaPlayer;
      if (mp != null) {
         // Clearing the field before the release thread starts makes isInitialized false at once,
         // and a second release does nothing.
         mediaPlayer = null;
         // Releasing can block, so it runs on a low-priority background thread
         Thread thread = new Thread(new PlayerReleaseTask(mp));
         thread.setName("MP release thread");
         thread.setPriority(Thread.MIN_PRIORITY);
         thread.start();
      }
   }

   @Override
   public void stop() {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         // reset returns the player to the idle state, so a data source must be set and prepared
         // again before start. stopPlayback uses stop instead.
         player.reset();
      } else {
         throw null;
      }
   }

   @Override
   public int getCurrentPosition() {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         return player.getCurrentPosition();
      } else {
         throw null;
      }
   }

   /**
    * Replaces any earlier prepared listener, then starts asynchronous preparation, so a data
    * source must already be set. When preparation ends, callback receives a new Message whose obj
    * is path. A null path is passed through unchanged.
    */
   @Override
   public void prepareWithCallback(String path, Handler.Callback callback) {
      if (callback == null) {
         Intrinsics.checkNotNullParameter(callback, "callback");
         throw null;
      } else {
         MediaPlayer player = this.mediaPlayer;
         if (player != null) {
            player.setOnPreparedListener(new PreparedListener(path) {
               @Override
               public void onPrepared(MediaPlayer mp) {
                  if (mp != null) {
                     Message right = new Message();
                     right.obj = this.path;
                     callback.handleMessage(right);
                     return;
                  }
                  Intrinsics.checkNotNullParameter(mp, "mp");
                  throw null;
               }
            });
            MediaPlayer player2 = mediaPlayer;
            if (player2 != null) {
               player2.prepareAsync();
            } else {
               throw null;
            }
         } else {
            throw null;
         }
      }
   }

   /**
    * setDataSource needs the player in the idle state, as it is after attach or stop. Calling it
    * on a player that already has a source throws IllegalStateException.
    */
   @Override
   public void setDataFd(FileDescriptor fileDescriptor) throws Exception {
      MediaPlayer player = this.mediaPlayer;
      if (player != null) {
         player.setDataSource(fileDescriptor);
      } else {
         throw null;
      }
   }

   @Override
   public void setDataPath(String path) throws Exception {
      if (path != null) {
         MediaPlayer player = this.mediaPlayer;
         if (player != null) {
            player.setDataSource(path);
         } else {
            throw null;
         }
      } else {
         Intrinsics.checkNotNullParameter(path, "path");
         throw null;
      }
   }

   @Override
   public void setDataSource(Context context, Uri uri) throws Exception {
      MediaPlayer player = this.mediaPlayer;
      if (player != null) {
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         if (uri == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         player.setDataSource(context, uri);
      } else {
         throw null;
      }
   }

   /**
    * Valid only once preparation has completed, which prepareWithCallback signals through its
    * callback.
    */
   @Override
   public void start() throws Exception {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         player.start();
      } else {
         throw null;
      }
   }

   /**
    * Makes the same call as halt.
    */
   @Override
   public void pause() throws Exception {
      MediaPlayer player = mediaPlayer;
      if (player != null) {
         player.pause();
      } else {
         throw null;
      }
   }

   /**
    * Unlike stop, which resets, this leaves the player in the stopped state. It must be prepared
    * again before it can start.
    */
   public void stopPlayback() throws Exception {
      MediaPlayer player = this.mediaPlayer;
      if (player != null) {
         player.stop();
      } else {
         throw null;
      }
   }
   
   /**
    * Carries the path into the anonymous prepared listener, which reads it back as this.path. As
    * an inner class, each instance also refers to its engine.
    */
   public abstract class PreparedListener implements MediaPlayer.OnPreparedListener {
      public String path;
      public PreparedListener(String path) {
         this.path = path;
      }
   }
}
