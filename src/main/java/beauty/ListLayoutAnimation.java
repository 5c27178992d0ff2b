package beauty;

import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

/**
 * The layout animation of the top bar's sub-menu. pivotX holds the x of the button that opened
 * the menu.
 */
public class ListLayoutAnimation extends LayoutAnimationController {
    public float pivotX;

    public ListLayoutAnimation(Animation animation) {
        super(animation);
    }
}
