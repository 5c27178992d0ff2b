/*
 * Writes verbose log lines under the "Ads" tag, and does so only when isDebugLoggable passes both
 * of its checks. Messages over 4000 characters go through the shared splitter and are logged part
 * by part. The Throwable overload logs in a single call with no splitting.
 */
package app.ads2;

import android.util.Log;

import java.util.Iterator;

import ads4.ek;
import ads4.o00;
import ads4.qk1;
import ads4.sb0;

public final class AdLog extends o00 {
   // Long messages are split into chunks; chunks after the first use the "Ads-cont" tag.
   public static void debug(String message) {
      if (isDebugLoggable()) {
         // A message of exactly 4000 characters still logs in one call; 4001 characters goes
         // through the splitter.
         if (message != null && message.length() > 4000) {
            sb0 splitter = o00.a;
            boolean first = true;

            for(Iterator parts = ((qk1)splitter.b).c(splitter, message); parts.hasNext(); first = false) {
               String part = (String)parts.next();
               if (first) {
                  Log.v("Ads", part);
               } else {
                  Log.v("Ads-cont", part);
               }
            }
         } else {
            Log.v("Ads", message);
         }
      }

   }

   public static void debug(String message, Throwable error) {
      if (isDebugLoggable()) {
         Log.v("Ads", message, error);
      }

   }

   public static boolean isDebugLoggable() {
      return o00.j(2) && (Boolean)ek.a.e();
   }
}
