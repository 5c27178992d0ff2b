/*
 * Native ad contract that loads into a view group with a scenario, type, AdChoices placement and
 * close icon resource, and binds to a view group.
 */
package ads3

import android.content.Context
import android.view.ViewGroup
import adcore.NativeLoadCallback

interface NativeAdController : AdController {
    fun load(
        context: Context,
        source: Int,
        viewGroup: ViewGroup,
        scenario: String,
        type: Int,
        adChoicesPlacement: Int,
        closeIconRes: Int,
        callback: NativeLoadCallback
    )
    fun bindView(viewGroup: ViewGroup)
}
