/*
 * Base helper whose methods return fixed defaults: error code 1001, volume state 0, false for the
 * configuration and enabled checks, and empty lifecycle hooks. Only getNetworkType2 queries the
 * system, reading the network type from the "phone" service.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class TelephonyHelper {
   public TelephonyHelper(Object owner) {
   }

   public int getErrorCode(Context context, TelephonyManager manager) {
      return 1001;
   }

   public int getNetworkType2(Context context) {
      return ((TelephonyManager)context.getSystemService("phone")).getNetworkType();
   }

   public int getVolumeState(AudioManager manager) {
      return 0;
   }

   public boolean handleConfigChange(Activity activity, Configuration configuration) {
      return false;
   }

   public boolean isEnabled(Context context) {
      return false;
   }

   public void onActivityPaused(Activity activity) {
   }

   public void onInit(Context context) {
   }
}
