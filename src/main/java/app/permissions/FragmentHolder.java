/*
 * Lazily finds or creates one headless RxPermissionsFragment in a single fragment manager and
 * caches it. The work runs under this object's lock, so concurrent callers get the same instance.
 */
package app.permissions;

import androidx.fragment.app.FragmentManager;

import java.util.Objects;

public final class FragmentHolder {
   public final FragmentManager fragmentManager;
   public RxPermissionsFragment fragment;
   public final RxPermissions rxPermissions;

   public FragmentHolder(RxPermissions rxPermissions, FragmentManager fragmentManager) {
      this.rxPermissions = rxPermissions;
      this.fragmentManager = fragmentManager;
   }

   // Reuses the fragment tagged "f" or adds a new one on first access.
   public final Object getFragment() {
      RxPermissionsFragment result;
      synchronized(this) {
         if (this.fragment == null) {
            RxPermissions owner = this.rxPermissions;
            FragmentManager manager = this.fragmentManager;
            Objects.requireNonNull(owner);
            RxPermissionsFragment found = (RxPermissionsFragment)manager.findFragmentByTag("f");
            if (found == null) {
               found = new RxPermissionsFragment();
               // commitNow adds the fragment at once, so a later findFragmentByTag sees it.
               // FragmentManager requires this call on the main thread.
               manager.beginTransaction().add(found, "f").commitNow();
            }

            this.fragment = found;
         }

         result = this.fragment;
      }

      return result;
   }
}
