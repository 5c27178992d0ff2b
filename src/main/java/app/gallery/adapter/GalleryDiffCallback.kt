/*
 * Tells AsyncListDiffer whether two gallery items are the same entry and whether a matched pair
 * needs rebinding. Each check compares fields only when both items have the same type. A pair of
 * mixed types is never treated as the same item and never as having equal contents.
 */
package app.gallery.adapter

import androidx.recyclerview.widget.DiffUtil
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import app.gallery.model.AudioItem
import app.gallery.model.CountedItem
import app.gallery.model.FileItem
import app.gallery.model.FlaggedItem
import app.gallery.model.VideoItem2

class GalleryDiffCallback : DiffUtil.ItemCallback<FileItem>() {
    override fun areItemsTheSame(oldItem: FileItem, newItem: FileItem): Boolean {
        return if (oldItem is MediaItem && newItem is MediaItem) {
            // Media identity relies on MediaItem's equals, whereas areContentsTheSame compares
            // only mediaId.
            oldItem == newItem
        } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
            (oldItem.date == newItem.date) && (oldItem.layoutMode == newItem.layoutMode)
        } else if (oldItem is FlaggedItem && newItem is FlaggedItem) {
            // Any two FlaggedItems count as the same entry, so a change in size rebinds the row
            // instead of replacing it.
            true
        } else (oldItem is AudioItem && newItem is AudioItem) ||
            (oldItem is VideoItem2 && newItem is VideoItem2)
    }

    override fun areContentsTheSame(oldItem: FileItem, newItem: FileItem): Boolean {
        // Each matched type returns false on its first differing field and otherwise falls through
        // to the final true.
        if (oldItem is MediaItem && newItem is MediaItem) {
            if (oldItem.mediaId != newItem.mediaId) {
                return false
            }
        } else if (oldItem is TimeLineGroupItem && newItem is TimeLineGroupItem) {
            // A header rebinds when its date, its layout mode or its item count change.
            if (oldItem.date != newItem.date || oldItem.layoutMode != newItem.layoutMode || oldItem.itemCount != newItem.itemCount) {
                return false
            }
        } else if (oldItem is FlaggedItem && newItem is FlaggedItem) {
            if (oldItem.width != newItem.width || oldItem.height != newItem.height) {
                return false
            }
        } else if (oldItem is CountedItem && newItem is CountedItem) {
            if (oldItem.count != newItem.count) {
                return false
            }
        } else if (!(oldItem is AudioItem && newItem is AudioItem) &&
            !(oldItem is VideoItem2 && newItem is VideoItem2)
        ) {
            // Mixed-type pairs, and same-type pairs not listed above, are reported as changed.
            return false
        }
        return true
    }
}
