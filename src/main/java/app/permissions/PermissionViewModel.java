/*
 * ViewModel state for the permission fragment: subjects awaiting an answer, keyed by permission
 * name, and the launcher that onCreate registers, which is null until then.
 */
package app.permissions;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;

import io.reactivex.rxjava3.subjects.PublishSubject;

public final class PermissionViewModel extends ViewModel {
   public final HashMap<String, PublishSubject<Permission>> requests = new HashMap<>();
   public ActivityResultLauncher<String[]> pendingResult = null;
}
