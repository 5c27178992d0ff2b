/*
 * Gets notified when a sync begins and when it ends.
 */
package app.gallery.data

interface SyncLifecycleListener {

    fun beginSync()
    fun endSync()
}
