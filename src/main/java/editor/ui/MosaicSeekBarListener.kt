/*
 * Sets the mosaic fragment's brush size from the seek bar only when the user releases the thumb,
 * then reports the new size to the editor listener.
 */
package editor.ui

import android.widget.SeekBar

class MosaicSeekBarListener internal constructor(private val fragment: MosaicFragment) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // The raw progress value is stored as the brush size in dp and passed on as a float;
        // nothing is reported while the user is dragging.
        fragment.defaultBrushDp = seekBar!!.progress
        val listener = fragment.editorListener
        if (listener != null) {
            listener.onBrushStart(fragment.defaultBrushDp.toFloat())
        }
    }
}
