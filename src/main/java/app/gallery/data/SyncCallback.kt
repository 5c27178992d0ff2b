/*
 * Receives a sync's total count, its progress updates and a completion signal.
 */
package app.gallery.data

interface SyncCallback {
    fun onTotal(total: Int)
    fun onProgress(progress: Int)
    fun onComplete()
}
