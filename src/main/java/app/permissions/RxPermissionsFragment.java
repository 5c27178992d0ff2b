package app.permissions;

import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;
import java.util.Objects;

import io.reactivex.rxjava3.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
   public static final int REQUEST_CODE_UNUSED = 0;
   public PermissionViewModel viewModel;

   /**
    * Registers the permission request here, in onCreate, since a fragment may register only until
    * it is created.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.viewModel = new ViewModelProvider(this).get(PermissionViewModel.class);
      // Launches go through pendingResult, so nothing can be requested before this has run.
      this.viewModel.pendingResult = registerForActivityResult(
              new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);
   }

   /**
    * Hands each answer to the subject waiting for that name, then ends and forgets the subject.
    */
   public final void onPermissionsResult(Map<String, Boolean> results) {
      for (Map.Entry<String, Boolean> entry : results.entrySet()) {
         String name = entry.getKey();
         PublishSubject<Permission> subject = this.viewModel.requests.remove(name);
         if (subject == null) {
            continue;
         }
         boolean granted = Boolean.TRUE.equals(entry.getValue());
         subject.onNext(new Permission(name, granted, shouldShowRequestPermissionRationale(name)));
         subject.onComplete();
      }
   }

   /**
    * Throws NullPointerException if onCreate has not yet set the view model.
    */
   public final void ensureViewModel() {
      PermissionViewModel model = this.viewModel;
      Objects.requireNonNull(model);
   }
}
