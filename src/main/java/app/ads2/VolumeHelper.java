/*
 * Holds a mute flag and a volume level behind this object's lock, and reads the device's media
 * volume as a fraction.
 */
package app.ads2;

import android.content.Context;
import android.media.AudioManager;

public final class VolumeHelper {
   public boolean muted = false;
   public float volume = 1.0F;

   public VolumeHelper() {
   }

   public static float getVolume(Context context) {
      AudioManager audioManager = (AudioManager)context.getSystemService("audio");
      if (audioManager == null) {
         return 0.0F;
      } else {
         // Stream 3 is AudioManager.STREAM_MUSIC. A max of 0 returns 0 instead of dividing;
         // otherwise 7 of 15 gives about 0.467.
         int maxVolume = audioManager.getStreamMaxVolume(3);
         int currentVolume = audioManager.getStreamVolume(3);
         if (maxVolume == 0) {
            return 0.0F;
         } else {
            return (float)currentVolume / (float)maxVolume;
         }
      }
   }

   // A negative volume means none was set, so full volume is reported.
   public final float getVolumeLevel() {
      synchronized(this) {
         if (this.volume >= 0.0F) {
            return this.volume;
         }

         return 1.0F;
      }
   }

   public final synchronized boolean isMuted() {
      return this.muted;
   }
}
