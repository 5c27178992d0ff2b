/*
 * Runs the media picker end to end under Robolectric. GalleryFixture inserts three images and
 * starts the gallery data, then PickerLauncher or an ACTION_PICK intent opens
 * CGallerySelectActivity, and the tests tap cells, the picked strip, album rows and tabs. Cells
 * are found through the grid fragment's adapter, so each view is tied to its file name and not to
 * its position. After each tap the main looper is idled so the picker's posted work runs before
 * the checks. Results come from the activity's result intent: uris, paths and MIME types as lists
 * in pick order, or one uri as data.
 */
package gallery.select

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.BaseGalleryAdapter
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import com.google.android.material.tabs.TabLayout
import gallery.holder.MediaViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import picker.PickerLauncher
import testsupport.GalleryFixture

/**
 * The media picker as its callers open it (picker.PickerLauncher, ACTION_PICK): its grid of the
 * chosen album and type, the selection rules, and what it hands back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PickerTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Dates taken are base plus 3, 2 and 1 s, so cam1.jpg is the newest and trip.jpg the oldest.
     */
    private val base = 1_698_840_000_000L
    /**
     * Store URIs by file name, compared with what the picker hands back.
     */
    private lateinit var uris: Map<String, Uri>

    private fun addMedia() {
        uris = mapOf(
            "cam1.jpg" to media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000),
            "cam2.jpg" to media.addImage("cam2.jpg", "DCIM/Camera/", base + 2000),
            "trip.jpg" to media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        )
        // Waits until the data holds all three images, so no picker opens on a partial list.
        media.startData(3)
    }

    /** The intent that [launch] starts from a caller's screen, and its request code. */
    private fun launched(launch: (Activity) -> Unit): Pair<Intent, Int> {
        // A bare Activity acts as the caller. Robolectric records the activity it starts for a
        // result, so the intent and request code can be read back without starting it.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        launch(host)
        val started = shadowOf(host).nextStartedActivityForResult
        return started.intent to started.requestCode
    }

    private fun open(intent: Intent): CGallerySelectActivity =
        Robolectric.buildActivity(CGallerySelectActivity::class.java, intent).setup().get()

    /**
     * The grid is a MediaPickerFragment inside the SelectFragment, which the picker adds under its
     * class's simple name; single() fails unless there is exactly one.
     */
    private fun grid(picker: CGallerySelectActivity): MediaPickerFragment =
        picker.supportFragmentManager.findFragmentByTag(SelectFragment::class.java.simpleName)!!
            .childFragmentManager.fragments.filterIsInstance<MediaPickerFragment>().single()

    /** The grid's cells by file name, once [count] are shown. */
    private fun cells(picker: CGallerySelectActivity, count: Int): Map<String, View> {
        // Children that are not MediaViewHolder are skipped, and the rest are keyed by the file
        // name of the adapter item at their position. The map is rebuilt on each poll until it has
        // count entries.
        val list = grid(picker).recyclerView!!
        return media.awaitMain("grid of $count", picker, {
            (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { cell ->
                val holder = list.getChildViewHolder(cell) as? MediaViewHolder ?: return@mapNotNull null
                ((list.adapter as BaseGalleryAdapter).getItem(holder.adapterPosition) as MediaItem).fileName!! to cell
            }.toMap()
        }) { it.size == count }
    }

    private fun check(cell: View) {
        // The tap goes to the cell's check box, and idling the main looper lets the picker's
        // updates land before the checks.
        cell.findViewById<View>(R.id.cb_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickingSeveralReturnsTheirUrisPathsAndTypesInTheOrderPicked() {
        addMedia()
        // The second argument is the request code, checked next. The test that follows shows that
        // the third and fourth arguments set the minimum and maximum to pick.
        val (intent, code) = launched { PickerLauncher.Companion.launch(it, 117, 2, 9, null, true, 7680) }
        assertEquals(117, code)
        val picker = open(intent)
        val cells = cells(picker, 3)
        val next = picker.findViewById<View>(R.id.cgallery_select_multi_next)
        // Next stays off until the minimum of two is picked.
        assertFalse(next.isEnabled)

        check(cells.getValue("trip.jpg"))
        check(cells.getValue("cam2.jpg"))
        check(cells.getValue("cam1.jpg"))
        // A tap on a picked item in the strip takes it out again.
        val strip = picker.findViewById<RecyclerView>(R.id.cgallery_select_picked_list)
        media.awaitMain("strip", picker, { strip.childCount }) { it == 3 }
        // Child 1 of the strip is cam2.jpg, picked second. Removing it leaves trip.jpg and
        // cam1.jpg in pick order, with the count at 2.
        strip.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2", picker.findViewById<TextView>(R.id.select_multi_count).text.toString())
        assertEquals(listOf("trip.jpg", "cam1.jpg"), grid(picker).selectedItems.map { it.fileName })

        next.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(listOf(uris.getValue("trip.jpg"), uris.getValue("cam1.jpg")), result.getParcelableArrayListExtra<Uri>("key-select-uris"))
        // Paths are compared by folder and file name only, because the leading part is the storage
        // root.
        assertEquals(listOf("Trips/trip.jpg", "Camera/cam1.jpg"), result.getStringArrayListExtra("key-select-paths")!!.map { it.split('/').takeLast(2).joinToString("/") })
        assertEquals(listOf("image/jpeg", "image/jpeg"), result.getStringArrayListExtra("key-select-mime-types"))
        // The same uris are also placed in the intent's clipData, in the same order.
        assertEquals(2, result.clipData!!.itemCount)
        assertEquals(uris.getValue("cam1.jpg"), result.clipData!!.getItemAt(1).uri)
    }

    @Test
    fun nextWaitsForTheMinimumAndAPickPastTheMaximumIsRefused() {
        addMedia()
        // Minimum and maximum are both 2, and the tip names the minimum.
        val (intent, _) = launched { PickerLauncher.launch(it, 5, 2, 2) }
        val picker = open(intent)
        val cells = cells(picker, 3)
        val next = picker.findViewById<View>(R.id.cgallery_select_multi_next)
        assertEquals("Select 2 photos", picker.findViewById<TextView>(R.id.cgallery_select_multi_tips).text.toString())

        check(cells.getValue("cam1.jpg"))
        assertFalse(next.isEnabled)
        check(cells.getValue("cam2.jpg"))
        assertTrue(next.isEnabled)
        // Next and Close show their words
        assertTrue(picker.findViewById<View>(R.id.select_close).isShown)
        val wordless = com.fenvaro.lib.photos.editor.EditorTestHost.wordless(picker.window.decorView)
        assertEquals(emptyList<String>(), wordless.filter { it == "cgallery_select_multi_next" || it == "select_close" })
        // A third pick past the maximum is refused with a toast, and the selection and count stay
        // as they were.
        check(cells.getValue("trip.jpg"))

        assertEquals("You can select up to 2 items", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("cam1.jpg", "cam2.jpg"), grid(picker).selectedItems.map { it.fileName })
        assertEquals("2", picker.findViewById<TextView>(R.id.select_multi_count).text.toString())
    }

    @Test
    fun anotherAlbumShowsOnlyItsMediaAndTheZoomIconPreviewsAnItem() {
        addMedia()
        val (intent, _) = launched { PickerLauncher.launch(it, 5, 1, 9) }
        val picker = open(intent)
        cells(picker, 3)
        val albums = picker.findViewById<RecyclerView>(R.id.album_recycler_view)
        // The album row is found by its title text once the album list has laid out the Trips row.
        val trips = media.awaitMain("albums", picker, {
            (0 until albums.childCount).map { albums.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.album_item_title)?.text == "Trips" }
        }) { it != null }!!

        // Choosing Trips reloads the grid with that album only and puts its name in the popup's
        // title.
        trips.performClick()

        val shown = cells(picker, 1)
        assertEquals(setOf("trip.jpg"), shown.keys)
        assertEquals("Trips", picker.findViewById<TextView>(R.id.select_popup_txt_single).text.toString())

        // The zoom icon does not pick. It starts SelectDetailActivity for a result, with the
        // tapped item as args-items.
        shown.getValue("trip.jpg").findViewById<View>(R.id.cgallery_zoom_icon).performClick()
        val preview = shadowOf(picker).nextStartedActivityForResult.intent
        assertEquals(SelectDetailActivity::class.java.name, preview.component!!.className)
        assertEquals("trip.jpg", preview.getParcelableExtra<MediaItem>("args-items")!!.fileName)
    }

    @Test
    fun theTabbedPickerShowsTheChosenTypeAndOnePickReturnsAtOnce() {
        addMedia()
        val picker = open(Intent(Intent.ACTION_PICK).setType("*/*").setClass(context, CGallerySelectActivity::class.java))
        cells(picker, 3)
        val tabs = picker.findViewById<TabLayout>(R.id.select_tab_layout)
        assertEquals(listOf("All", "Photos", "Videos"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Tab 2 is Videos. There are no videos, so the grid is empty and the empty layout shows.
        tabs.getTabAt(2)!!.select()
        cells(picker, 0)
        media.awaitMain("no videos", picker, { picker.findViewById<View>(R.id.cgallery_no_photos_layout).visibility }) { it == View.VISIBLE }
        tabs.getTabAt(1)!!.select()
        // Back on Photos, all three images show again.
        val photos = cells(picker, 3)

        // With one item to pick, a tap on the photo picks it and the picker closes.
        photos.getValue("cam2.jpg").findViewById<View>(R.id.iv_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(picker.isFinishing)
        assertEquals(uris.getValue("cam2.jpg"), shadowOf(picker).resultIntent.data)
    }

    @Test
    fun anotherAppsPickOfAnImageGetsTheTappedImage() {
        addMedia()
        val pick = Intent(Intent.ACTION_PICK).setType("image/*")
        val found = context.packageManager.resolveActivity(pick, 0)!!.activityInfo
        assertEquals(CGallerySelectActivity::class.java.name, found.name)
        val picker = open(Intent(pick).setComponent(ComponentName(found.packageName, found.name)))

        // A single tap on the image picks it and ends the picker with RESULT_OK, the uri as data
        // and its MIME type in the list extra.
        cells(picker, 3).getValue("trip.jpg").findViewById<View>(R.id.iv_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(uris.getValue("trip.jpg"), shadowOf(picker).resultIntent.data)
        assertEquals(listOf("image/jpeg"), shadowOf(picker).resultIntent.getStringArrayListExtra("key-select-mime-types"))
    }
}
