/*
 * Turns the horizontal scroll of the video thumbnail timeline into a playback fraction and a time
 * label. While the host is paused, each scroll step reports a drag start to the current page. When
 * scrolling settles, a delayed drag move is reported instead.
 */
package app.detail2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pinyin.DateFormatter
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraDetailFragment

class VideoTimelineScrollListener(
    private val host: CameraDetailFragment
) : RecyclerView.OnScrollListener() {

    /**
     * When scrolling stops, the host's scrolling flag is cleared. The delayed update is scheduled
     * only if playback is paused and the user is not seeking. These flags are checked when the
     * block is scheduled, not when it runs.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            host.isScrolling = false
            if (host.isPaused && !host.isUserSeeking) {
                // After 400 ms the offset is recomputed from the host's timeline view, not from
                // the recyclerView argument, so it reads the layout as it stands then.
                host.mVideoTimeLayout.postDelayed(
                    {
                        val layoutManager =
                            host.videoTimelineView.layoutManager as LinearLayoutManager
                        val findFirstVisibleItemPosition =
                            layoutManager.findFirstVisibleItemPosition()
                        val childAt = layoutManager.findViewByPosition(
                            findFirstVisibleItemPosition
                        )
                        var w = 0
                        if (childAt != null) {
                            w = if (findFirstVisibleItemPosition < 1) {
                                kotlin.math.abs(childAt.left)
                            } else {
                                val videoThumbView = host.mVideoThumbView
                                (videoThumbView.mHalfScreenWidth + videoThumbView.mItemWidth * (findFirstVisibleItemPosition - 1) + kotlin.math.abs(
                                    childAt.left
                                )).toInt()
                            }
                        }
                        // The offset and ratio are the same as in onScrolled but go to onDragMove.
                        // If no child view was found the offset stays 0, which maps to the start
                        // of the video.
                        host.currentPage?.onDragMove(w.toFloat() / host.totalThumbWidth)
                        host.mVideoCurrentTimeView.text = DateFormatter.formatDuration(
                            (w.toFloat() / host.totalThumbWidth * host.videoDuration).toLong()
                        )
                    },
                    400L
                )
            }
        }
    }

    /**
     * Runs on every scroll step. The offset is rebuilt from the first visible child rather than
     * accumulated from dx.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val childAt = layoutManager.findViewByPosition(findFirstVisibleItemPosition)

        // With half width 540, item width 100, position 3 and left -30, the offset is 540 + 2*100
        // + 30 = 770.
        val offsetPx: Int = if (childAt != null) {
            if (findFirstVisibleItemPosition < 1) {
                // 第一个 item，偏移 = 当前 item 已经滚过去的距离
                kotlin.math.abs(childAt.left)
            } else {
                // 之前的所有 item 宽度（第一个为半屏宽度）+ 当前 item 已经滚过去的距离
                (host.mVideoThumbView.mHalfScreenWidth + host.mVideoThumbView.mItemWidth * (findFirstVisibleItemPosition - 1) + kotlin.math.abs(
                    childAt.left
                )).toInt()
            }
        } else {
            0
        }

        // This is the fraction of the whole strip scrolled: 770 px of a 7700 px total gives 0.1,
        // so the label shows a tenth of videoDuration.
        val scrollRatio = offsetPx * 1.0f / host.totalThumbWidth

        // When playback is not paused, the computed ratio is discarded and nothing is reported or
        // shown.
        if (host.isPaused) {
            host.currentPage?.onDragStart(scrollRatio)
            host.mVideoCurrentTimeView.text =
                DateFormatter.formatDuration((host.videoDuration * scrollRatio).toLong())

        }
    }
}
