package editor.ui;

import android.animation.ValueAnimator;

import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView;

import java.util.List;
import java.util.Objects;

/**
 * One update listener for three kinds of target. Kind 0 fades a TypeSwitchDialog, kind 1 drives a
 * SubsamplingScaleImageView, and any other kind forwards the fraction. The target must match its
 * kind, or the cast throws.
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

            case 1: {
                SubsamplingScaleImageView scaleImageView = (SubsamplingScaleImageView) this.target;
                List<Integer> list = SubsamplingScaleImageView.H0;
                Objects.requireNonNull(scaleImageView);

                float animatedValue = (Float) animation.getAnimatedValue();
                scaleImageView.H = animatedValue;
                scaleImageView.o(true);
                scaleImageView.invalidate();
                return;
            }

            default:
                // This branch reads the fraction, not the value, so the animator's value type does
                // not matter here.
                float animatedFraction = animation.getAnimatedFraction();
                com.google.android.material.internal.e_2 e = (com.google.android.material.internal.e_2) this.target;
                e.a(animatedFraction);
        }
    }
}
