package app.permissions;

import com.google.android.play.core.assetpacks.u0_2;

import java.util.List;

import reflect.j_2;

import ug.l_2;

/**
 * Result of one permission request, or of several merged into one by the list constructor.
 */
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
      mg.e_2 source = mg.e_2.c(permissions);
      u0_2 nameMapper = new u0_2();
      mg.e_2 names = new l_2(source, nameMapper);
      StringBuilder builder = new StringBuilder();
      j_2 joiner = new j_2();
      this.name = ((StringBuilder)(new ug.e_2<>(names, new rg.a_2.e_2<>(builder), joiner)).a()).toString();
      this.granted = (Boolean)(new ug.b_2<>(mg.e_2.c(permissions), new com.airbnb.lottie.d_2())).a();
      this.shouldShowRationale = (Boolean)(new ug.c_2<>(mg.e_2.c(permissions), new com.google.gson.internal.b_2())).a();
   }

   /**
    * Equal only for the exact same class with both flags and the name matching; name must not be
    * null here or in hashCode.
    */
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

   /**
    * Hashes the same three fields as equals; for name "a" (hash 97), granted, no rationale:
    * (97*31+1)*31+0 = 93248.
    */
   @Override
   public final int hashCode() {
      return (this.name.hashCode()*31 + (this.granted ? 1 : 0))*31 + (this.shouldShowRationale ? 1 : 0);
   }

   @Override
   public final String toString() {
      StringBuilder builder = androidx.activity.result.a_2.b("Permission{name='");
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
