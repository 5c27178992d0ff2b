package sticker

import androidx.lifecycle.Observer

/**
 * Observing StickerSources.stickers builds the sticker list once at the start; the loader stops
 * observing on the first list, which the live data keeps for the camera.
 */
class StickerLoader : Observer<List<StickerCategory>> {
    override fun onChanged(value: List<StickerCategory>) {
        StickerSources.stickers.removeObserver(this)
    }
}
