/*
 * Drives the gallery that the home's gallery menu item starts, over image rows seeded by
 * GalleryFixture. It checks the PHOTOS grid and its count line, select mode and trash, the ALBUMS
 * order, and the picker's album list. Each test adds images, calls startData with how many there
 * are, opens the screen through HomeTest's helpers, and then polls with awaitMain until the
 * expected cells or rows appear. idle() drains the main looper after each click, so posted work
 * finishes before the next assertion. tearDown passes cleanup to EditorTestHost.
 */
package com.fenvaro.camera

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fragment.PreviewFragment
import app.gallery.adapter.BaseGalleryAdapter
import com.fenvaro.camera.app.CApplication
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import com.fenvaro.photos.lib.gallery.R
import com.google.android.material.tabs.TabLayout
import gallery.holder.MediaViewHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.GalleryFixture
import testsupport.ShopFixture
import java.io.File

/** The gallery as the home's menu and tiles open it: the PHOTOS timeline and its select mode, the ALBUMS order, the picker's album list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = CApplication::class)
class HomeGalleryTest {
    /**
     * These are JUnit rules, so each fixture's setup and teardown run around every test.
     */
    @get:Rule
    val media = GalleryFixture()
    @get:Rule
    val shop = ShopFixture()
    private val context = media.context
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * An epoch-millisecond time used as the shared date of the seeded images; subtracting day
     * moves a photo back exactly one day.
     */
    private val nov1 = 1_698_840_000_000L

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /**
     * Runs every task queued on the paused main looper, so work posted by click handlers completes
     * before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The gallery home that the home's gallery item opens. */
    private fun gallery(): LibCameraHomeActivity {
        // Robolectric only records the intents an activity starts. So the gallery activity is
        // started by hand from the intent the home recorded after its menu item was selected.
        val home = HomeTest.openHome(context)
        home.onOptionsItemSelected(home.binding.mainLayout.toolbar.menu.findItem(camera.selfie.editor.R.id.action_gallery))
        idle()
        return EditorTestHost.start(LibCameraHomeActivity::class.java, shadowOf(home).nextStartedActivity)
    }

    /**
     * Takes the single PreviewFragment inside the activity's single top-level fragment; single()
     * throws if there are more or fewer.
     */
    private fun LibCameraHomeActivity.photos() =
        supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<PreviewFragment>().single()

    /** The PHOTOS grid's photo cells by file name once [count] show with their images, and the count line. */
    private fun cells(screen: LibCameraHomeActivity, count: Int): Pair<Map<String, View>, String> {
        val list = screen.photos().requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)
        // Only cells whose holder is a MediaViewHolder with its image loaded are counted, so other
        // rows and cells still loading are skipped. Each counted cell maps its adapter item's file
        // name to its image view.
        fun shown() = (0 until list.childCount).map { list.getChildAt(it) }.mapNotNull { cell ->
            val holder = list.getChildViewHolder(cell) as? MediaViewHolder ?: return@mapNotNull null
            if (!holder.imageLoaded) return@mapNotNull null
            ((list.adapter as BaseGalleryAdapter).getItem(holder.adapterPosition) as MediaItem).fileName!! to holder.imageView
        }.toMap()
        // Polls until exactly count loaded photo cells are shown; the label names what was
        // awaited.
        val cells = media.awaitMain("$count photos", screen, { shown() }) { it.size == count }
        // The count line is the first child that holds a tv_media_count view; firstNotNullOf
        // throws if no laid-out child has one.
        val counts = (0 until list.childCount).firstNotNullOf { list.getChildAt(it).findViewById<TextView>(R.id.tv_media_count) }
        return cells to counts.text.toString()
    }

    /** A long press on [cell], then the finger lifts off the grid. */
    private fun PreviewFragment.longPress(cell: View) {
        cell.performLongClick()
        // The ACTION_UP is sent to the RecyclerView rather than to the cell, so the grid sees the
        // end of the touch that the long click began.
        requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /**
     * Sorted, so assertions do not depend on the order in which items were selected.
     */
    private fun PreviewFragment.selected() = selectedItems.map { it.fileName!! }.sorted()

    @Test
    fun photosShowsEveryPhotoOfADayAndTrashTakesTheOneSelected() {
        media.addImage("a.jpg", "DCIM/Camera/", nov1)
        media.addImage("b.jpg", "DCIM/Camera/", nov1)
        // c.jpg is one day older than a.jpg and b.jpg, yet the count line must still total all
        // three photos.
        media.addImage("c.jpg", "DCIM/Camera/", nov1 - day)
        media.startData(3)
        val screen = gallery()
        val (cells, counts) = cells(screen, 3)
        assertEquals("3 photos, 0 videos", counts)

        // A long press on b.jpg enters select mode with only b.jpg selected.
        cells.getValue("b.jpg").performLongClick()
        idle()
        assertEquals(listOf("b.jpg"), screen.photos().selected())
        // Delete asks the system for consent through an IntentSender request. The test waits for
        // that request and answers it with RESULT_OK, as the user's consent would.
        screen.photos().requireView().findViewById<View>(R.id.select_delete_layout).performClick()
        idle()
        val request = media.awaitMain("request", screen, { shadowOf(screen).lastIntentSenderRequest }) { it != null }!!
        screen.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
        idle()

        // The query includes trashed rows, so b.jpg must remain as a row flagged is_trashed = 1
        // while the other two stay at 0.
        val rows = context.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_data", "is_trashed"), Bundle().apply {
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        }, null)!!.use { c -> generateSequence { if (c.moveToNext()) File(c.getString(0)).name to c.getInt(1) else null }.toList() }
        assertEquals(listOf("a.jpg" to 0, "b.jpg" to 1, "c.jpg" to 0), rows.sortedBy { it.first })
        // After the trash the grid reloads with just the two remaining photos.
        assertEquals(setOf("a.jpg", "c.jpg"), cells(screen, 2).first.keys)
    }

    @Test
    fun inSelectModeATapTogglesAPhotoAndALongPressSelectsIt() {
        // Each photo is 1000 ms older than the one before, so p1 is the newest.
        for (i in 1..4) media.addImage("p$i.jpg", "DCIM/Camera/", nov1 - i * 1000)
        media.startData(4)
        val screen = gallery()
        val cells = cells(screen, 4).first
        val photos = screen.photos()

        // The long press on p1 enters select mode. A tap on p2 then adds it, a long press on p3
        // adds to the selection rather than replacing it, and a second tap on p2 removes it.
        photos.longPress(cells.getValue("p1.jpg"))
        cells.getValue("p2.jpg").performClick()
        idle()
        assertEquals(listOf("p1.jpg", "p2.jpg"), photos.selected())
        photos.longPress(cells.getValue("p3.jpg"))
        assertEquals(listOf("p1.jpg", "p2.jpg", "p3.jpg"), photos.selected())
        cells.getValue("p2.jpg").performClick()
        idle()
        assertEquals(listOf("p1.jpg", "p3.jpg"), photos.selected())
    }

    @Test
    fun albumsAreOrderedByDateNewestFirst() {
        media.addImage("june.jpg", "Pictures/June/", 1_688_126_400_000L)
        // July's time is 86,400,000 ms (one day) after June's, and May's is 40 days before June's,
        // so newest-first gives July, June, May.
        media.addImage("july.jpg", "Pictures/July/", 1_688_212_800_000L)
        media.addImage("may.jpg", "Pictures/May/", 1_688_126_400_000L - 40 * day)
        media.startData(3)
        val screen = gallery()
        // Tab index 1 is the ALBUMS tab.
        screen.findViewById<TabLayout>(R.id.home_tab).getTabAt(1)!!.select()
        val albums = screen.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<AlbumFragment>().single()
        val list = albums.requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
        // Only the three seeded album titles are kept, so any other album rows cannot change the
        // order that is checked.
        fun rows() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.album_item_title)?.text?.toString() }
            .filter { it in setOf("May", "June", "July") }
        assertEquals(listOf("July", "June", "May"), media.awaitMain("albums", screen, { rows() }) { it.size == 3 })
    }

    @Test
    fun thePickersAllMediaAlbumIsTitledAll() {
        media.addImage("one.jpg", "Pictures/Trips/", nov1)
        media.startData(1)
        val home = HomeTest.openHome(context)
        // The editor tile starts the picker for a result; that recorded intent is then used to
        // start a real picker activity.
        HomeTest.tapAsUser(home.binding.mainLayout.editorContainer)
        val picker = EditorTestHost.start(CGallerySelectActivity::class.java, shadowOf(home).nextStartedActivityForResult.intent)
        val albums = picker.findViewById<RecyclerView>(com.fenvaro.photos.gallery.simple.R.id.album_recycler_view)
        val titles = media.awaitMain("albums", picker, {
            (0 until albums.childCount).mapNotNull { albums.getChildAt(it).findViewById<TextView>(com.fenvaro.photos.gallery.simple.R.id.album_item_title)?.text?.toString() }
        }) { it.size == 2 }
        assertEquals(listOf("All", "Trips"), titles)
    }
}
