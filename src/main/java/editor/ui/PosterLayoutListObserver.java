package editor.ui;

import androidx.lifecycle.Observer;

import app.shape2.LayoutPageCollection;

import poster.PosterLayout;

/**
 * Gives the poster panel the templates loaded by the view model. Covers pair each material with
 * the template at its index, so materials that came first are built into covers again.
 */
public final class PosterLayoutListObserver implements Observer<LayoutPageCollection<PosterLayout>> {
    public final PosterFragment owner;

    public PosterLayoutListObserver(PosterFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(LayoutPageCollection<PosterLayout> templates) {
        if (templates != null) {
            owner.templateList = templates;
            if (!owner.mediaList.isEmpty()) {
                owner.new PosterLoadTask().execute();
            }
        }
    }
}
