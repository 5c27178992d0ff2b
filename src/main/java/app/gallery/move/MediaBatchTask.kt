/*
 * Runs a per-item step over a list and then a closing step, reporting to a weakly held callback.
 * The order is onTotal, progress with each 0-based index, then finish and onComplete, which run
 * even after an exception stops the loop.
 */
package app.gallery.move

import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.data.SyncCallback
import java.lang.ref.WeakReference

/**
 * 批量媒体任务的统一模板：遍历 -> 逐条处理 -> 回调进度 -> 收尾。
 */
abstract class MediaBatchTask(
    val mediaItems: List<MediaItem>,
    syncCallback: SyncCallback?
) : Runnable {

    val listener = WeakReference(syncCallback)

    final override fun run() {
        // An empty list skips every callback, including finish and onComplete.
        if (mediaItems.isEmpty()) return
        val total = mediaItems.size
        val callback = listener.get()
        callback?.onTotal(total)
        try {
            for (i in 0 until total) {
                processItem(mediaItems[i])
                callback?.onProgress(i)
            }
        } catch (e: Exception) {
            // 任一条目出错即停止处理剩余条目
            e.printStackTrace()
        } finally {
            finish()
            callback?.onComplete()
        }
    }

    /** 处理单个条目 —— 由子类实现 */
    abstract fun processItem(mediaItem: MediaItem)

    /** 处理结束后（包括出错时）的收尾：批量写库、通知 dataSource 等 */
    abstract fun finish()
}
