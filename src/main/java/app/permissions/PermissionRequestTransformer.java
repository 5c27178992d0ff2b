package app.permissions;

import java.util.Objects;

public final class PermissionRequestTransformer implements mg.g_2<Object, Permission> {
   public final RxPermissions rxPermissions;
   public final String[] permissions;

   public PermissionRequestTransformer(RxPermissions rxPermissions, String[] permissions) {
      this.rxPermissions = rxPermissions;
      this.permissions = permissions;
   }

   @Override
   public final mg.f_2<Permission> a(mg.e_2<Object> upstream) {
      RxPermissions owner = this.rxPermissions;
      String[] requested = this.permissions;
      Objects.requireNonNull(owner);
      // A null or empty array throws IllegalArgumentException before any chain is built.
      if (requested != null && requested.length != 0) {
         mg.e_2 mapped = upstream.b(new PermissionMapper(owner, requested));
         int count = this.permissions.length;
         pg.g_2 bufferSupplier = yg.b_2.asSupplier();
         // Count and skip both equal the number of requested permissions, so each batch holds one
         // result per permission, and ResultMapper merges it.
         com.bumptech.glide.f_2.c(count, "count");
         com.bumptech.glide.f_2.c(count, "skip");
         Objects.requireNonNull(bufferSupplier, "bufferSupplier is null");
         return new ug.d_2<>(mapped, count, count, bufferSupplier).b(new ResultMapper());
      } else {
         throw new IllegalArgumentException("RxPermissions.request/requestEach requires at least one input permission");
      }
   }
}
