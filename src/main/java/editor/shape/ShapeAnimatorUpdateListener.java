/*
 * Animates a ShapeView's bounds by moving each edge back by its own delta scaled by the animator's
 * current value. The four deltas and a DecimalFormat are fixed at construction.
 */
package editor.shape;

import android.animation.ValueAnimator;

import com.fenvaro.lib.photos.editor.widget.ShapeView;

import java.text.DecimalFormat;

public final class ShapeAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final float $deltaBottom;
    public final float $deltaLeft;
    public final float $deltaRight;
    public final float $deltaTop;
    public final DecimalFormat $df;
    public final ShapeView shapeView;

    public ShapeAnimatorUpdateListener(ShapeView view, DecimalFormat decimalFormat, float f, float f2, float f3, float f4) {
        this.shapeView = view;
        this.$df = decimalFormat;
        this.$deltaLeft = f;
        this.$deltaTop = f2;
        this.$deltaRight = f3;
        this.$deltaBottom = f4;
    }

    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, as a ValueAnimator.ofFloat does, or this cast
        // throws ClassCastException.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // The formatted string is discarded.
        this.$df.format((double) floatValue);
        ShapeView view = this.shapeView;
        // Each edge is the view's current edge minus delta × value. For example, shapeLeft 100,
        // deltaLeft 20 and value 0.5 give 90.
        float f = view.shapeLeft - (this.$deltaLeft * floatValue);
        float f2 = view.shapeTop - (this.$deltaTop * floatValue);
        // Right and bottom are truncated to int, so 109.7 becomes 109. Left and top are passed as
        // floats.
        view.updateShape(f, f2, (int) (view.shapeRight - (this.$deltaRight * floatValue)), (int) (view.shapeBottom - (this.$deltaBottom * floatValue)));
    }
}
