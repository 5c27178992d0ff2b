/*
 * Drives an automatic slideshow on a ViewPager2. advanceTask runs on the main-thread Handler, asks
 * pickNextIndex for the next page from allIndices, sets pager.currentItem, then reposts itself
 * every intervalMs. The running and paused flags gate each tick. A -1 from pickNextIndex clears
 * both flags and calls onSlideshowStopped.
 */
package gallery.slideshow

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import java.util.Random

/**
 * 幻灯片播放控制器。
 */
class SlideshowController(
    val config: SlideshowConfig,
    val pager: ViewPager2,
    dataList: List<MediaItem>,
    val callback: SlideshowCallback
) {

    var running = false
    var paused = false
    /**
     * Must stay declared above the init block: initializers run in order, so rebuildIndices would
     * otherwise read mediaItems before it is set.
     */
    val mediaItems: List<MediaItem> = dataList
    val imageIndices = ArrayList<Int>()
    val videoIndices = ArrayList<Int>()
    val allIndices = ArrayList<Int>()

    init {
        rebuildIndices()
    }

    /**
     * Converts whole seconds to milliseconds, e.g. an intervalSeconds of 3 gives 3000.
     */
    val intervalMs = config.intervalSeconds * 1000L
    val handler = Handler(Looper.getMainLooper())

    /**
     * Pages to the next item and posts itself again after the interval. While paused (a video
     * plays) it only waits; with no next item (the end of a list that does not loop) the
     * slideshow stops.
     */
    val advanceTask: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            if (!paused) {
                val next = pickNextIndex(allIndices)
                if (next < 0) {
                    paused = false
                    running = false
                    callback.onSlideshowStopped()
                    return
                }
                pager.currentItem = next
            }
            handler.postDelayed(this, intervalMs)
        }
    }

    @Synchronized
    fun rebuildIndices() {
        imageIndices.clear()
        videoIndices.clear()
        allIndices.clear()
        // Every position goes into allIndices; an item that is neither an ImageItem nor a
        // VideoItem lands only there.
        for (i in mediaItems.indices) {
            allIndices.add(i)
            when (mediaItems[i]) {
                is ImageItem -> imageIndices.add(i)
                is VideoItem -> videoIndices.add(i)
            }
        }
    }

    /**
     * 从 [list] 中选出下一个要显示的位置；没有可显示的位置时返回 -1。
     */
    @Synchronized
    fun pickNextIndex(list: List<Int>): Int {
        if (list.isEmpty()) {
            return -1
        }
        val currentIndex = pager.currentItem
        // Gives -1 when the current page is not in list; the looping branches then wrap to the
        // first entry, or to the last when reversed.
        val index = list.indexOf(currentIndex)

        return if (!config.random && config.loop) {
            if (config.reverse) {
                if (index > 0) list[index - 1] else list[list.size - 1]
            } else {
                // E.g. list [0,1,2] at page 2: index 2 is not below 2, so it wraps to 0.
                if (index >= 0 && index < list.size - 1) list[index + 1] else list[0]
            }
        } else if (!config.random && !config.loop) {
            // Without looping, stepping past either end gives -1, which advanceTask treats as the
            // end and stops.
            if (config.reverse) {
                if (index > 0) list[index - 1] else -1
            } else {
                if (index >= 0 && index < list.size - 1) list[index + 1] else -1
            }
        } else if(list.size == 1){
            0
        }else if(list.size == 2){
            if(list.indexOf(currentIndex) == 0) list[index + 1] else list[0]
        } else {
            val rng = Random()
            var tmp: Int
            do {
                tmp = rng.nextInt(list.size)
            } while (list.indexOf(tmp) == currentIndex)
            list[tmp]
        }
    }


}
