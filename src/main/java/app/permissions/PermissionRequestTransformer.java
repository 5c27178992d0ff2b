/*
 * Checks that at least one name was given, then maps each upstream item through PermissionMapper.
 * Each run of results, one per requested name, is folded into a single merged Permission by
 * ResultMapper.
 */
package app.permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.functions.Supplier;

public final class PermissionRequestTransformer implements ObservableTransformer<Object, Permission> {
   public final RxPermissions rxPermissions;
   public final String[] permissions;

   public PermissionRequestTransformer(RxPermissions rxPermissions, String[] permissions) {
      this.rxPermissions = rxPermissions;
      this.permissions = permissions;
   }

   @Override
   public final ObservableSource<Permission> apply(Observable<Object> upstream) {
      RxPermissions owner = this.rxPermissions;
      String[] requested = this.permissions;
      Objects.requireNonNull(owner);
      if (requested != null && requested.length != 0) {
         Observable<Permission> mapped = upstream.flatMap(new PermissionMapper(owner, requested));
         // buffer(count, count) makes back-to-back, non-overlapping lists. With three names,
         // results 1 to 3 form one list, and one merged Permission is emitted.
         int count = this.permissions.length;
         Supplier<List<Permission>> bufferSupplier = ArrayList::new;
         return mapped.buffer(count, count, bufferSupplier).flatMap(new ResultMapper());
      } else {
         throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
      }
   }
}
