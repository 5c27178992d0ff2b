/*
 * Loads the cutout screen's data and must be called from a coroutine. On IO it builds title items
 * from the parallel titles and titleTypes lists and a string-array resource. It also builds eight
 * stroke PaintConfigs from resources and StrokeStyles arrays. On Main it then copies both lists
 * into their adapters, so the adapters never see a half-built list.
 */
package editor.ui

import com.fenvaro.lib.photos.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.brush.PaintConfig
import app.brush.TitleItem
import util.StrokeStyles

/**
 * 读取cutout背景资源数据（协程版）。
 */
internal suspend fun EditorCutoutBackgroundFragment.loadData() {
    withContext(Dispatchers.IO) {
        System.currentTimeMillis()
        val titleNames = requireActivity().getResources().getStringArray(R.array.editor_cutout_title)
        // titleNames and titleTypes must hold at least as many entries as titles, or indexing
        // throws. titleItems is appended to without clearing, so each call adds another set.
        for (i in titles.indices) {
            val titleItem = TitleItem()
            titleItem.titleId = titles.get(i)
            titleItem.titleType = titleTypes.get(i)
            titleItem.title = titleNames[i]
            titleItems.add(titleItem)
        }
        strokeItems.clear()
        val stickType = resources.getStringArray(R.array.editorStrokeColor)
        val stickPosition = resources.getIntArray(R.array.editorStrokePosition)
        val stickId = StrokeStyles.strokeIds
        val stickStyle = StrokeStyles.strokeStyles
        val stickWidth = StrokeStyles.strokeWidths
        var i = 0
        // Exactly eight strokes are built, so each of the five source arrays needs at least eight
        // entries.
        while (i < 8) {
            val paintConfig = PaintConfig()
            paintConfig.strokeId = stickId[i]
            paintConfig.style = stickStyle[i]
            // alpha holds the stroke's index, for example 3 for the fourth entry.
            paintConfig.alpha = i
            paintConfig.fontFamily = stickType[i]
            paintConfig.dither = false
            paintConfig.strokeWidth = stickWidth[i]
            paintConfig.cap = stickPosition[i]
            // Only the entry at index 2 is anti-aliased.
            paintConfig.antiAlias = i == 2
            strokeItems.add(paintConfig)
            i++
        }
    }
    withContext(Dispatchers.Main) {
        // The first title becomes the default selection when any exist.
        if (titleItems.size > 0) {
            selectedTitle = titleItems.get(0)
        }
        // 刷新小标题
        titleAdapter!!.items!!.clear()
        titleAdapter!!.items!!.addAll(titleItems)
        titleAdapter!!.notifyDataSetChanged()
        titleAdapter!!.updateSelection(-1)
        // 刷新描边样式
        strokeAdapter!!.strokes.clear()
        strokeAdapter!!.strokes.addAll(strokeItems)
        strokeAdapter!!.notifyDataSetChanged()
    }
}
