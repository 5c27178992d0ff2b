package app.permissions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.n_2;
import androidx.lifecycle.o0_2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class RxPermissionsFragment extends Fragment {
   public static final int REQUEST_CODE_UNUSED = 0;
   public PermissionViewModel viewModel;

   /**
    * Registration must happen before field a passes 1, or this throws; at a >= 0 it registers at
    * once, otherwise it is queued.
    */
   @Override
   public final void a1(Bundle savedInstanceState) {
      super.a1(savedInstanceState);
      this.viewModel = ((o0_2)this.F()).a(PermissionViewModel.class);
      c.b_2 contract = new c.b_2();
      a0.b_2 callback = new a0.b_2(this);
      m_2 registryProvider = new m_2(this);
      if (this.a > 1) {
         throw new IllegalStateException("Fragment " + this + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
      } else {
         AtomicReference launcherReference = new AtomicReference();
         n_2 registration = new n_2(this, registryProvider, launcherReference, contract, callback);
         if (this.a >= 0) {
            registration.a();
         } else {
            this.d0_3.add(registration);
         }

         // Launches go through pendingResult, so nothing can be requested before this has run.
         this.viewModel.pendingResult = new l_2(launcherReference);
      }
   }

   /**
    * Throws NullPointerException if a1 has not yet set the view model.
    */
   public final void ensureViewModel() {
      PermissionViewModel model = this.viewModel;
      Objects.requireNonNull(model);
   }
}
