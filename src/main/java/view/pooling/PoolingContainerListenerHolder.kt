package view.pooling

import androidx.customview.poolingcontainer.PoolingContainerListener

/**
 * The list of [PoolingContainerListener]s of a view, stored as the view's tag
 * under the pooling_container_listener_holder_tag id.
 */
class PoolingContainerListenerHolder {
    val listeners = ArrayList<PoolingContainerListener>()

    fun dispatchRelease() {
        // Listeners run in reverse order of addition, so the last one added is released first.
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onRelease()
        }
    }
}
