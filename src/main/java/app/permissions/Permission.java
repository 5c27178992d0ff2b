/*
 * Value type for one permission's request outcome, or for several merged into one. The merging
 * constructor runs RxJava operators with blockingGet over an in-memory list, so it completes on
 * the calling thread before returning.
 */
package app.permissions;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public final class Permission {
   public final String name;
   public final boolean granted;
   public final boolean shouldShowRationale;

   public Permission(String name, boolean granted, boolean shouldShowRationale) {
      this.name = name;
      this.granted = granted;
      this.shouldShowRationale = shouldShowRationale;
   }

   // Combines several results: names joined, granted only if all are, rationale if any needs it.
   public Permission(List<Permission> permissions) {
      // Example: CAMERA granted and RECORD_AUDIO denied with rationale give the name
      // "android.permission.CAMERA, android.permission.RECORD_AUDIO", granted false and rationale
      // true. An empty list gives an empty name, granted true because all() holds vacuously, and
      // rationale false.
      Observable<Permission> source = Observable.fromIterable(permissions);
      Observable<String> names = source.map(permission -> permission.name);
      StringBuilder builder = new StringBuilder();
      // The supplier returns the one builder created above, so a separator goes before every name
      // except the first.
      this.name = names.collect(() -> builder, (joined, name) -> {
         if (joined.length() != 0) {
            joined.append(", ");
         }
         joined.append(name);
      }).blockingGet().toString();
      this.granted = Observable.fromIterable(permissions).all(permission -> permission.granted).blockingGet();
      this.shouldShowRationale = Observable.fromIterable(permissions).any(permission -> permission.shouldShowRationale).blockingGet();
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null || this.getClass() != other.getClass()) {
         return false;
      } else {
         Permission permission = (Permission)other;
         if (this.granted != permission.granted) {
            return false;
         }

         if (this.shouldShowRationale != permission.shouldShowRationale) {
            return false;
         }

         return this.name.equals(permission.name);
      }
   }

   @Override
   public final int hashCode() {
      // Combines the name hash, granted and rationale with factor 31. Equal objects match on all
      // three, so their hashes agree.
      return (this.name.hashCode()*31 + (this.granted ? 1 : 0))*31 + (this.shouldShowRationale ? 1 : 0);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Permission{name='");
      builder.append(this.name);
      builder.append('\'');
      builder.append(", granted=");
      builder.append(this.granted);
      builder.append(", shouldShowRequestPermissionRationale=");
      builder.append(this.shouldShowRationale);
      builder.append('}');
      return builder.toString();
   }
}
