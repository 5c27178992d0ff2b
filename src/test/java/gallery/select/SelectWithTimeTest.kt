/*
 * Runs CGallerySelectWithTimeActivity, opened with a long array of durations in ms, one strip slot
 * per duration. Videos are inserted as store rows only, the gallery data is started and awaited,
 * and the tests then tap grid check boxes, slot labels and delete icons. The slot marked current
 * takes the next pick, and the pick is refused if the video is shorter than that slot's duration.
 * A filled slot shows its thumb and delete icon, and the grid labels the video with the slot's
 * number; Next turns on only when every slot is filled.
 */
package gallery.select

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectWithTimeActivity
import gallery.holder.MediaViewHolder
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GalleryFixture

/**
 * The time-slot picker (CGallerySelectWithTimeActivity): one slot per duration asked for, each
 * filled by a video at least that long, in turn; a slot's pick can be taken back; Next hands the
 * picks back in slot order once every slot is filled.
 */
@RunWith(RobolectricTestRunner::class)
class SelectWithTimeTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Dates taken are offsets from base; where two videos are used, a.mp4 has the later date.
     */
    private val base = 1_698_840_000_000L

    /** A video row of [duration] ms; width and height keep the metadata reader off its empty file. */
    private fun addVideo(name: String, taken: Long, duration: Long): Uri =
        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/")
            put(MediaStore.Video.Media.DATE_TAKEN, taken)
            put(MediaStore.Video.Media.DURATION, duration)
            put(MediaStore.Video.Media.WIDTH, 320)
            put(MediaStore.Video.Media.HEIGHT, 240)
        })!!

    private fun startData(videos: Int) {
        // Waits until loading is off and videoList holds the given number of videos, so the grid
        // has its rows when the picker opens.
        GalleryInitializer.getInstance().init(context)
        val repository = media.await("repository", { GalleryRepository2.instance }) { it != null }!!
        media.await("videos", { repository.isDataLoading() to repository.dataSource.videoList.size }) { it == (false to videos) }
    }

    /** Opens the picker for videos with one slot per duration, as its callers' extras ask. */
    private fun open(vararg times: Long): Activity {
        // Each entry of times becomes one slot, in the order given.
        val intent = Intent(context, CGallerySelectWithTimeActivity::class.java)
            .putExtra("key-select-video-times", times)
            .putExtra("args-media-type", 4)
        return Robolectric.buildActivity(CGallerySelectWithTimeActivity::class.java, intent).setup().get()
    }

    /**
     * The grid is the single MediaGridFragment inside the SelectWithTimeFragment, found by that
     * class's simple name.
     */
    private fun Activity.gridFragment(): MediaGridFragment =
        (this as androidx.fragment.app.FragmentActivity).supportFragmentManager
            .findFragmentByTag(SelectWithTimeFragment::class.java.simpleName)!!
            .childFragmentManager.fragments.filterIsInstance<MediaGridFragment>().single()

    /** The grid's cells by file name, once [count] are laid out. */
    private fun Activity.cells(count: Int): Map<String, View> {
        // Waits until the recycler view exists with at least count children, then maps each
        // MediaViewHolder cell to the file name of its adapter item.
        val grid = media.awaitMain("grid", this, { gridFragment().recyclerView?.takeIf { it.childCount >= count } }) { it != null }!!
        val adapter = gridFragment().adapter
        return (0 until grid.childCount).map { grid.getChildAt(it) }.mapNotNull { cell ->
            val holder = grid.getChildViewHolder(cell) as? MediaViewHolder ?: return@mapNotNull null
            (adapter.getItem(holder.adapterPosition) as? MediaItem)?.fileName?.let { it to cell }
        }.toMap()
    }

    /**
     * Tapping the check box tries to fill the current slot, and the wait afterwards lets the views
     * update.
     */
    private fun Activity.pick(cells: Map<String, View>, name: String) {
        cells.getValue(name).findViewById<View>(R.id.cb_select).performClick()
        relayout()
    }

    private fun Activity.relayout() {
        // The condition is always true, so this waits on no state; it only gives the activity one
        // pass through awaitMain after a tap.
        media.awaitMain("layout", this, { true }) { it }
    }

    /** The strip's slots, left to right. */
    private fun Activity.slots(): List<View> {
        val strip = findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        // The slots are the strip's laid-out children, from left to right.
        return (0 until strip.childCount).map { strip.getChildAt(it) }
    }

    /**
     * A slot is filled when its thumb is visible, and current when its background is selected.
     */
    private fun View.isFilled() = findViewById<View>(R.id.cgallery_multi_picker_thumb).visibility == View.VISIBLE
    private fun View.isCurrent() = findViewById<View>(R.id.background).isSelected
    private fun Activity.nextButton() = findViewById<View>(R.id.cgallery_select_multi_next)

    @Test
    fun theTimeSlotsAreListedWithTheirDurations() {
        addVideo("clip.mp4", base, 120_000)
        startData(1)
        val picker = open(3_000, 90_500, 45_000)
        picker.cells(1)

        val slots = picker.slots()
        // 3 000 ms shows as "3s". 90 500 ms is 1.508 minutes and shows as "1.50m", so the label
        // keeps two decimals without rounding up. 45 000 ms stays in seconds.
        assertEquals(listOf("3s", "1.50m", "45s"), slots.map { it.findViewById<TextView>(R.id.selected_time_text).text.toString() })
        assertEquals(listOf("1", "2", "3"), slots.map { it.findViewById<TextView>(R.id.selected_index).text.toString() })
        // The first slot starts as current and none is filled, so Next is off.
        assertEquals(listOf(true, false, false), slots.map { it.isCurrent() })
        assertTrue(slots.none { it.isFilled() })
        // The tip counts the slots, one per duration.
        assertEquals("Select 3 photos or videos", picker.findViewById<TextView>(R.id.cgallery_select_multi_tips).text.toString())
        assertFalse(picker.nextButton().isEnabled)
    }

    @Test
    fun pickingAVideoFillsTheSelectedSlotAndMovesToTheNext() {
        addVideo("a.mp4", base + 2000, 10_000)
        addVideo("b.mp4", base + 1000, 10_000)
        startData(2)
        val picker = open(3_000, 5_000)

        // a.mp4 is 10 s and the current slot asks for 3 s, so it fills slot 1 and slot 2 becomes
        // current.
        picker.pick(picker.cells(2), "a.mp4")

        val slots = picker.slots()
        assertEquals(listOf(true, false), slots.map { it.isFilled() })
        assertEquals(View.VISIBLE, slots[0].findViewById<View>(R.id.delete_icon).visibility)
        assertEquals(listOf(false, true), slots.map { it.isCurrent() })
        // The grid marks the video with the number of the slot it fills.
        val label = picker.cells(2).getValue("a.mp4").findViewById<TextView>(R.id.cgallery_select_slot_index)
        assertEquals(View.VISIBLE to "1", label.visibility to label.text.toString())
        // Only one of the two slots is filled, so Next stays off.
        assertFalse(picker.nextButton().isEnabled)
    }

    @Test
    fun aVideoShorterThanTheSlotCannotBePicked() {
        addVideo("short.mp4", base, 2_000)
        startData(1)
        val picker = open(5_000, 1_000)

        // The 2 s video is shorter than the current first slot's 5 s. It is not placed in the 1 s
        // slot instead, so the pick is refused outright.
        picker.pick(picker.cells(1), "short.mp4")

        assertTrue(picker.slots().none { it.isFilled() })
        assertTrue(picker.gridFragment().selectedItems.isEmpty())
    }

    @Test
    fun tappingASlotMakesItTheOneTheNextPickFillsWithItsMinimum() {
        addVideo("short.mp4", base, 2_000)
        startData(1)
        val picker = open(5_000, 1_000)
        picker.cells(1)

        // Tapping the second slot's time label makes that slot current.
        picker.slots()[1].findViewById<View>(R.id.selected_time_text).performClick()
        picker.relayout()
        assertEquals(listOf(false, true), picker.slots().map { it.isCurrent() })
        // Now the 2 s video meets the second slot's 1 s and fills it, while the first slot stays
        // empty.
        picker.pick(picker.cells(1), "short.mp4")

        assertEquals(listOf(false, true), picker.slots().map { it.isFilled() })
    }

    @Test
    fun deletingASlotsPickFreesIt() {
        addVideo("a.mp4", base + 2000, 10_000)
        addVideo("b.mp4", base + 1000, 10_000)
        startData(2)
        val picker = open(3_000, 5_000)
        picker.pick(picker.cells(2), "a.mp4")

        // The delete icon empties slot 1, makes it current again, unselects the video in the grid
        // and hides its slot number.
        picker.slots()[0].findViewById<View>(R.id.delete_icon).performClick()
        picker.relayout()

        val slots = picker.slots()
        assertEquals(listOf(false, false), slots.map { it.isFilled() })
        assertEquals(listOf(true, false), slots.map { it.isCurrent() })
        assertTrue(picker.gridFragment().selectedItems.isEmpty())
        assertEquals(View.GONE, picker.cells(2).getValue("a.mp4").findViewById<View>(R.id.cgallery_select_slot_index).visibility)
        // The freed video can fill a slot again.
        picker.pick(picker.cells(2), "a.mp4")
        assertEquals(listOf(true, false), picker.slots().map { it.isFilled() })
    }

    @Test
    fun nextReturnsThePicksInSlotOrderWhenEverySlotIsFilled() {
        val a = addVideo("a.mp4", base + 2000, 10_000)
        val b = addVideo("b.mp4", base + 1000, 10_000)
        startData(2)
        val picker = open(3_000, 5_000)
        val cells = picker.cells(2)
        // b.mp4 fills slot 1 (3 s) and a.mp4 fills slot 2 (5 s); both are 10 s, so each fits.
        picker.pick(cells, "b.mp4")
        picker.pick(cells, "a.mp4")
        assertTrue(picker.nextButton().isEnabled)

        picker.nextButton().performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        val uris = result.getParcelableArrayListExtra("key-select-uris", Uri::class.java)!!
        // Uris are compared by their last segment, the store id, and follow the slots: b, then a.
        assertEquals(listOf(b, a).map { it.lastPathSegment }, uris.map { it.lastPathSegment })
        val paths = result.getStringArrayListExtra("key-select-paths")!!
        assertEquals(listOf("b.mp4", "a.mp4"), paths.map { it.substringAfterLast('/') })
        assertEquals(listOf("video/mp4", "video/mp4"), result.getStringArrayListExtra("key-select-mime-types"))
    }
}
