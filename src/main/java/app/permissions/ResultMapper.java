package app.permissions;

import java.util.List;

import ug.k_2;

public final class ResultMapper implements pg.e_2 {
   @Override
   public final Object apply(Object value) {
      List list = (List)value;
      // An empty batch yields ug.g_2.a; otherwise all results merge into one Permission.
      return list.isEmpty() ? ug.g_2.a : new k_2(new Permission(list));
   }
}
