package view.pooling

import android.view.View
import androidx.core.view.allViews
import androidx.customview.poolingcontainer.R

object PoolingContainerUtils {
    val POOLING_LISTENER_HOLDER_TAG: Int

    val IS_POOLING_CONTAINER_TAG: Int

    /**
     * Calls [PoolingContainerListenerHolder.dispatchRelease] on [view] and the
     * views within it, setting a new holder on views that have none yet.
     */
    fun notifyPoolingContainers(view: View) {
        // allViews yields the view itself and all its descendants, so every level gets its release
        // dispatched.
        for (container in view.allViews) {
            val listeners = getViewListeners(container)
            listeners.dispatchRelease()
        }
    }

    /**
     * Returns the [PoolingContainerListenerHolder] set as a tag on this
     * view. If there was none already, then a new one is created, set, and
     * returned.
     */
    private fun getViewListeners(view: View): PoolingContainerListenerHolder {
        // A different object type stored under this tag id would make this cast throw
        // ClassCastException.
        var holder = view.getTag(
            POOLING_LISTENER_HOLDER_TAG
        ) as PoolingContainerListenerHolder?
        if (holder == null) {
            // The holder is created and stored together, so later calls for the same view reuse
            // it.
            holder = PoolingContainerListenerHolder()
            view.setTag(
                POOLING_LISTENER_HOLDER_TAG, holder
            )
        }
        return holder
    }

    /**
     * The tag ids come from the poolingcontainer library resources, so tags set by that library
     * are found here.
     */
    init {
        POOLING_LISTENER_HOLDER_TAG = R.id.pooling_container_listener_holder_tag
        IS_POOLING_CONTAINER_TAG = R.id.is_pooling_container_tag
    }
}
