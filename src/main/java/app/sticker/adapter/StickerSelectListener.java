/*
 * Declares one callback that receives a chosen SpliceLayout.
 */
package app.sticker.adapter;

import app.database.entity.SpliceLayout;

public interface StickerSelectListener {
    void onSelected(SpliceLayout layout);
}
