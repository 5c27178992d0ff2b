package app.sticker

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.database.entity.GroupLayout
import app.fragment.callback.FragmentNavigator

/** Test-only host of the editor's sticker panel: what the panel casts its activity to, recording each call. */
class PanelHostActivity : FragmentActivity(), FragmentNavigator {
    val calls = mutableListOf<String>()
    val selected = mutableListOf<Pair<GroupLayout, Int>>()
    var attached: Fragment? = null

    override fun onRefresh() { calls += "refresh" }

    override fun onSetup() { calls += "setup" }

    override fun onFragmentAttached(attachedFragment: Fragment) {
        calls += "attached"
        attached = attachedFragment
    }

    override fun onItemSelected(item: GroupLayout, position: Int) { selected += item to position }
}
