/*
 * Runnable that carries one payload and a kind code fixed at construction; run() casts the payload
 * to the type that kind expects and acts on it once. The cases refresh a cover layer, call s() on
 * an ad view's manager, time a spinner frame grab, hide an overlay, and fail a pending web-view
 * callback with a timeout. Most other cases call one method on their payload.
 */
package app.ads2;

import android.os.RemoteException;
import android.os.SystemClock;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.internal.ads.zzcbl;
import com.google.android.gms.internal.ads.zzccp;

import java.util.Objects;

import pb.k2_2;

import ads4.ba1;
import ads4.cj_2;
import ads4.k90;
import ads4.o00;
import ads4.q10;
import ads4.qa1;
import ads4.qv;
import ads4.se_2;
import ads4.vs0;
import ads4.xo0;
import ads4.zb1;

public final class AdTask implements Runnable {
   public final Object payload;
   public final int kind;

   public AdTask(Object payload, int kind) {
      this.kind = kind;
      this.payload = payload;
   }

   @Override
   public final void run() {
      // There is no case 2, so kind 2 and any unlisted kind fall to default. There the payload
      // must be a yc.j_2, or the cast throws ClassCastException.
      switch(this.kind) {
      case 0:
         Thread.currentThread();
         Objects.requireNonNull((SplicingCoverLayer)this.payload);
         ((SplicingCoverLayer)this.payload).refresh();
         break;
      case 1:
         BaseAdView adView = (BaseAdView)this.payload;
         // A RemoteException from the manager is only logged. An IllegalStateException from the
         // outer block is passed to qv.c(context).a with the tag "BaseAdView.destroy".
         try {
            k2_2 adViewImpl = adView.a;
            Objects.requireNonNull(adViewImpl);
            try {
               pb.k0_2 manager = adViewImpl.i;
               if (manager != null) {
                  manager.s();
               }
            } catch (RemoteException e) {
               o00.i("#007 Could not call remote method.", e);
            }
         } catch (IllegalStateException e) {
            qv.c(adView.getContext()).a(e, "BaseAdView.destroy");
         }
         break;
      case 3:
         zzcbl spinner = (zzcbl)this.payload;
         if (spinner.h && spinner.z.getParent() != null) {
            spinner.b.removeView(spinner.z);
         }

         if (spinner.g != null && spinner.y != null) {
            ob.q_2 services = ob.q_2.C;
            Objects.requireNonNull(services.j);
            long grabTime = SystemClock.elapsedRealtime();
            if (spinner.g.getBitmap(spinner.y) != null) {
               spinner.A = true;
            }

            Objects.requireNonNull(services.j);
            grabTime = SystemClock.elapsedRealtime() - grabTime;
            if (AdLog.isDebugLoggable()) {
               AdLog.debug("Spinner frame grab took " + grabTime + "ms");
            }

            // grabTime and f are compared in milliseconds. For example, with f = 50 a 70 ms grab
            // sets k false and clears y. The null check above then skips later grabs, and
            // "spinner_jank" is reported with "70".
            if (grabTime > spinner.f) {
               o00.g("Spinner frame grab crossed jank threshold! Suspending spinner.");
               spinner.k = false;
               spinner.y = null;
               cj_2 reporter = spinner.d;
               if (reporter != null) {
                  reporter.b("spinner_jank", Long.toString(grabTime));
               }
            }
         }
         break;
      case 4:
         q10 overlay = ((zzccp)this.payload).f;
         if (overlay != null) {
            zzcbl overlayView = (zzcbl)overlay;
            // 4 is View.INVISIBLE, so the view is hidden but keeps its layout space.
            overlayView.c.setVisibility(4);
            AdUtil.mainHandler.post(new se_2(overlayView, 1));
            return;
         }
         break;
      case 5:
         ((k90)this.payload).a.d.c();
         break;
      case 6:
         ((vs0)this.payload).a();
         break;
      case 7:
         Objects.requireNonNull((xo0)this.payload);
         break;
      case 8:
         ((ba1)this.payload).e.e.j();
         break;
      case 9:
         ((qa1)this.payload).d.o(zb1.d(6, null, null));
         break;
      default:
         yc.j_2 webViewTask = (yc.j_2)this.payload;
         yc.q0_2 timeout = new yc.q0_2(4, "Web view timed out.");
         // getAndSet(null) takes the callback and clears the slot in one step, so a second run
         // finds null and does not deliver the timeout again.
         yc.i_2 pendingCallback = webViewTask.i.getAndSet(null);
         if (pendingCallback != null) {
            pendingCallback.b(timeout.zza());
         }
      }

   }
}
