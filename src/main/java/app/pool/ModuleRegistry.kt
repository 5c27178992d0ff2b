/*
 * Lifecycle contract for a module: initialize it, attach a context, look up Releasable items by
 * int key, release them all, and list activity classes.
 */
package app.pool

import android.app.Activity
import android.content.Context
import resource.Releasable

interface ModuleRegistry {
    fun init()

    fun releaseAll()

    fun getItem(item: Int): Releasable?

    fun attachContext(context: Context?)

    fun getActivityClasses(): MutableList<Class<out Activity>>
}
