/*
 * A Runnable that writes one media item's title and its formatted time into the detail fragment's
 * title and subtitle views.
 */
package app.gallery.detail;

import android.widget.TextView;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import app.pinyin.DateFormatter;

public final class TitleUpdater implements Runnable {
    public final BaseGalleryDetailFragment owner;
    public final MediaItem mediaItem;

    public TitleUpdater(BaseGalleryDetailFragment baseGalleryDetailFragment, MediaItem mediaItem) {
        this.owner = baseGalleryDetailFragment;
        this.mediaItem = mediaItem;
    }

    @Override
    public final void run() {
        BaseGalleryDetailFragment fragment = this.owner;
        MediaItem it = this.mediaItem;
        TextView textView = fragment.titleView;
        String str = it.getTitle();
        // Items without a title show their formatted date instead
        if (str == null) {
            str = DateFormatter.INSTANCE.formatMonthDayYear(it.getTimestamp());
        }
        textView.setText(str);
        TextView textView2 = fragment.subTitle;
        // The subtitle always shows the formatted time from the same timestamp, whether or not the
        // item has a title.
        textView2.setText(DateFormatter.INSTANCE.formatTime(it.getTimestamp()));
    }
}
