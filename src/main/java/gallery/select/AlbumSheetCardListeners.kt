package gallery.select

import android.animation.ValueAnimator
import android.view.View

/**
 * Slides the time-slot picker's album card by the animated offset. The card is shown when it
 * expands and hidden once a collapse has moved it its whole [cardHeight] up.
 */
class AlbumSheetCardSlideListener(
    private val fragment: SelectWithTimeFragment,
    private val cardHeight: Float,
    private val expand: Boolean
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        fragment.albumCard.translationY = value
        if (expand) {
            fragment.albumCard.visibility = View.VISIBLE
        } else if (value <= -cardHeight) {
            fragment.albumCard.visibility = View.INVISIBLE
        }
    }
}

/** Fades the album card with the animated alpha. */
class AlbumSheetCardAlphaListener(private val fragment: SelectWithTimeFragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        fragment.albumCard.alpha = animation.animatedValue as Float
    }
}

/**
 * Fades the mask over the grid behind the album card. The mask is shown when the card expands and
 * taken away when a collapse has faded it out, so that it no longer takes the grid's taps.
 */
class AlbumSheetCardMaskAlphaListener(
    private val fragment: SelectWithTimeFragment,
    private val expand: Boolean
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        fragment.albumCardMask.alpha = value
        if (expand) {
            fragment.albumCardMask.visibility = View.VISIBLE
        } else if (value <= 0f) {
            fragment.albumCardMask.visibility = View.GONE
        }
    }
}
