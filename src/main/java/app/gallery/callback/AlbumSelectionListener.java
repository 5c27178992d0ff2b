package app.gallery.callback;

import com.fenvaro.photos.gallery.data.bean.AlbumItem;

import app.gallery.listener.PositionListener;

/**
 * The album list's host as its view holders see it: clicks and long clicks by position
 * (PositionListener), the selection mode, an album's selected state and the create-album entry.
 */
public interface AlbumSelectionListener extends PositionListener {
    boolean isSelectionMode();

    void clearSelection();

    /** Whether the album is selected; a holder in selection mode shows it checked when true. */
    boolean onAlbumSelected(AlbumItem item);

    /** The create-album entry was tapped; hosts without that entry ignore it. */
    default void onAlbumCreate() {
    }
}
