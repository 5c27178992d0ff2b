/*
 * Finishes the slide-in of the bottom sub-panel given as anchorView. On start it shows the
 * sub-menu, with a background chosen by panel, shows the panel itself and disables the gallery
 * button. On end it hides the controls chosen by queryIntValue and lifts the parameter and seekbar
 * views above the sub-menu. It then shrinks the shutter, shows whichever adjust control matches
 * the panel and its selection, and posts the callback.
 */
package com.fenvaro.tucamera.views.record;

import android.animation.Animator;
import android.view.View;

import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.R;

public final class RecordTransitionAnimatorListener implements Animator.AnimatorListener {
    public final RecordView view;
    public final int delay;
    public final RecordView.AnimationEndCallback callback;
    public final View anchorView;

    public RecordTransitionAnimatorListener(RecordView view, View anchorView, RecordView.AnimationEndCallback callback) {
        this.view = view;
        this.anchorView = anchorView;
        this.callback = callback;
        // Always 0, so the callback goes through the view's message queue and runs after this
        // listener returns, not inside it.
        delay = 0;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        view.bottomSubMenu.setBackgroundResource(anchorView.getId() == view.stickerPanel.getId() ? view.stickerBgColor : view.filterBgColor);
        view.bottomSubMenu.setVisibility(View.VISIBLE);
        anchorView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.coo_gallery).setEnabled(false);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int hideVisibility = ((CameraActivity) view.delegate).queryIntValue();
        // A positive value from queryIntValue hides the zoom, mode and timer views. Zero or
        // negative hides the top bar and the carousel instead.
        if (hideVisibility > 0) {
            view.zoomControls.setVisibility(View.INVISIBLE);
            view.modeControls.setVisibility(View.INVISIBLE);
            view.recordTimeText.setVisibility(View.INVISIBLE);
        } else {
            view.topControls.setVisibility(View.INVISIBLE);
            view.discreteScrollView.setVisibility(View.INVISIBLE);
        }
        int extraMargin = view.getResources().getDimensionPixelSize(R.dimen.coo_filter_seekbar_margin_default);
        // Example: previewBottom 900, sub-menu height 700 and margin 50 give 150, so both views
        // move up by 150px. A result of zero or less leaves them unmoved.
        int offsetY = view.previewBottom - view.bottomSubMenu.getHeight() - extraMargin;
        view.paramsConfigView.setTranslationY(offsetY > 0 ? -offsetY : 0);
        view.filterSeekbar.setTranslationY(offsetY > 0 ? -offsetY : 0);
        view.seekbarContainer.setTranslationY(view.filterSeekbar.getTranslationY());
        view.shutterButton.normalScaleX = view.shutterButton.normalScaleY = 0.7f;

        if (anchorView.getId() == view.stickerRecycleView.getId() && view.filterToggleButton.isSelected()) {
            view.paramsConfigView.setVisibility(View.VISIBLE);
        } else if (anchorView.getId() == view.beautyPanel.getId()) {
            view.seekbarContainer.setVisibility(View.VISIBLE);
            // Tab 1 reads the adapter's selection and enabled flag; tab 0 reads the selected
            // parameter and the controller's active state. With nothing selected, the seekbar
            // keeps its current visibility.
            if (view.tabLayout.getSelectedTabPosition() == 1) {
                if (view.beautyAdapter.selectedPosition != -1) {
                    view.filterSeekbar.setVisibility(view.beautyAdapter.enabled ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (view.tabLayout.getSelectedTabPosition() == 0) {
                if (view.beautyParams.selectedParameter != null) {
                    view.filterSeekbar.setVisibility(view.beautyController.active ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        if (callback != null) {
            view.postDelayed(callback::onAnimationEnd, delay);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
