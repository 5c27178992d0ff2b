/*
 * An item group whose items are sticker items, built from a list.
 */
package sticker

import org.lasque.tusdkpulse.core.seles.SelesParameters

class StickerCategory(list: List<StickerItem>) : ItemGroup<StickerItem>(list) {
    init {
        SelesParameters.FilterModel.StickerFace
    }

}
