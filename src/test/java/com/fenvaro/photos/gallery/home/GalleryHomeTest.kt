/*
 * Drives the gallery home and the albums-only screen under Robolectric, using photos from the
 * GalleryFixture rule. Each test adds photos, calls startData with the count it expects, builds
 * the activity, and polls with awaitMain until tabs, album rows or grid cells appear. Titles,
 * colours and counts are then read through small extension helpers on TabLayout and RecyclerView.
 * One test follows a photo tap into the media detail screen and sets the slideshow interval
 * through its dialog. Another writes key_theme into the secure preferences and clears
 * ThemeManager.instance between two launches, so each launch applies its own theme.
 */
package com.fenvaro.photos.gallery.home

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.security.SecurePreferences
import app.fragment.PreviewFragment
import app.util.ThemeManager
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.album.LibCameraAlbumActivity
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.detail.MediaDetailFragment
import com.fenvaro.photos.gallery.widget.TabItem
import com.fenvaro.photos.lib.gallery.R
import com.google.android.material.tabs.TabLayout
import gallery.slideshow.SlideshowConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.GalleryFixture
import testsupport.SdkApplication

/**
 * The gallery home (LibCameraHomeActivity: PHOTOS and ALBUMS tabs over a pager) and the
 * albums-only screen (LibCameraAlbumActivity) on the media-store stand-in, storage granted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class GalleryHomeTest {
    /**
     * The rule provides the context, the photo seeding and the waits used by every test.
     */
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context

    /** The album list's rows as "title count". */
    private fun RecyclerView.albumRows(): List<String> =
        (0 until childCount).map { getChildAt(it) }.mapNotNull { cell ->
            val title = cell.findViewById<TextView>(R.id.album_item_title) ?: return@mapNotNull null
            "${title.text} ${cell.findViewById<TextView>(R.id.album_item_count).text}"
        }

    /**
     * Each title comes from the tab's TabItem custom view; the !! and the cast fail for a tab that
     * has none.
     */
    private fun TabLayout.titles(): List<String> =
        (0 until tabCount).map { (getTabAt(it)!!.customView as TabItem).text.toString() }

    /**
     * Returns the colour the custom view is drawing its text in right now, which changes when the
     * selection changes.
     */
    private fun TabLayout.titleColor(position: Int): Int = (getTabAt(position)!!.customView as TabItem).currentTextColor

    @Test
    fun homeShowsThePhotosAndAlbumsTabsAndTheTabsSwitchThePages() {
        media.addImage("cam1.jpg", "DCIM/Camera/", 1_698_840_003_000L)
        media.addImage("trip.jpg", "Pictures/Trips/", 1_698_840_001_000L)
        // The two photos lie in different folders, so the albums page can show Trips and Camera.
        media.startData(2)
        val home = Robolectric.buildActivity(LibCameraHomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.home_tab)
        val pager = home.findViewById<ViewPager2>(R.id.pager)

        media.awaitMain("tabs", home, { tabs.tabCount }) { it == 2 }
        assertEquals(listOf("Photos", "Albums"), tabs.titles())
        // search shows its word; back is the one control without
        val toolbar = home.findViewById<View>(R.id.home_toolbar)
        assertEquals("Search", toolbar.findViewById<TextView>(R.id.action_search).text.toString())
        // The helper's result is compared by class name, and exactly one AppCompatImageButton must
        // be left.
        assertEquals(listOf("AppCompatImageButton"), com.fenvaro.lib.photos.editor.EditorTestHost.wordless(toolbar))
        assertEquals(0, pager.currentItem)

        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        // The selected tab's title takes the app colour, the other one the theme's title colour.
        assertEquals(home.getColor(R.color.app_theme_color), tabs.titleColor(1))
        // Tab 1 is selected and tab 0 is not, so their colours must differ.
        assertNotEquals(tabs.titleColor(1), tabs.titleColor(0))
        // The ALBUMS page lists the media store's albums.
        val albums = home.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<AlbumFragment>().single()
        val list = albums.requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
        media.awaitMain("albums", home, { list.albumRows() }) { rows -> rows.any { it.startsWith("Trips") } }

        // Selecting tab 0 again moves the pager back and hands the app colour to its title.
        tabs.getTabAt(0)!!.select()
        assertEquals(0, pager.currentItem)
        assertEquals(home.getColor(R.color.app_theme_color), tabs.titleColor(0))
    }

    @Test
    fun aPhotoOpensInTheMediaDetailScreenWhoseSlideshowTakesTheChosenSettings() {
        media.addImage("cam1.jpg", "DCIM/Camera/", 1_698_840_003_000L)
        media.addImage("cam2.jpg", "DCIM/Camera/", 1_698_840_002_000L)
        media.startData(2)
        val home = Robolectric.buildActivity(LibCameraHomeActivity::class.java).setup().get()
        val photos = home.supportFragmentManager.fragments.single().childFragmentManager.fragments.filterIsInstance<PreviewFragment>().single()
        // The wait returns the grid once it has more than two children, and the !! relies on that.
        val list = media.awaitMain("photos", home, { photos.view?.findViewById<RecyclerView>(R.id.media_item_recycler_view) }) { it != null && it.childCount > 2 }!!

        // Each cell is clicked in turn until one records a started activity; cells without
        // iv_image are skipped by the safe call, and firstNotNullOfOrNull stops at the first
        // intent.
        val opened = (0 until list.childCount).firstNotNullOfOrNull { i ->
            list.getChildAt(i).findViewById<View>(R.id.iv_image)?.performClick()
            shadowOf(home).nextStartedActivity
        }!!
        assertEquals(LibMediaDetailActivity::class.java.name, opened.component!!.className)
        // The test starts the detail itself from the recorded intent and then idles so its
        // fragment is attached.
        val detail = Robolectric.buildActivity(LibMediaDetailActivity::class.java, opened).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = detail.supportFragmentManager.fragments.filterIsInstance<MediaDetailFragment>().single()

        // startSlideshow opens the settings dialog, which the next line takes as the latest dialog
        // shown.
        fragment.startSlideshow()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<RadioButton>(R.id.slideshow_interval_5)!!.performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Once confirmed, the chosen 5-second interval is stored in SlideshowConfig.
        assertEquals(5, SlideshowConfig.get(context).intervalSeconds)
        // With the slideshow running, swiping between items is locked.
        assertTrue(fragment.isSwipeLocked())
    }

    @Test
    fun homeTakesTheDarkOrLightThemeThatKeyThemeHolds() {
        val prefs = SecurePreferences.getInstance(context).defaultPrefs
        // commit writes synchronously, so the activity built next reads the new value.
        prefs.edit().putInt("key_theme", 1).commit()
        val dark = Robolectric.buildActivity(LibCameraHomeActivity::class.java).setup().get()

        // Clearing the instance before the preference changes lets the second launch build a new
        // ThemeManager from key_theme 0.
        ThemeManager.instance = null
        prefs.edit().putInt("key_theme", 0).commit()
        val light = Robolectric.buildActivity(LibCameraHomeActivity::class.java).setup().get()

        // The cast expects the window background to be a plain colour and fails for any other
        // drawable.
        fun windowColor(activity: Activity) = (activity.window.decorView.background as ColorDrawable).color
        assertEquals(context.getColor(R.color.gallery_home_background_dark), windowColor(dark))
        assertEquals(context.getColor(R.color.gallery_home_background_light), windowColor(light))
        // The tab titles take the theme's title colour.
        val darkTabs = media.awaitMain("dark tabs", dark, { dark.findViewById<TabLayout>(R.id.home_tab) }) { it.tabCount == 2 }
        val lightTabs = media.awaitMain("light tabs", light, { light.findViewById<TabLayout>(R.id.home_tab) }) { it.tabCount == 2 }
        // The same selected tab gets a different title colour in each theme.
        assertNotEquals(darkTabs.titleColor(1), lightTabs.titleColor(1))
    }

    @Test
    fun albumsScreenListsTheAlbumsWithTheirCounts() {
        val base = 1_698_840_000_000L
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("cam2.jpg", "DCIM/Camera/", base + 2000)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        media.startData(3)
        val screen = Robolectric.buildActivity(LibCameraAlbumActivity::class.java).setup().get()

        val list = screen.findViewById<RecyclerView>(R.id.album_recycler_view)
        val rows = media.awaitMain("albums", screen, { list.albumRows() }) { rows -> rows.any { it.startsWith("Trips") } }
        // Camera holds two photos and Trips one; the other rows are filtered out.
        assertEquals(listOf("Camera 2", "Trips 1"), rows.filter { it.startsWith("Camera") || it.startsWith("Trips") })
    }
}
