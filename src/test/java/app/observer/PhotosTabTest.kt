/*
 * Seeds three camera photos across two days and opens PreviewFragment in a bare FragmentActivity.
 * Its grid is read back as strings: the media count header, `# ` plus a day header's title, or
 * `cell` for a photo. Every read forces layout at 1080 x 4000 so that all six rows are attached
 * children, and reads are polled on the main thread until the expected shape appears. Select-mode
 * tests long-press the first photo cell, then check selectedItems, the bottom bar, the header
 * check boxes and, for favourites, the database rows read off the main thread.
 */
package app.observer

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.fragment.PreviewFragment
import com.fenvaro.photos.lib.gallery.R
import gallery.repository.GalleryRepository2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.GalleryFixture

/**
 * The home's PHOTOS tab (PreviewFragment) in a plain activity with the album theme (GalleryHomeTest
 * has it in its host, LibCameraHomeActivity), on the media-store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotosTabTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Assigned in startData before each test.
     */
    private lateinit var repository: GalleryRepository2

    // Two photos on 1 Nov 2023, one on 20 Oct 2023 (noon UTC, the same day in any zone)
    private val nov1 = 1_698_840_000_000L
    private val oct20 = 1_697_803_200_000L

    @Before
    fun startData() {
        media.addImage("a.jpg", "DCIM/Camera/", nov1 + 2000)
        // Offsets of 2000 and 1000 ms put a.jpg before b.jpg in newest-first order, within the
        // same day group.
        media.addImage("b.jpg", "DCIM/Camera/", nov1 + 1000)
        media.addImage("c.jpg", "DCIM/Camera/", oct20)
        repository = media.startData(3)
    }

    private fun openTab(): PreviewFragment {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup, so it is in place when create inflates the views.
        controller.get().setTheme(R.style.CGallery_Lib_Album_Light)
        val activity = controller.setup().get()
        val tab = PreviewFragment()
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return tab
    }

    /** The grid's rows as shown: the counts header, "# day" for a date header, "cell" for a photo. */
    private fun RecyclerView.rows(): List<String> {
        // Raw ints used as measure specs have mode bits 0, which makes them UNSPECIFIED specs of
        // those sizes; layout then fixes the bounds at 1080 x 4000.
        measure(1080, 4000)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.tv_media_count)?.text?.toString()
                ?: row.findViewById<TextView>(R.id.title)?.let { "# ${it.text}" }
                ?: if (row.findViewById<View>(R.id.iv_image) != null) "cell" else "?"
        }
    }

    private fun PreviewFragment.list() = requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)

    /** Long-presses the first photo of the grid once its image has loaded. */
    private fun PreviewFragment.longPressFirstPhoto() {
        val list = list()
        media.awaitMain("cells", null, { list.rows() }) { "cell" in it }
        // indexOf gives the child index of the first cell, after the count and date header rows.
        val image = list.getChildAt(list.rows().indexOf("cell")).findViewById<View>(R.id.iv_image)
        // performLongClick returns false until a listener handles it, so it is retried until it
        // returns true.
        media.awaitMain("long press", null, { image.performLongClick() }) { it }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theTabShowsTheMediaAsATimelineGroupedByDay() {
        // Expected header titles come from the repository's own items, newest first and
        // deduplicated, so no date text is hardcoded.
        val days = repository.dataSource.imageList.sortedByDescending { it.timestamp }.map { it.title!! }.distinct()
        assertEquals(2, days.size)
        val list = openTab().list()
        val rows = media.awaitMain("timeline", null, { list.rows() }) { it.size == 6 }
        // Six rows: the count header, then the two-photo day with its two cells, then the
        // one-photo day with its cell.
        assertEquals(listOf("3 photos, 0 videos", "# ${days[0]}", "cell", "cell", "# ${days[1]}", "cell"), rows)
    }

    @Test
    fun aLongPressEntersSelectMode() {
        val tab = openTab()
        tab.longPressFirstPhoto()
        assertEquals(1, tab.selectedItems.size)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.bottom_select_control_bar).visibility)
        // The date headers show their select-all boxes in select mode
        val boxes = (0 until tab.list().childCount).mapNotNull { tab.list().getChildAt(it).findViewById<View>(R.id.check_box) }
        // `isNotEmpty` is needed because `all` is true for an empty list.
        assertTrue(boxes.isNotEmpty() && boxes.all { it.visibility == View.VISIBLE })
    }

    @Test
    fun favouriteInSelectModeMarksTheSelectedPhotoInTheDatabase() {
        val tab = openTab()
        tab.longPressFirstPhoto()
        val selected = tab.selectedItems.single()
        tab.requireView().findViewById<View>(R.id.select_favorite_layout).performClick()
        // The favourite write lands asynchronously, so it is polled; a null from getImage fails on
        // `!!`.
        media.await("favourite row", { repository.dao.getImage(selected.mediaId)!!.isFavorite }) { it }
        // offMain runs the DAO read off the main thread; exactly the selected photo, and no other,
        // must be a favourite.
        assertEquals(listOf(selected.mediaId), media.offMain { repository.dao.getImageList().filter { it.isFavorite }.map { it.mediaId } })
    }
}
