/*
 * Observes LiveData in one of two ways chosen by type. Types 0 and 1 pass the value to a Function1
 * target. Any other type updates a sticker detail fragment's download buttons from an emitted
 * layout.
 */
package editor.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import app.sticker.StickerDetailFragment;
import app.database.entity.LayoutItem;
import app.database.entity.SpliceLayout;
import kotlin.jvm.functions.Function1;

public final class SwitchObserver implements Observer {
    public final int type;
    public final Object target;

    public SwitchObserver(Object target,int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object object) {
        switch (type) {
            case 0:
            case 1:
                ((Function1) target).invoke(object);
                return;
            default: {
                StickerDetailFragment fragment = (StickerDetailFragment) target;
                LayoutItem item = (SpliceLayout) object;
                // Non-null and downloaded means the download is finished. Otherwise the fragment
                // drops back to idle, unless downloadState is 2, in which case its views are left
                // as they are.
                if (item != null && item.downloaded) {
                    // State 4 marks a finished download. This branch hides progressView.
                    fragment.downloadState = 4;
                    fragment.downloadButton.setVisibility(View.GONE);
                    fragment.progressView.setVisibility(View.GONE);
                    fragment.useButton.setVisibility(View.VISIBLE);
                } else if (fragment.downloadState != 2) {
                    // Not in progress: fall back to the idle state
                    fragment.downloadState = 0;
                    fragment.downloadButton.setVisibility(View.VISIBLE);
                    fragment.progressView.setVisibility(View.GONE);
                }
                return;
            }
        }
    }
}
