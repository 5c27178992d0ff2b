/*
 * Lets one LiveData observer class serve several callers, chosen by kind. Kinds 0 and 1 both cast
 * target to sh.l_2 and pass the value to its invoke. Any other kind treats target as a
 * TimeFragment and the value as a TimeLocationItem, ignores a null item, and refreshes the media
 * list, empty view, adapter, title and time-location header in that order.
 */
package editor.ui;

import androidx.lifecycle.Observer;

import app.gallery.time.TimeFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import java.util.List;

public final class TypedObserver implements Observer {

    public final int kind;

    public final Object target;

    public TypedObserver(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0: {
                sh.l_2 function = (sh.l_2) target;
                function.invoke(value);
                return;
            }
            case 1: {
                sh.l_2 function = (sh.l_2) target;
                function.invoke(value);
                return;
            }
            default: {
                TimeFragment fragment = (TimeFragment) target;
                TimeLocationItem item = (TimeLocationItem) value;
                if (item != null) {
                    // Checked before the assignment below, so onFirstItemLoaded runs only for the
                    // first non-null item.
                    if (fragment.timeLocationItem == null) {
                        fragment.onFirstItemLoaded();
                    }
                    fragment.timeLocationItem = item;
                    List<MediaItem> mediaItems = item.mediaItems;
                    fragment.updateMediaItems(mediaItems);
                    fragment.setEmptyViewVisible(mediaItems.isEmpty());
                    fragment.getMediaAdapter().submitItems(mediaItems);
                    String title = item.title;
                    // A null title keeps whatever text the title view already shows.
                    if (title != null) {
                        fragment.getTitleView().setText(title);
                    }
                    fragment.showTimeLocation(item.time, item.location);
                }
                return;
            }
        }
    }
}
