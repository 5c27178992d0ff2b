package editor.ui

import android.text.TextUtils
import app.database.entity.MaskLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 自由拼图背景素材列表回调。
 */
internal class FreeStickersCallback(private val fragment: FreeBackgroundFragment) : (MutableList<MaskLayout>?) -> Unit {
    /**
     * A null list is ignored.
     */
    override fun invoke(stickers: MutableList<MaskLayout>?) {
        val f = fragment
        if (stickers != null) {
            // Runs on the fragment's scope with its errorHandler. Checking files and rebuilding
            // f.items happen on IO first. The adapter is refreshed on Main only after that, so it
            // always copies the finished list.
            f.launch(f.errorHandler) {
                withContext(Dispatchers.IO) {
                    // 本地文件已不存在的素材重置状态，并交给新线程处理
                    for (i in stickers.indices) {
                        val item = stickers[i]
                        if (item.freeType == 2 && !TextUtils.isEmpty(item.fileName)) {
                            val file = File(item.fileName)
                            if (!file.exists()) {
                                // A freeType 2 item whose file is gone is reset to freeType 1 with
                                // zero state and progress. A separate thread then runs
                                // TaskRunnable for it with argument 0.
                                item.freeType = 1
                                item.downloadState = 0
                                item.progress = 0
                                stickers[i] = item
                                Thread(TaskRunnable(f, item, 0)).start()
                            }
                        }
                    }
                    f.items.clear()
                    for (stickerItem in stickers) {
                        // Only freeType 0 and 2 are kept, so items reset to 1 above are left out
                        // of this refresh.
                        if (stickerItem.freeType == 0 || stickerItem.freeType == 2) {
                            f.items.add(stickerItem)
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    // 刷新列表并设置选中位置
                    val adapter = f.backgroundAdapter!!
                    adapter.items.clear()
                    adapter.items.addAll(f.items)
                    adapter.notifyDataSetChanged()
                    // The pending path is used only when selectedPosition is 0, the color layout
                    // is hidden and pendingPath is non-empty. For example, with position 0, no
                    // color and pendingPath set, the else branch runs. When isCustomImage is true,
                    // the selection is left untouched.
                    if (f.selectedPosition != 0 || f.isShowColor || TextUtils.isEmpty(f.pendingPath)) {
                        if (f.isCustomImage == false) {
                            // Color mode always selects position 0.
                            f.selectedPosition = if (f.isShowColor) 0 else f.indexOfPath(f.freePath)
                            f.backgroundAdapter!!.setSelectedPosition(f.selectedPosition)
                            f.setColorLayoutVisible(f.isShowColor)
                        }
                    } else {
                        f.selectedPosition = f.indexOfPath(f.pendingPath)
                        f.backgroundAdapter!!.setSelectedPosition(f.selectedPosition)
                        // Clearing pendingPath makes sure it is applied only once.
                        f.pendingPath = null
                    }
                    // Scrolling happens only for a position inside f.items; a negative or
                    // too-large position leaves the list where it is.
                    if (f.selectedPosition >= 0 && f.selectedPosition < f.items.size) {
                        f.backgroundRecycler.smoothScrollToPosition(f.selectedPosition)
                    }
                }
            }
        }
    }
}
