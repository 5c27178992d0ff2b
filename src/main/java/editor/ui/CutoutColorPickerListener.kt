/*
 * Routes a picked color to one of two targets chosen by the fragment's colorPickerType. Type 0
 * keeps the item, clears the adapter selection and forwards the position to the background layer.
 * Type 1 turns the position into a color string and writes it into the selected sticker's paint
 * config. Any other type does nothing, and a reset closes the picker.
 */
package editor.ui

import android.text.TextUtils
import element.StickerElement
import model.ColorItem
import app.brush.PaintConfig
import util.StrokeStyles

/**
 * 抠图背景颜色选择器回调。
 */
internal class CutoutColorPickerListener(private val fragment: EditorCutoutBackgroundFragment) : ColorPickerDialog.ColorPickListener {
    override fun onColorItemSelected(position: Int, colorItem: ColorItem) {
        val f = fragment
        if (f.colorPickerType == 0) {
            f.selectedColorItem = colorItem
            // The adapter gets -1 rather than the picked position.
            f.colorAdapter!!.setSelected(-1)
            f.backgroundLayer?.let { poster ->
                poster.selectColor(position)
            }
        } else if (f.colorPickerType == 1) {
            // An empty string here makes the check below skip the sticker update.
            val imageCode: String = StrokeStyles.getColorString(position)
            // In type 1 a sticker layer must exist, or this throws.
            val stickerLayer = f.stickerLayer!!
            val sticker = stickerLayer.element as StickerElement?
            if (sticker != null && !TextUtils.isEmpty(imageCode) && (sticker.elementType == 8 || f.stickerLayer!!.currentMode() == 1)) {
                // 更改选中Sticker的颜色
                if (sticker.paintConfig == null) {
                    // The config is created on demand so the fields below always have a target.
                    sticker.paintConfig = PaintConfig()
                }
                val paintConfig = sticker.paintConfig!!
                paintConfig.filter = false
                // The color string is carried in fontFamily, and alpha is fixed at -1.
                paintConfig.fontFamily = imageCode
                paintConfig.alpha = -1
                paintConfig.dither = true
                if (sticker.paintConfig == null) {
                    sticker.paintConfig = PaintConfig()
                }
                sticker.paintConfig!!.filter = false
                sticker.isDefaultColor = false
                // The same config object edited above is handed back to the sticker to apply.
                sticker.applyPaintConfig(paintConfig)
            }
        }
    }

    override fun onPickerReset() {
        fragment.closeColorPicker()
    }
}
