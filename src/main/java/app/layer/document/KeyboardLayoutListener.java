/*
 * Runs on each global layout pass and compares the visible window height with lastWindowHeight
 * stored on the activity. It turns any drop in height into keyboardMargin, the bottom margin of
 * keyboardPanel. The first pass only records a baseline. Later passes act only when the height
 * changed and no cutoutFragment is present. The panel is made visible when the margin becomes
 * positive.
 */
package app.layer.document;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

/**
 * Moves keyboardPanel up by the height the soft keyboard takes from the window, measured between
 * layout passes.
 */
public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final PhotoEditorActivity activity;

    public KeyboardLayoutListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        decor.getWindowVisibleDisplayFrame(frame);
        int newHeight = frame.height();
        // A stored 0 means there is no baseline yet, so the first measurement is kept and nothing
        // moves.
        if (activity.lastWindowHeight == 0) {
            activity.lastWindowHeight = newHeight;
            return;
        }
        if (activity.lastWindowHeight == newHeight) {
            return;
        }
        if (activity.cutoutFragment != null) {
            return;
        }
        int oldHeight = activity.lastWindowHeight;
        // The previous margin plus the amount the visible area shrank since the last pass.
        int delta = Math.max(activity.keyboardMargin, 0) + oldHeight - newHeight;
        activity.lastWindowHeight = newHeight;
        Window win = activity.getWindow();
        View dec = win.getDecorView();
        int rootHeight = dec.getHeight();
        Rect visibleRect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
        // The keyboard counts as shown when the visible frame's bottom is above two thirds of the
        // decor height. For example, a bottom of 1200 on a 2000 px decor is below the threshold of
        // 1333, so it counts as shown.
        int threshold = rootHeight * 2 / 3;
        int visibleBottom = visibleRect.bottom;
        boolean isVisible = threshold > visibleBottom;
        // A positive delta is dropped to 0 unless the check above says the keyboard is shown.
        if (delta > 0 && !isVisible) {
            delta = 0;
        }
        // Listed devices get a fixed margin while the keyboard is visible
        String model = Build.MODEL;
        boolean skip = "HUAWEI MT7-TL00".equals(model) ||
                "2014501".equals(model) ||
                "Redmi 3S".equals(model) ||
                "G621-TL00".equals(model);
        if (skip && isVisible) {
            delta = 50;
        }
        activity.keyboardMargin = delta;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.keyboardPanel.getLayoutParams();
        // Negative values are clamped to 0 for the layout, while keyboardMargin keeps the raw
        // value.
        if (activity.keyboardMargin <= 0) {
            params.bottomMargin = 0;
        } else {
            params.bottomMargin = activity.keyboardMargin;
        }
        activity.keyboardPanel.setLayoutParams(params);
        // This listener only ever shows the panel; hiding it happens in TextSubmitListener.
        if (activity.keyboardPanel.getVisibility() == View.GONE && activity.keyboardMargin > 0) {
            activity.keyboardPanel.setAlpha(1.0F);
            activity.keyboardPanel.setVisibility(View.VISIBLE);
        }
    }
}
