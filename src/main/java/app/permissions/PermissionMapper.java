/*
 * Turns one trigger item into the results for a list of permission names. Each name becomes an
 * Observable: an immediate granted or policy-revoked result, or a PublishSubject kept in the
 * fragment's view model until the system answers. Names that received a new subject are launched
 * together in one request, and the per-name Observables are concatenated.
 */
package app.permissions;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.PublishSubject;

public final class PermissionMapper implements Function<Object, ObservableSource<Permission>> {
   public final RxPermissions holder;
   public final String[] permissions;

   public PermissionMapper(RxPermissions holder, String[] permissions) {
      this.holder = holder;
      this.permissions = permissions;
   }

   @Override
   public final ObservableSource<Permission> apply(Object value) {
      RxPermissions rxPermissions = this.holder;
      String[] requested = this.permissions;
      Objects.requireNonNull(rxPermissions);
      ArrayList<Observable<Permission>> results = new ArrayList<>(requested.length);
      ArrayList<String> pending = new ArrayList<>();

      // Each step re-reads the fragment through the holder, which returns the same cached instance
      // after the first call.
      for (String permission : requested) {
         ((RxPermissionsFragment)rxPermissions.holder.getFragment()).ensureViewModel();
         Fragment fragment = (RxPermissionsFragment)rxPermissions.holder.getFragment();
         Objects.requireNonNull(fragment);
         boolean granted;
         // ACCESS_MEDIA_LOCATION is never taken as granted here and always goes through a request.
         if (!"android.permission.ACCESS_MEDIA_LOCATION".equals(permission)) {
            Context context = fragment.getActivity();
            if (context == null) {
               throw new IllegalStateException("This fragment must be attached to an activity.");
            }

            granted = true;
            // 0 is PackageManager.PERMISSION_GRANTED; any other result falls through to the
            // request path.
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
               granted = false;
            }
         } else {
            granted = false;
         }

         if (granted) {
            Permission result = new Permission(permission, true, false);
            results.add(Observable.just(result));
         } else {
            Fragment current = (RxPermissionsFragment)rxPermissions.holder.getFragment();
            Context context = current.getActivity();
            if (context == null) {
               throw new IllegalStateException("This fragment must be attached to an activity.");
            }

            // A permission revoked by policy cannot be granted by the user. It gets a denied
            // result with no rationale and is not launched.
            if (context.getPackageManager().isPermissionRevokedByPolicy(permission, current.getActivity().getPackageName())) {
               Permission result = new Permission(permission, false, false);
               results.add(Observable.just(result));
            } else {
               PublishSubject<Permission> subject = ((RxPermissionsFragment)rxPermissions.holder.getFragment()).viewModel.requests.get(permission);
               // An existing subject means a request for this name is already waiting, so the new
               // caller shares it and the name is not launched twice. For example, CAMERA granted
               // plus a new LOCATION gives just(CAMERA granted) and a fresh subject, and only
               // LOCATION is launched.
               if (subject == null) {
                  pending.add(permission);
                  subject = PublishSubject.create();
                  ((RxPermissionsFragment)rxPermissions.holder.getFragment()).viewModel.requests.put(permission, subject);
               }

               results.add(subject);
            }
         }
      }

      // Launching once after the loop puts every new name into one system request.
      // onPermissionsResult later feeds and completes the subjects.
      if (!pending.isEmpty()) {
         String[] names = pending.toArray(new String[0]);
         RxPermissionsFragment target = (RxPermissionsFragment)rxPermissions.holder.getFragment();
         TextUtils.join(", ", names);
         target.ensureViewModel();
         ((RxPermissionsFragment)rxPermissions.holder.getFragment()).viewModel.pendingResult.launch(names);
      }

      // The results are emitted one after another, in the order requested.
      return Observable.concat(Observable.fromIterable(results));
   }
}
