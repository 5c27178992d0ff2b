/*
 * Keeps the shape title row in step with a horizontally scrolling list. onScrolled records the
 * last scroll direction, and onScrollStateChanged reads it. The handler maps the first visible
 * item to a category by its startPosition. It then writes categoryIndex, the title adapter
 * selection and the cutout view's title position.
 */
package editor.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cutout.model.CutoutItem

/**
 * 形状素材标题滑动监听。
 */
internal class ShapeTitleScrollListener(private val owner: CutoutFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val linearLayoutManager: RecyclerView.LayoutManager? = recyclerView.getLayoutManager()
        val cutoutItems: List<CutoutItem>? = owner.categories
        if (linearLayoutManager is LinearLayoutManager && cutoutItems != null) {
            val position: Int = linearLayoutManager.findFirstVisibleItemPosition()
            // 根据可见位置所在的分类更新选中的形状标题
            for (p in 1..<cutoutItems.size) {
                val compare: Int = cutoutItems.get(p).startPosition
                if (owner.isScrollingForward) {
                    // Forward, the first start at or beyond the position picks the category before
                    // it. With starts 0,10,20, position 15 stops at 20 and gives 1; position 10
                    // gives 0.
                    if (position <= compare) {
                        owner.categoryIndex = p - 1
                        owner.titleAdapter!!.setSelectedPosition(p - 1)
                        break
                    } else if (position > compare && p == 5) {
                        owner.categoryIndex = p
                        owner.titleAdapter!!.setSelectedPosition(p)
                    }
                } else {
                    // Backward, each start passed moves the index up until one is not passed. With
                    // starts 0,10,20, position 15 sets 1 at p=1, then keeps 1 at p=2 and stops.
                    if (position > compare) {
                        owner.categoryIndex = p
                        owner.titleAdapter!!.setSelectedPosition(p)
                    } else {
                        owner.categoryIndex = p - 1
                        owner.titleAdapter!!.setSelectedPosition(p - 1)
                        break
                    }
                }
            }
            owner.cutoutView.setShapeTitlePosition(owner.categoryIndex)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only horizontal motion counts, and dx of 0 is treated as backward.
        owner.isScrollingForward = dx > 0
    }
}
