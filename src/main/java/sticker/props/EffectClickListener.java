/*
 * Click handler for one sticker grid cell, holding the position and group captured when the cell
 * was bound. The delete cell starts EffectDeleteActivity from the owning fragment. Every other
 * cell goes to the owner's onItemClick, which selects a downloaded sticker or starts its download.
 */
package sticker.props;

import android.content.Intent;
import android.view.View;

import com.fenvaro.tucamera.EffectDeleteActivity;

public final class EffectClickListener implements View.OnClickListener {
    public final int groupIndex;
    public final StickerPropsFragment owner;
    public final int position;

    public EffectClickListener(StickerPropsFragment stickerPropsFragment, int boundPosition, int boundGroupIndex) {
        this.owner = stickerPropsFragment;
        this.position = boundPosition;
        this.groupIndex = boundGroupIndex;
    }

    @Override
    public final void onClick(View view) {
        int position = this.position;
        // the first cell of the first group opens the delete screen
        if (position == 0 && this.groupIndex == 0) {
            Intent intent = new Intent(this.owner.getActivity(), EffectDeleteActivity.class);
            this.owner.startActivity(intent);
        } else {
            this.owner.onItemClick(position, this.groupIndex);
        }
    }
}
