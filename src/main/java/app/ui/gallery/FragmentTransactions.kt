/*
 * Runs a fragment transaction built by a block and commits it, optionally with grow and fade
 * animations, and loops over the manager's fragments.
 */
package app.ui.gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.fenvaro.photos.gallery.simple.R

fun FragmentManager.runTransaction(animate: Boolean = false, block: FragmentTransaction.() -> Unit) {
    val transaction = beginTransaction()
    // Clears animations first, so a call with animate false never plays any.
    transaction.setCustomAnimations(0,0,0,0)
    if (animate) transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom, R.anim.abc_fade_out, R.anim.abc_fade_in,
        R.anim.abc_shrink_fade_out_from_bottom)
    transaction.block()
    transaction.commit()
}

inline fun FragmentManager.forEachFragment(block: (Fragment)->Unit) = fragments.forEach(block)
