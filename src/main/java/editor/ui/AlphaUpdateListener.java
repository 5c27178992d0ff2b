/*
 * Fades the type-switch layout of a TypeSwitchDialog by copying each animated Float value into its
 * alpha.
 */
package editor.ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final boolean visible;
    public final TypeSwitchDialog target;

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.target.typeSwitchLayout.setAlpha(floatValue);
        // Visibility is only touched on a frame whose value is exactly 0; the only constructor
        // sets visible to true, so that frame sets VISIBLE.
        if (floatValue == 0.0f) {
            if (this.visible) {
                this.target.typeSwitchLayout.setVisibility(View.VISIBLE);
            } else {
                this.target.typeSwitchLayout.setVisibility(View.GONE);
            }
        }
    }

    public AlphaUpdateListener(TypeSwitchDialog typeSwitchDialog) {
        this.target = typeSwitchDialog;
        this.visible = true;
    }
}
