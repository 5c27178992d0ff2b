/*
 * Links a video's thumbnail strip to playback in the detail fragment. While the strip moves,
 * isBannerLoaded is set. When it settles, the flags are cleared and seekEndRunnable is posted
 * after 400 ms. Each scroll offset, taken as a fraction of videoThumbTotalWidth, seeks the paused
 * video and updates the time label.
 */
package app.gallery.detail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pinyin.DateFormatter
import kotlin.math.abs

class VideoScrollListener(
    private val mDetailFragment: BaseGalleryDetailFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            mDetailFragment.isBannerLoaded = false
            mDetailFragment.isBottomBarHidden = false
            mDetailFragment.videoTimeLayout.postDelayed(mDetailFragment.seekEndRunnable, 400)
            return
        }
        mDetailFragment.isBannerLoaded = true
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastPos = layoutManager.findFirstVisibleItemPosition()
        val firstVisiView = layoutManager.findViewByPosition(lastPos)
        var offset = 0
        if (firstVisiView != null) {
            // Position 0 counts only its scrolled-off part. Later positions add mHalfScreenWidth
            // plus one mItemWidth for each full item. For example, with a half width of 540, an
            // item width of 100, position 3 and left -30, the offset is 540 + 200 + 30 = 770.
            offset = if (lastPos < 1) {
                abs(firstVisiView.left)
            } else {
                mDetailFragment.videoThumbView.mHalfScreenWidth + ((lastPos - 1) * mDetailFragment.videoThumbView.mItemWidth) + abs(
                    firstVisiView.left
                )
            }
        }
        // Continuing the example, 770 over a total of 2000 gives 0.385, which is both the seek
        // fraction and the share of videoDuration shown.
        val scrollWeight = offset * 1.0f / mDetailFragment.videoThumbTotalWidth
        if (mDetailFragment.isPaused) {
            mDetailFragment.getCurrentPage()?.seekTo(scrollWeight)
            mDetailFragment.videoCurrentTimeView.text =
                DateFormatter.formatDuration((mDetailFragment.videoDuration * scrollWeight).toLong())
        }
    }
}
