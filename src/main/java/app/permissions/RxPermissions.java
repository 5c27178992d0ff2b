package app.permissions;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import java.util.Objects;

import ug.j_2;

public final class RxPermissions {
   /**
    * The single value emitted to start each request; its content is never read.
    */
   public static final Object TRIGGER = new Object();
   public FragmentHolder holder;

   public RxPermissions(r_2 activity) {
      FragmentManager manager = activity.m1();
      this.holder = new FragmentHolder(this, manager);
   }

   /**
    * Applies the transformer to a one-item source; an mg.e_2 result is returned as is, and
    * anything else is wrapped in j_2.
    */
   public final mg.e_2<Permission> request(String... permissions) {
      mg.e_2 trigger = mg.e_2.d(TRIGGER);
      mg.g_2<Object, Permission> transformer = new PermissionRequestTransformer(this, permissions);
      Objects.requireNonNull(trigger);
      mg.f_2 source = transformer.a(trigger);
      Objects.requireNonNull(source, "source is null");
      if (source instanceof mg.e_2) {
         return (mg.e_2<Permission>) source;
      } else {
         return new j_2<>(source);
      }
   }
}
