/*
 * Builds a 400 x 1000 px ScaleRecyclerView with a 4-column GridLayoutManager over 40 rows of 100
 * px. Each cell is therefore 100 x 100, and cell i sits at column i % 4, row i / 4. Drag selection
 * is tested by setting DragSelectTouchListener to the active state a long press leaves, then
 * sending ACTION_MOVE events at cell centres while the callback records selection in a sorted set.
 * Pinch is tested by building two-pointer events whose vertical spread grows or shrinks and
 * recording the OnScaleListener calls.
 */
package app.gallery.select

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The media grid's gestures on a ScaleRecyclerView of 4 columns: a drag started on a long-pressed
 * cell selects the range under the finger, and a pinch reports one column change.
 */
@RunWith(RobolectricTestRunner::class)
class GridGestureTest {
    private lateinit var grid: ScaleRecyclerView
    /**
     * A sorted set, so the assertions compare against ranges regardless of the order in which
     * indices were added or removed.
     */
    private val selected = sortedSetOf<Int>()
    /**
     * Index 0 is treated as the date header by isIndexSelectable.
     */
    private val header = 0

    private val callback = object : DragSelectCallback {
        override fun setSelected(index: Int, selected: Boolean) {
            // Adding an index already present or removing an absent one changes nothing, so
            // repeated calls for the same cell are harmless.
            if (selected) this@GridGestureTest.selected.add(index) else this@GridGestureTest.selected.remove(index)
        }
        override fun isSelected(index: Int) = index in selected
        // Like the grid: the date header row is not selectable.
        override fun isIndexSelectable(index: Int) = index != header
    }

    @Before
    fun grid() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        grid = ScaleRecyclerView(activity)
        grid.layoutManager = GridLayoutManager(activity, 4)
        grid.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 40
        }
        activity.setContentView(grid, FrameLayout.LayoutParams(400, 1000))
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        // The exact 400 x 1000 specs lay out the children at once, without waiting for a layout
        // pass, so touch coordinates map to cells: 10 visible rows of 4 cover all 40 items.
        grid.layout(0, 0, 400, 1000)
    }

    /**
     * Down time and event time are both now, and metaState is 0, giving a plain single-pointer
     * event.
     */
    private fun event(action: Int, x: Float, y: Float) =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)

    /** Cell i of the 4 x 100 px grid, at its centre. */
    private fun cellX(i: Int) = (i % 4) * 100 + 50f
    /**
     * Example: cell 10 has column 10 % 4 = 2 and row 10 / 4 = 2, so its centre is (250, 250).
     */
    private fun cellY(i: Int) = (i / 4) * 100 + 50f

    @Test
    fun dragFromLongPressedCellSelectsTheRangeUnderTheFinger() {
        val listener = DragSelectTouchListener(grid.context, callback)
        grid.addOnItemTouchListener(listener)
        // What the grid does on a long press of cell 5.
        callback.setSelected(5, true)
        // These fields are set by hand to the state a long press leaves: active, with the start
        // and last indices both at cell 5.
        listener.isActive = true
        listener.initialSelection = 5
        listener.lastDraggedIndex = 5

        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(5), cellY(5)))
        // A move to cell 10 selects 5 through 10 inclusive, across the row break after cell 7.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(10), cellY(10)))
        assertEquals((5..10).toSortedSet(), selected)

        // Back towards the start: the cells passed over are released again.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(7), cellY(7)))
        assertEquals((5..7).toSortedSet(), selected)

        // Above the start, reaching the header row: the header is skipped.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(0), cellY(0)))
        assertEquals((5..7).toSortedSet(), selected)
        // Moving up to cell 2 selects 2 through 5 and releases 6 and 7, which lie on the other
        // side of the start.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(2), cellY(2)))
        assertEquals((2..5).toSortedSet(), selected)

        grid.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cellX(2), cellY(2)))
        // ACTION_UP clears isActive, ending the drag.
        assertEquals(false, listener.isActive)
        // After the finger is up, moves select nothing more.
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cellX(20), cellY(20)))
        grid.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cellX(30), cellY(30)))
        assertEquals((2..5).toSortedSet(), selected)
    }

    private fun pinch(from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        // Two finger pointers with ids 0 and 1; both stay at x 200, `spread` px above and below y
        // 500, so the gap between them is twice the spread.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun coords(spread: Float) = arrayOf(
            MotionEvent.PointerCoords().apply { x = 200f; y = 500f - spread },
            MotionEvent.PointerCoords().apply { x = 200f; y = 500f + spread },
        )
        fun send(action: Int, count: Int, spread: Float) {
            // Every event shares the down time t, which ties them into one gesture; pressure and
            // size are 1 and the other fields are zero.
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, count, props, coords(spread), 0, 0, 1f, 1f, 0, 0, 0, 0)
            grid.dispatchTouchEvent(e)
            e.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 1, from)
        // POINTER_DOWN with index 1 shifted into the action adds the second finger at the starting
        // spread.
        send(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from)
        val steps = 10
        for (s in 1..steps) {
            // Robolectric's SystemClock.sleep advances the clock, so the ten moves carry
            // increasing event times 20 ms apart.
            SystemClock.sleep(20)
            // The spread changes linearly; pinch(100, 300) steps by 20 px and ends at 300, a gap
            // growing from 200 to 600 px.
            send(MotionEvent.ACTION_MOVE, 2, from + (to - from) * s / steps)
        }
        send(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to)
        send(MotionEvent.ACTION_UP, 1, to)
        // Runs anything the scale handling posted to the main looper before the listener calls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pinchReportsOneColumnChangePerGesture() {
        val changes = ArrayList<String>()
        grid.setOnScaleListener(object : ScaleRecyclerView.OnScaleListener {
            override fun onScaleDown() { changes.add("down") }
            override fun onScaleUp() { changes.add("up") }
        })
        pinch(100f, 300f)
        // Spreading the fingers gives one `up` and pinching back gives one `down`, each a single
        // call despite the ten moves per gesture.
        assertEquals(listOf("up"), changes)
        pinch(300f, 100f)
        assertEquals(listOf("up", "down"), changes)
    }
}
