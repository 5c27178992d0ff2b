/*
 * Long-press handler for a sticker grid cell that acts exactly like a click. Cell 0 of group 0
 * opens EffectDeleteActivity, and any other cell goes to onItemClick with the captured position
 * and group.
 */
package sticker.props;

import android.content.Intent;
import android.view.View;

import com.fenvaro.tucamera.EffectDeleteActivity;

public final class EffectLongClickListener implements View.OnLongClickListener {
    public final int groupIndex;
    public final StickerPropsFragment owner;
    public final int position;

    public EffectLongClickListener(StickerPropsFragment stickerPropsFragment, int boundPosition, int boundGroupIndex) {
        this.owner = stickerPropsFragment;
        this.position = boundPosition;
        this.groupIndex = boundGroupIndex;
    }

    @Override
    public final boolean onLongClick(View view) {
        int position = this.position;
        if (position == 0 && this.groupIndex == 0) {
            Intent intent = new Intent(this.owner.getActivity(), EffectDeleteActivity.class);
            this.owner.startActivity(intent);
        } else {
            this.owner.onItemClick(position, this.groupIndex);
        }
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for it.
        return true;
    }
}
