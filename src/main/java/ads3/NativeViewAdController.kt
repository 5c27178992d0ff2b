/*
 * Native ad contract with two loads, one without a view group and one into a given view group,
 * plus binding a loaded ad either to a Job and view, which returns a Boolean, or to a view group.
 */
package ads3

import android.content.Context
import android.view.View
import android.view.ViewGroup
import adcore.AdViewListener
import task.Job

interface NativeViewAdController : AdController {
    fun load(
        context: Context, source: Int, type: Int, scenario: String,
        adChoicesPlacement: Int, callback: AdViewListener?
    )
    fun loadInto(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        scenario: String,
        type: Int,
        adChoicesPlacement: Int,
        callback: AdViewListener?
    )
    fun bindAdView(scenario: Job?, view: View?): Boolean
    fun bindView(viewGroup: ViewGroup)
}
