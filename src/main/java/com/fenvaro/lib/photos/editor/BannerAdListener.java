package com.fenvaro.lib.photos.editor;

import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import promotion.AdLoadListener;

/**
 * @ClassName BannerAdListener
 */
public final class BannerAdListener implements AdLoadListener {

    public final PhotoEditorActivity activity;

    public BannerAdListener(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldShowAd() {
        return true;
    }

    /**
     * Shows the top banner and sets the editor container's top to the banner's bottom. The params
     * are set again so the change takes effect.
     */
    @Override
    public final void onAdLoaded(Object ad) {
        activity.bannerAdTop.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.editorContainer.getLayoutParams();
        params.topToBottom = R.id.editor_bannerAd;
        activity.editorContainer.setLayoutParams(params);
    }

    @Override
    public final void onAdClosed() {
    }

    /**
     * A click is only logged.
     */
    @Override
    public final void onAdClick(String str_url) {
        Log.e("PhotoEditorActivity", "clickListener =" + str_url);
    }

}
