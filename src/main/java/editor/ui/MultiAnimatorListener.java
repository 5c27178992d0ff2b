package editor.ui;

import android.animation.ValueAnimator;

import java.util.Objects;

/**
 * An update listener by kind of target. Kind 0 fades a TypeSwitchDialog; other kinds do nothing.
 * The target must match its kind, or the cast throws.
 */
public final class MultiAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public MultiAnimatorListener(Object obj, int type) {
        kind = type;
        this.target = obj;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0: {
                TypeSwitchDialog dialog = (TypeSwitchDialog) this.target;
                Objects.requireNonNull(dialog);

                // The animated value becomes the alpha directly, so the animator should run within
                // 0 to 1.
                Float animatedValue = (Float) animation.getAnimatedValue();
                dialog.typeSwitchLayout.setAlpha(animatedValue.floatValue());
                return;
            }
        }
    }
}
