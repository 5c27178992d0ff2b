package editor.ui

import app.database.entity.WatermarkLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import editor.model.SplicingCover

/**
 * Invoked with the loaded list of [WatermarkLayout] stickers. It rebuilds [selectedStickers]
 * and [splicingCovers] on the IO dispatcher and then notifies the splicing adapter on the main
 * thread.
 */
class SplicingLoadCallback(
    private val host: EditorMainFragment,
) : (List<WatermarkLayout>?) -> Unit {

    override fun invoke(watermarkLayouts: List<WatermarkLayout>?) {
        // A null list returns before anything is cleared, so the previous stickers and covers stay
        // as they were.
        val list = watermarkLayouts ?: return
        host.launch(host.loadContext) {
            withContext(Dispatchers.IO) {
                // Both lists are cleared and refilled together, so index k of selectedStickers
                // always pairs with index k of splicingCovers.
                host.selectedStickers.clear()
                host.splicingCovers.clear()

                for (i in list.indices) {
                    val sticker = list[i]
                    if (sticker.splicingType == 0 || sticker.splicingType == 2) {
                        // The layout is picked by the sticker's index in the full loaded list, so
                        // splicingCollection must line up with that list, including entries whose
                        // kind is skipped.
                        val layout = host.splicingCollection.valueAt(i)
                        val cover = SplicingCover()
                        cover.source = layout.getSource()
                        cover.layout = layout
                        cover.item = sticker
                        sticker.thumbPath = layout.getSource()
                        host.selectedStickers.add(sticker)
                        host.splicingCovers.add(cover)
                    }
                }

                withContext(Dispatchers.Main) {
                    host.splicingAdapter?.let { adapter ->
                        host.selectedStickers?.let { stickers ->
                            adapter.items.clear()
                            adapter.items.addAll(stickers)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    if (host.mode == 3) {
                        // The first cover whose layout id matches wins. If none matches,
                        // selection falls back to position 0.
                        var layoutSelectPosition = 0
                        for (i in 0 until host.selectedStickers.size) {
                            if (host.selectedLayoutId == host.splicingCovers[i].layout.id) {
                                layoutSelectPosition = i
                                break
                            }
                        }
                        // the splicing chosen before the editor opened is applied, once
                        val chosen = host.splicingCovers.indexOfFirst { it.item.localPath == host.selectPath }
                        if (chosen >= 0) {
                            host.selectPath = null
                            host.onItemClick(chosen)
                        } else {
                            host.selectSplicingPosition(layoutSelectPosition)
                        }
                    }
                }
            }
        }
    }
}
