/*
 * Registers a global-layout listener on an activity's decor view and tracks whether it is
 * registered, so repeated attach calls add it only once. Each registering attach also passes the
 * view and listener to h10.a. detach removes only the decor-view registration, and only while an
 * activity is set.
 */
package app.ads2;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import ads4.h10;

public final class GlobalLayoutWatcher {
   public Activity activity;
   public boolean attached;
   public final ViewTreeObserver.OnGlobalLayoutListener listener;
   public boolean running;
   public boolean ready;
   public final View view;

   public GlobalLayoutWatcher(Activity activity, View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
      this.activity = activity;
      this.view = view;
      this.listener = listener;
   }

   public final void attach() {
      if (!this.attached) {
         Activity current = this.activity;
         if (current != null) {
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = this.listener;
            Window window = current.getWindow();
            ViewTreeObserver observer = null;
            // If the activity has no window or decor view, no decor listener is added, yet
            // attached is still set true below, so a later attach will not retry.
            if (window != null) {
               View decorView = window.getDecorView();
               if (decorView != null) {
                  observer = decorView.getViewTreeObserver();
               }
            }

            if (observer != null) {
               observer.addOnGlobalLayoutListener(layoutListener);
            }
         }

         h10 viewHelper = ob.q_2.C.B;
         h10.a(this.view, this.listener);
         this.attached = true;
      }
   }

   public final void detach() {
      Activity current = this.activity;
      if (current != null) {
         // attached is cleared only when an activity is present. With a null activity it stays
         // true, and attach remains a no-op.
         if (this.attached) {
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = this.listener;
            Window window = current.getWindow();
            ViewTreeObserver observer = null;
            if (window != null) {
               View decorView = window.getDecorView();
               if (decorView != null) {
                  observer = decorView.getViewTreeObserver();
               }
            }

            if (observer != null) {
               observer.removeOnGlobalLayoutListener(layoutListener);
            }

            this.attached = false;
         }
      }
   }

}
