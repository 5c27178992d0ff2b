/*
 * A media picker grid that copies the current selection from SelectViewModel and uses it to mark
 * items in a TimeSelectAdapter. SelectionCallbacks acts as the adapter's host: it returns the
 * stored position of each selected item, filters items through isHeader, and routes touches to
 * openDetail. openDetail saves the item and position, then puts them into the intent with the
 * selection limit and minimum video duration. It starts SelectDetailActivity with a shared-element
 * transition named after the media id.
 */
package gallery.select

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import app.gallery.adapter.BaseGalleryAdapter
import app.gallery.listener.GalleryAdapterHost
import app.picker.TimeSelectAdapter
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import gallery.repository.GalleryLiveDataHolder
import model.selected.SelectedItem
import simple.viewmodel.SelectViewModel

class MediaGridFragment : MediaPickerFragment() {
  val selectionCallback = SelectionCallbacks()
  /**
   * Each emission replaces this list entirely; getMediaType scans it for every item it is asked
   * about.
   */
  val selectedEntries = ArrayList<SelectedItem>()
  /**
   * Videos shorter than this fail isHeader; at 0, every video passes.
   */
  var minVideoDuration = 0L

  override fun setupViews() {
    super.setupViews()
    // Observing with viewLifecycleOwner stops the updates once the fragment's view is destroyed.
    activityViewModels<SelectViewModel>().value.albumItemsLiveData.observe(viewLifecycleOwner) { selected ->
      selectedEntries.clear()
      selectedEntries.addAll(selected)
    }
  }

  override fun openDetail(view: View, position: Int) {
    val fromFragment = this@MediaGridFragment::class.simpleName
    activity?.let { activity ->
      val item = adapter.getItem(position)
      if (item is MediaItem) {
        // When the selection limit is anything other than 1, the current selectedItems are
        // published to GalleryLiveDataHolder before the detail screen opens.
        if (maxSelectCount != 1) {
          GalleryLiveDataHolder.privateDataLiveData.value = selectedItems
        }
        val intent = Intent(activity, SelectDetailActivity::class.java).also {
          saveDetailItems(item = item)
          saveDetailPosition(position)
          // Reuse the fragment arguments when present, otherwise start a fresh bundle
          val bundle = arguments ?: Bundle()
          // When arguments exist, these keys are written into the fragment's own bundle and stay
          // there afterwards.
          bundle.putParcelable("args-items", item)
          bundle.putString("args-from-fragment", fromFragment)
          bundle.putInt("args-max-select-count", maxSelectCount)
          bundle.putLong("args-min-video-duration", minVideoDuration)
          it.putExtras(bundle)
        }
        // The id becomes the shared-element name as text; for example, media id 42 gives "42".
        val detailTransitionName = item.mediaId.toString()
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair(view, detailTransitionName))
        // Request code 1 marks the result that comes back from the detail screen.
        startActivityForResult(intent, 1, options.toBundle())
      }
    }
  }

  override fun createAdapter(): BaseGalleryAdapter {
    return TimeSelectAdapter(layoutInflater, stateObserver, selectionCallback, selectionModeListener)
  }

  override fun isSampleMode(): Boolean = false

  override fun isSingleSelect(): Boolean = false

  inner class SelectionCallbacks : GalleryAdapterHost {
    override fun isLoading() = true
    override fun getMediaType(item: MediaItem): Int {
      // Starts at -1, so unselected items report -1. If several entries match, the last one wins:
      // with entries for id 7 at position 0 and id 9 at position 1, item 9 gives 1 and item 5
      // gives -1.
      var type = -1
      selectedEntries.forEach {
        val mediaItem = it.mediaItem
        if (null != mediaItem) {
          if (mediaItem.mediaId == item.mediaId) {
            type = it.position
          }
        }
      }
      return type
    }
    override fun getRequestBuilder(): RequestBuilder<Drawable> = itemListener.getRequestBuilder()

    override fun isEnabled(): Boolean = true
    override fun getPlaceholder(): Drawable? = placeholderDrawable

    override fun isEmpty(): Boolean = isFullRow

    /**
     * Null items pass, videos under minVideoDuration and GIF images fail, and everything else
     * passes; with minVideoDuration 3000, a video of duration 2000 returns false.
     */
    override fun isHeader(position: Int): Boolean {
      val item = adapter.getItem(position)
      if (item == null) {
        return true
      }
      if (item is VideoItem && item.duration < minVideoDuration) {
        return false
      }
      if (item is ImageItem && TextUtils.equals(item.mimeType2, "image/gif")) {
        return false
      }
      return true
    }

    override fun isItemSelected(position: Int) = itemListener.isItemSelected(position)

    override fun getColumnCount(): Int {
      // Returns 0 while there is no layout manager.
      return layoutManager?.spanCount ?: 0
    }

    override fun getItemViewType(): Int {
        // The selection limit doubles as the view type reported to the adapter.
        return maxSelectCount
      }

    override fun onPositionChanged(position: Int) {}

    override fun onItemTouch(view: View, position: Int) {
      // The position is recorded before the detail screen opens.
      clickedPosition = position
      openDetail(view, position)
  }

  override fun onItemLongClick(view: View, position: Int) {
      itemListener.onItemLongClick(view, position)
  }

    override fun onItemClick(view: View, position: Int) {
      // Taps are forwarded only when one of these checks is true.
      if (isHeader(position) || isItemSelected(position)) {
        // As a result, taps on a GIF or a too-short video are dropped unless that item is already
        // selected.
        itemListener.onItemClick(view, position)
      }
    }
  }

  companion object {
  }
}
