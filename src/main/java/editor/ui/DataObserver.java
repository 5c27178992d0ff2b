package editor.ui;

import androidx.lifecycle.Observer;

import app.database.entity.BackgroundLayout;

import java.util.List;

/**
 * Takes the poster materials of the panel's group into its media list and rebuilds the covers
 * from them. A null list changes nothing.
 */
public final class DataObserver implements Observer<List<BackgroundLayout>> {
    public final PosterFragment owner;

    public DataObserver(PosterFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(List<BackgroundLayout> items) {
        if (items != null) {
            owner.mediaList.clear();
            owner.mediaList.addAll(items);
            owner.new PosterLoadTask().execute();
        }
    }
}
