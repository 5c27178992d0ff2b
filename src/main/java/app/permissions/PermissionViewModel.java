package app.permissions;

import androidx.fragment.app.l_2;
import androidx.lifecycle.u0_2;

import java.util.HashMap;

/**
 * Keeps one subject per permission name, so repeated requests share one pending result.
 */
public final class PermissionViewModel extends u0_2 {
   public final HashMap<String, ch.a_2<Permission>> requests = new HashMap<>();
   public l_2 pendingResult = null;
}
