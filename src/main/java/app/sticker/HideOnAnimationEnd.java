/*
 * Animator listener that sets the given RecyclerView to GONE once its animation ends, so a
 * collapse animation finishes by taking the view out of layout.
 */
package app.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HideOnAnimationEnd extends AnimatorListenerAdapter {
    public final RecyclerView recyclerView;

    public HideOnAnimationEnd(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        recyclerView.setVisibility(View.GONE);
    }
}
