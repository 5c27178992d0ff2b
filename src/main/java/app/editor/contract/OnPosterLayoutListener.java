package app.editor.contract;

import poster.PosterLayout;

/** The host's listener behind a panel's callbacks, as the activity builds it. */
public interface OnPosterLayoutListener {
    void onClose();
    void onLayoutSelected(PosterLayout ratio, String path, int position);
}
