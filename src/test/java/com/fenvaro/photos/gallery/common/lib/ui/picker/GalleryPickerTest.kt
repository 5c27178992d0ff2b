/*
 * Exercises GalleryPickerActivity under Robolectric with native graphics. Tests seed images
 * through the GalleryFixture rule, then build the picker from an Intent whose extras choose the
 * mode: handing back a picked album when "key-select-album" is true, or picking media to copy into
 * a named album. Album cells are found by title in the album_list RecyclerView and clicked.
 * Loading, copying and finishing complete asynchronously, so awaitMain and await poll until the UI
 * or the repository reaches the expected state. The theme test reads ThemeManager's stored
 * preference and compares window background colours.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.gallery.adapter.BaseGalleryAdapter
import app.security.SecurePreferences
import app.util.ThemeManager
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.holder.MediaViewHolder
import gallery.repository.GalleryRepository2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.GalleryFixture

/**
 * The album picker (GalleryPickerActivity): its theme follows ThemeManager, it lists the albums of
 * the media store, opens an album's media for the ALBUMS tab's "new album" and copies the checked
 * media into it, and hands a picked album back to the screens that move or copy into it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryPickerTest {
    /**
     * Supplies the context and the media helpers (addImage, startData, await, awaitMain) used by
     * the tests.
     */
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context

    /** The album cells the picker shows, by title. */
    private fun RecyclerView.albumCells(): Map<String, View> =
        (0 until childCount).map { getChildAt(it) }.mapNotNull { cell ->
            val title = cell.findViewById<TextView>(R.id.album_item_title) ?: return@mapNotNull null
            // Cells without an album_item_title view are dropped, and a repeated title keeps only
            // its last cell. Only laid-out children are seen, so an album outside the visible area
            // is absent from the map.
            title.text.toString() to cell
        }.toMap()

    /**
     * Throws ClassCastException if the window background is any drawable other than a
     * ColorDrawable.
     */
    private fun windowColor(activity: Activity): Int = (activity.window.decorView.background as ColorDrawable).color

    @Test
    fun pickerTakesTheDarkOrLightThemeThatThemeManagerKeeps() {
        val prefs = SecurePreferences.getInstance(context).defaultPrefs
        // commit() writes synchronously, so the value is stored before setup() builds the
        // activity; the activity built after storing 1 is the one checked against the dark colour.
        prefs.edit().putInt("key_theme", 1).commit()
        val dark = Robolectric.buildActivity(GalleryPickerActivity::class.java).setup().get()

        // Clears ThemeManager's kept instance so the second activity reads the preference again
        // instead of reusing the first one's theme.
        ThemeManager.instance = null
        prefs.edit().putInt("key_theme", 0).commit()
        val light = Robolectric.buildActivity(GalleryPickerActivity::class.java).setup().get()

        assertEquals(context.getColor(R.color.gallery_picker_background_dark), windowColor(dark))
        assertEquals(context.getColor(R.color.gallery_picker_background_light), windowColor(light))
        // The system bars take the theme's colour too (applySystemBarStyle reads systemBarBg).
        assertNotEquals(dark.window.statusBarColor, light.window.statusBarColor)
    }

    @Test
    fun newAlbumOpensThePickerWhichListsTheAlbumsAndShowsTheTappedAlbumsMedia() {
        val base = 1_698_840_000_000L
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("cam2.jpg", "DCIM/Camera/", base + 2000)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        // The count passed matches the three images added above.
        media.startData(3)

        // The ALBUMS tab's "new album" entry asks for the name, then starts the picker for it.
        val host = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup() so the fragment's views inflate with the album style.
        host.get().setTheme(com.fenvaro.photos.lib.gallery.R.style.CGallery_Lib_Album_Light)
        // commitNow() attaches the fragment synchronously before the search for its entry starts.
        host.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, AlbumFragment()).commitNow()
        // Polls on the main thread until the create-album entry exists; the !! relies on the
        // predicate having passed a non-null view.
        media.awaitMain("new album entry", host.get(), { host.get().findViewById<View>(R.id.cgallery_action_create_album) }) { it != null }!!.performClick()
        // The latest dialog here is the name input opened by the click.
        val nameDialog = ShadowDialog.getLatestDialog()
        nameDialog.findViewById<EditText>(R.id.dialog_input_edit).setText("Holiday")
        nameDialog.findViewById<View>(R.id.dialog_input_confirm).performClick()
        // The started intent is reused unchanged to build the picker, so its extras carry the
        // typed name.
        val started = shadowOf(host.get()).nextStartedActivity
        assertEquals(GalleryPickerActivity::class.java.name, started.component!!.className)

        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, started).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.album_list)
        // Waits until both albums have cells, since they load asynchronously.
        val albums = media.awaitMain("albums", picker, { list.albumCells() }) { "Trips" in it && "Camera" in it }
        // The typed name showing in the tips proves it travelled through the intent.
        assertEquals("Choose the photos and videos to put in Holiday", picker.findViewById<TextView>(R.id.cgallery_multi_picker_tips).text.toString())

        albums.getValue("Camera").performClick()
        // The tapped album adds this fragment under its class's simple name; !! fails the test if
        // it was not added.
        val pickerFragment = picker.supportFragmentManager.findFragmentByTag(AlbumPickerFragment::class.java.simpleName)!!
        val shown = media.awaitMain("album media", picker, {
            // singleOrNull() yields null while there are zero or several grid fragments, so
            // polling continues until exactly one exists.
            val grid = pickerFragment.childFragmentManager.fragments.filterIsInstance<AlbumPickerFragment2>().singleOrNull()
            grid?.adapter?.getCurrentList()?.filterIsInstance<MediaItem>()?.mapNotNull { it.fileName }?.sorted()
        }) { it == listOf("cam1.jpg", "cam2.jpg") }
        // trip.jpg is absent, so only the tapped album's media are listed.
        assertEquals(listOf("cam1.jpg", "cam2.jpg"), shown)
        assertEquals("Camera", picker.findViewById<TextView>(R.id.cgallery_multi_picker_title).text.toString())
    }

    @Test
    fun pickingAnAlbumReturnsItToTheScreenThatMovesOrCopies() {
        val base = 1_698_840_000_000L
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        media.startData(2)

        // As GallerySelectFragment.launchAlbumPicker and the detail screen's pickAlbum ask.
        val intent = Intent(context, GalleryPickerActivity::class.java)
            .putExtra("key-select-album", true)
            .putExtra("supportMoviesDir", false)
        // Album-selection mode: the picker is expected to return an album rather than pick media.
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.album_list)
        val albums = media.awaitMain("albums", picker, { list.albumCells() }) { "Trips" in it }
        // In this mode the picker's title view is visible.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.cgallery_album_picker_title).visibility)

        // One tap finishes the picker with its result; no confirm step runs before the checks
        // below.
        albums.getValue("Trips").performClick()

        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The callers' onActivityResult reads the album under this key.
        val picked = shadowOf(picker).resultIntent.getParcelableExtra("key-result-pick-album", AlbumItem::class.java)!!
        assertEquals("Trips", picked.albumName)
        // endsWith because only the tail of the absolute album path is known to the test.
        assertTrue(picked.path!!.endsWith("Pictures/Trips"))
    }

    @Test
    fun copyingTheCheckedMediaMakesTheNewAlbum() {
        val base = 1_698_840_000_000L
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("cam2.jpg", "DCIM/Camera/", base + 2000)
        media.addImage("cam3.jpg", "DCIM/Camera/", base + 1000)
        media.startData(3)
        // Picker mode with "Holiday" as the target album; the media type value is passed as given.
        val intent = Intent(context, GalleryPickerActivity::class.java)
            .putExtra("key-album-name", "Holiday")
            .putExtra("key-select-album", false)
            .putExtra("args-media-type", 1)
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.album_list)
        // Waits for the Camera cell, then taps it in the same chain.
        media.awaitMain("albums", picker, { list.albumCells() }) { "Camera" in it }.getValue("Camera").performClick()
        val pickerFragment = picker.supportFragmentManager.findFragmentByTag(AlbumPickerFragment::class.java.simpleName)!!
        // Waits until the grid has laid out at least three children, so all three images can be
        // found among the visible cells.
        val grid = media.awaitMain("grid", picker, {
            pickerFragment.childFragmentManager.fragments.filterIsInstance<AlbumPickerFragment2>().singleOrNull()
                ?.recyclerView?.takeIf { it.childCount >= 3 }
        }) { it != null }!!

        // Check cam1 and cam3 in the grid; the OK button opens the copy/move choice.
        val ok = picker.findViewById<View>(R.id.cgallery_multi_picker_ok)
        // OK stays disabled while nothing is checked.
        assertFalse(ok.isEnabled)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .filter { (grid.getChildViewHolder(it) as? MediaViewHolder)?.let { h -> (grid.adapter as BaseGalleryAdapter).getItem(h.adapterPosition) as? MediaItem }?.fileName in setOf("cam1.jpg", "cam3.jpg") }
            .forEach { it.findViewById<View>(R.id.cb_select).performClick() }
        // Runs the posted selection updates so OK's enabled state reflects the two checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ok.isEnabled)
        ok.performClick()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicks entry 0, the one this test relies on to copy; when row 0 is not laid out the list
        // view itself is passed, since performItemClick only needs some view.
        choice.listView.performItemClick(choice.listView.getChildAt(0) ?: choice.listView, 0, 0)

        // The copy runs on the media store; when it is done the picker closes.
        val repository = GalleryRepository2.instance!!
        // Copies are recognised by "/Holiday/" in path2; polling stops once two are listed.
        val copied = media.await("copies", { repository.dataSource.imageList.filter { it.path2?.contains("/Holiday/") == true }.mapNotNull { it.fileName }.sorted() }) { it.size == 2 }
        assertEquals(listOf("cam1.jpg", "cam3.jpg"), copied)
        // The picker finishes only after the copy, so isFinishing is polled rather than read once.
        media.awaitMain("finish", picker, { picker.isFinishing }) { it }
    }
}
