package ads5

import adtype.AdsItem
import adtype.TypeRegistry
import android.app.Activity
import android.content.Context
import app.pool.ReleasableModule
import com.airbnb.lottie.d_2
import com.bumptech.glide.e_2
import com.google.android.gms.ads.AdActivity
import itemtype.Releasable

class AdsModule : ReleasableModule() {

    /**
     * Type 4 returns the shared registry; other types come from types, or null when absent.
     */
    override fun findType(type: Int): Releasable? {
        // Type 4 is served by this module's own registry
        if (type == 4) {
            return typeRegistry
        }
        return types.get(type, null)
    }

    override fun init() {}

    override fun attachContext(context: Context) {
        d_2.s(context)
    }

    override fun getActivityClasses(): List<Class<out Activity>> =
        e_2.s(arrayOf(AdActivity::class.java))

    companion object {
        @JvmField
        val typeRegistry: TypeRegistry = TypeRegistry().apply { itemTypes.put(500, AdsItem()) }
    }
}
