package viewcompat;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * View helpers across API levels.
 */
public final class ViewCompatHelper {
    private ViewCompatHelper() {
    }

    public static final class TintImpl {
        private TintImpl() {
        }

        public static void setBackgroundTintList(View view, ColorStateList tint) {
            if (view != null) {
                ViewCompat.setBackgroundTintList(view, tint);
            }
        }
    }
}
