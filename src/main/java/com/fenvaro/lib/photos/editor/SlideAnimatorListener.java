/*
 * Handles the lifecycle of the animation that slides bottomContainer3 into place. wasSaved is true
 * while it runs. When it ends, undo and redo are hidden and, in Splicing mode, a pending scroll to
 * the editor's frame is done once. The gesture layout is disabled and reset if a cutout fragment
 * exists, and in any mode other than Splicing the layer type is updated with the parent's
 * fragment.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.view.View;

import app.editor.contract.EditorView2;

public final class SlideAnimatorListener implements Animator.AnimatorListener {
    public final SlideInUpdateListener parent;

    public SlideAnimatorListener(SlideInUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Set back to false in onAnimationEnd, which Android also calls after onAnimationCancel.
        this.parent.activity.wasSaved = true;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Undo and redo are hidden whether the slide-in is cancelled or ends.
        this.parent.activity.redoButton.setVisibility(View.GONE);
        this.parent.activity.undoButton.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.parent.activity.wasSaved = false;
        if (this.parent.activity.editMode == EditorView2.EditorMode.Splicing) {
            SlideInUpdateListener listener = this.parent;
            // pendingScroll is cleared before scrolling and pendingEditor afterwards, so one
            // request scrolls at most once.
            if (listener.activity.pendingEditor != null && listener.activity.pendingScroll) {
                SlideInUpdateListener scrollListener = this.parent;
                scrollListener.activity.pendingScroll = false;
                if (scrollListener.activity.pendingEditor.frameRect != null) {
                    // The bottom edge plus one more frame height: a frame from 1100 to 1500 gives
                    // 1900, which scrolls only if the editor is shorter than that.
                    float height = scrollListener.activity.pendingEditor.frameRect.bottom + scrollListener.activity.pendingEditor.frameRect.height();
                    if (height > ((float) scrollListener.activity.editorView.getEditorHeight())) {
                        this.parent.activity.scrollView.setScrollY((int) height);
                    }
                }
                PhotoEditorActivity pendingActivity = this.parent.activity;
                pendingActivity.pendingEditor = null;
            }
        }
        this.parent.activity.redoButton.setVisibility(View.GONE);
        this.parent.activity.undoButton.setVisibility(View.GONE);
        PhotoEditorActivity activity = this.parent.activity;
        if (activity.cutoutFragment != null) {
            activity.gestureLayout.setCanOperate(false);
            SlideInUpdateListener resetListener = this.parent;
            resetListener.activity.gestureLayout.reset();
        }
        SlideInUpdateListener layerListener = this.parent;
        if (layerListener.activity.editMode != EditorView2.EditorMode.Splicing) {
            layerListener.activity.updateLayerType(this.parent.fragment);
        }
    }
}
