/*
 * Ad listener for the save screen: when an ad loads, it shows the ad card and shrinks the save
 * layout to fit. The other callbacks do nothing, and shouldShowAd always returns true.
 */
package editor.ui;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import adcore.AdViewListener;
import task.Job;

public final class SaveAdHeightCallback implements AdViewListener {

    public final EditorSaveFragment owner;
    public final int offset;

    public SaveAdHeightCallback(EditorSaveFragment owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public final void onAdLoaded(Job ad) {
        // Nothing changes once the fragment has left its activity.
        if (owner.getActivity() != null) {
            owner.adCard.setVisibility(View.VISIBLE);

            // Room left is content height minus offset minus top layout height; e.g. 1800 - 400 -
            // 200 = 1200, so a save layout 1400 tall is set to 1200, while one 1000 tall is kept.
            final int i = owner.contentLayout.getHeight() - offset - owner.topLayout.getHeight();
            Log.e("SaveFragment", new StringBuilder("loadAd =").append(owner.saveLayout.getHeight()).toString());
            // Shrink the save layout so it fits above the ad
            if (i < owner.saveLayout.getHeight()) {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) owner.saveLayout.getLayoutParams();
                layoutParams.height = i;
                owner.saveLayout.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public final void onAdFailed(String ok) {
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final boolean shouldShowAd() {
        return true;
    }
}
