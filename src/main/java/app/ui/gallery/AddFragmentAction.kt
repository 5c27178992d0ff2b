/*
 * Packages a replace step as a function applied to a FragmentTransaction that the caller commits;
 * replace drops fragments already in the container, and back-stack entries get no name.
 */
package app.ui.gallery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

class AddFragmentAction(private val layoutId: Int, private val fragment: Fragment, private val fragmentTag: String, private val addToBackStack: Boolean) : Function1<FragmentTransaction,Unit> {
    override fun invoke(transaction: FragmentTransaction) {
        transaction.replace(layoutId, fragment, fragmentTag)
        if (addToBackStack) transaction.addToBackStack(null)
    }
}
