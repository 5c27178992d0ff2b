package beauty;

import android.view.animation.Animation;

/**
 * The top bar's sub-menu layout animation, made from the sub-menu animation resource.
 */
public class SubMenuAnimator extends ListLayoutAnimation {
    public SubMenuAnimator(Animation animation) {
        super(animation);
    }
}
