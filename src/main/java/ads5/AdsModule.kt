/*
 * Resolves releasable items by integer type for the module pool. Type 4 returns a companion
 * registry mapping item type 500 to an ads item; other types are looked up in the inherited items
 * with null as the default.
 */
package ads5

import adtype.AdsItem
import adtype.TypeRegistry
import android.app.Activity
import android.content.Context
import app.pool.ReleasableModule
import com.google.android.gms.ads.AdActivity
import resource.Releasable

class AdsModule : ReleasableModule() {

    override fun getItem(type: Int): Releasable? {
        // Type 4 is served by this module's own registry
        if (type == 4) {
            return typeRegistry
        }
        return items.get(type, null)
    }

    override fun init() {}

    override fun attachContext(context: Context?) {
        // A null context throws IllegalArgumentException.
        requireNotNull(context)
    }

    override fun getActivityClasses(): MutableList<Class<out Activity>> =
        mutableListOf(AdActivity::class.java)

    companion object {
        @JvmField
        val typeRegistry: TypeRegistry = TypeRegistry().apply { itemTypes.put(500, AdsItem()) }
    }
}
