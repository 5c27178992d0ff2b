/*
 * Preloads RecyclerView view holders ahead of the scroll direction so they are ready before they
 * are needed. Each scroll event calls updatePreload, which compares the visible window with the
 * one seen last time and asks preloadRange for up to preloadCount positions beyond it.
 * preloadRange skips positions it already covered, using prefetchStart and prefetchEnd. preload
 * inflates a layout on a background dispatcher, wraps it on the main thread and stores it in a
 * per-type pool capped at preloadCount. Callers take those holders back with acquire(itemType).
 */
package app.gallery.ui3

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.util.Pools
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Inflates view holders ahead of the scroll direction and keeps them in per-type pools.
class ViewHolderPreloader(
    context: Context,
    val viewHolderFactory: ViewHolderFactory,
    private val preloadCount: Int,
    private val coroutineScope: LifecycleCoroutineScope,

) : RecyclerView.OnScrollListener() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * itemCount is the adapter count seen last. prefetchStart and prefetchEnd hold the half-open
     * range of positions last handled by preloadRange.
     */
    private var itemCount = 0
    private var prefetchStart = 0
    private var prefetchEnd = 0

    /**
     * These start at -1 so that the first update always counts as a change. A list showing
     * positions 0..4 then counts as a forward move and preloads from position 4.
     */
    private var firstVisibleItemPosition = -1
    private var visibleItemCount = -1
    private val pools: MutableMap<Int, ViewHolderPool<RecyclerView.ViewHolder>> = mutableMapOf()

    var enabled = true

    /**
     * A LIFO stack kept in a SparseArray whose keys are always 0 until size-1.
     */
    private inner class ViewHolderPool<T : Any>(val maxSize: Int) : Pools.Pool<T> {
        var size = 0
        val items = SparseArray<T>(maxSize)

        override fun release(instance: T): Boolean {
            // SparseArray.indexOfValue searches linearly and compares by reference, so releasing
            // the same holder twice throws.
            if (items.indexOfValue(instance) >= 0)
                throw IllegalStateException("Already in the pool!")
            // When the pool is full, the instance is not stored and false is returned.
            return if (size < maxSize) {
                items.put(size, instance)
                size++
                true
            } else {
                false
            }

        }


        override fun acquire(): T? {
            if (size > 0) {
                // The stack pops from the highest key, which keeps the keys contiguous for the
                // next release.
                val lastPooledIndex = size - 1
                val lastResult = items[lastPooledIndex]
                items.remove(lastPooledIndex)
                size--
                return lastResult
            }
            return null
        }
    }

    /** The most recently pooled holder of this type, or null when none is pooled. */
    fun acquire(itemType: Int): RecyclerView.ViewHolder? = pools[itemType]?.acquire()

    /**
     * getItemType maps a position to a pool key. A layout id of zero or less means that type is
     * never preloaded. wrapViewHolder may return null, in which case the inflated view is dropped.
     */
    interface ViewHolderFactory {
        fun getItemType(position: Int): Int
		@LayoutRes
        fun getLayoutResId(itemType: Int): Int
        fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
        fun wrapViewHolder(view: View, itemType: Int): RecyclerView.ViewHolder?
    }

    private fun preload(itemPosition: Int) {
        val itemType: Int = viewHolderFactory.getItemType(itemPosition)
        // The fullness check happens before launching. Several inflations in flight for the same
        // type can therefore finish after the pool has filled; release then returns false and the
        // extra holders are discarded.
        if (pools[itemType]?.run { size >= maxSize } == true) return
        val layoutResId: Int = viewHolderFactory.getLayoutResId(itemType)
        if (layoutResId <= 0) return
        coroutineScope.launch(Dispatchers.Default) {
            try {
                // Inflation runs on Dispatchers.Default with no parent. Wrapping and pool access
                // happen on Main, so the pools map is written only from the main thread.
                inflater.inflate(layoutResId, null).run {
                    withContext(Dispatchers.Main) {
                        viewHolderFactory.wrapViewHolder(this@run, itemType)?.also {
                            if (pools[itemType] == null) {
                                pools[itemType] = ViewHolderPool(preloadCount)
                            }
                            pools[itemType]?.release(it)
                        }
                    }
                }
            } catch (e: InflateException) {
                // Only InflateException is caught; any other exception from inflation or wrapping
                // propagates in the coroutine.
                Log.e("RecyclerViewItemFactory", "asyncCreateViewHolder: ", e)
            }
        }
    }


    private fun preloadRange(from: Int, forward: Boolean) {
        // For example, with preloadCount 5, going forward from 10 after a previous range of [8,12)
        // gives the range [12,15). Going backward from 10 with prefetchStart 8 gives [5,8).
        val to: Int = from + (if (forward) preloadCount else -preloadCount)

        val preloadStart: Int
        val preloadEnd: Int

        if (from < to) {
            preloadStart = Math.max(prefetchEnd, from)
            preloadEnd = to
        } else {
            preloadStart = to
            preloadEnd = Math.min(prefetchStart, from)
        }

        // Both ends are clamped to itemCount and the start to 0. An inverted range makes the loops
        // empty.
        val start = Math.min(itemCount, Math.max(0, preloadStart))
        val end = Math.min(itemCount, preloadEnd)

        if (from < to) {
            for (position in start until end) {
                preload(position)
            }
        } else {
            // Backward ranges are walked from the end nearest the visible items outward.
            for (position in end - 1 downTo start) {
                preload(position)
            }
        }

        // The clamped range is stored even when it is empty.
        prefetchStart = start
        prefetchEnd = end
    }

    /**
     * Requires a LinearLayoutManager and a non-null adapter; the cast and the !! throw otherwise.
     */
    fun updatePreload(recyclerView: RecyclerView) {
        (recyclerView.layoutManager as LinearLayoutManager).run {
            val firstVisibleItemPosition: Int = findFirstVisibleItemPosition()
            // This is last minus first, one less than the number of visible rows. As a result,
            // firstVisibleItemPosition + visibleItemCount is the last visible position; for
            // example first 3 and last 8 start the forward preload at 8.
            val visibleItemCount: Int = Math.abs(firstVisibleItemPosition - findLastVisibleItemPosition())
            val itemCount = recyclerView.adapter!!.itemCount

            if (firstVisibleItemPosition != this@ViewHolderPreloader.firstVisibleItemPosition
                || visibleItemCount != this@ViewHolderPreloader.visibleItemCount
                || itemCount != this@ViewHolderPreloader.itemCount
            ) {
                this@ViewHolderPreloader.itemCount = itemCount

                // Only a change in the first visible position triggers preloading. A change in
                // only the count or the adapter size updates the stored state without preloading.
                if (firstVisibleItemPosition > this@ViewHolderPreloader.firstVisibleItemPosition) {
                    preloadRange(firstVisibleItemPosition + visibleItemCount, true)
                } else if (firstVisibleItemPosition < this@ViewHolderPreloader.firstVisibleItemPosition) {
                    preloadRange(firstVisibleItemPosition, false)
                }

                this@ViewHolderPreloader.firstVisibleItemPosition = firstVisibleItemPosition
                this@ViewHolderPreloader.visibleItemCount = visibleItemCount
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        updatePreload(recyclerView)
    }
}
