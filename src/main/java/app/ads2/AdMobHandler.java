/*
 * Message handler that reports failures around dispatch. A Throwable from the overridden a path
 * may be reported and is always rethrown. An Exception from handleMessage is passed to
 * ob.q_2.C.g.g with the tag "AdMobHandler.handleMessage" and is not rethrown.
 */
package app.ads2;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import ads4.di1;
import ads4.jk;

public final class AdMobHandler extends di1 {
   public AdMobHandler(Looper looper) {
      super(looper);
   }

   @Override
   public final void a(Message message) {
      try {
         super.a(message);
      } catch (Throwable e) {
         AdUtil util = ob.q_2.C.c;
         Context context = ob.q_2.C.g.e;
         if (context != null) {
            boolean reportingEnabled;
            try {
               reportingEnabled = (Boolean)jk.b.e();
            } catch (IllegalStateException ignored) {
               reportingEnabled = false;
            }

            if (reportingEnabled) {
               pc.b_2.a(context, e);
            }
         }

         throw e;
      }
   }

   @Override
   public final void handleMessage(Message message) {
      try {
         super.handleMessage(message);
      } catch (Exception e) {
         ob.q_2.C.g.g(e, "AdMobHandler.handleMessage");
      }
   }
}
