/*
 * Checks the file-manager home and detail screens and the cutout cache album under Robolectric.
 * Each test seeds media through the GalleryFixture rule, then opens its screens through open. open
 * records every controller, and reset destroys them all, clears favoriteDataLiveData and deletes
 * the cutout folder. The cutout test writes PNG files into the app's external Pictures subfolder
 * and inserts matching rows straight into the repository database's CacheImageItem table. It then
 * drives the album grid, the cutout detail and its popup menu, and finally reads the media store
 * through storedImages to confirm the saved copy. Popup menus are found by searching the window
 * manager's root views for a ListView.
 */
package com.fenvaro.photos.gallery.home

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.detail.DetailActivity
import app.gallery.album.AlbumFragment
import app.gallery.ui2.AlbumChildFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.FileManagerDetailFragment
import com.fenvaro.photos.gallery.detail.LibFileManagerDetailActivity
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenActivity
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenFragment
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailFragment
import com.fenvaro.photos.gallery.widget.TabItem
import com.fenvaro.photos.lib.gallery.R
import com.google.android.material.tabs.TabLayout
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository2
import org.junit.After
import gallery.holder.MediaViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.SdkApplication
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import testsupport.GalleryFixture
import java.io.File

/**
 * The file-manager variant of the gallery (LibFileManagerHomeActivity: its photos and albums tabs;
 * LibFileManagerDetailActivity) and the cutout cache album (CutoutAlbumChildrenActivity with its
 * detail CutoutDetailActivity). Nothing in the tree starts these screens: each is opened as its
 * caller would open it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class FileManagerAndCutoutTest {
    /**
     * The rule supplies the context, the storage root, the waits and offMain that the helpers
     * below depend on; JUnit reads it through the annotated getter.
     */
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * The shared base time for every seeded item; adding larger offsets makes an item newer, which
     * fixes the newest-first order the assertions expect.
     */
    private val base = 1_698_840_000_000L
    /**
     * A list rather than one field, because the cutout test opens two screens, the album and its
     * detail, and both must be torn down.
     */
    private val controllers = ArrayList<ActivityController<*>>()

    /** The editor's cutout folder (ImageSaver: editorCutout in the app's external Pictures folder). */
    private val cutoutFolder = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "editorCutout")

    @After
    fun reset() {
        // Every screen a test opened is paused, stopped and destroyed, in the order it was opened.
        controllers.forEach { it.pause().stop().destroy() }
        // The detail screens' list; its position stays, since a null one would throw in detail
        // screens that earlier test classes left open in this sandbox (every opener sets it anew).
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        // Removing the folder and its PNGs means the next test's cutout calls start from an empty
        // folder.
        cutoutFolder.deleteRecursively()
    }

    /**
     * The controller is added to the list before setup runs, so reset still sees it even if setup
     * throws.
     */
    private fun <A : android.app.Activity> open(screen: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(screen, intent).also { controllers.add(it) }.setup().get()

    /** The album list's rows as "title count". */
    private fun RecyclerView.albumRows(): List<String> =
        (0 until childCount).map { getChildAt(it) }.mapNotNull { cell ->
            val title = cell.findViewById<TextView>(R.id.album_item_title) ?: return@mapNotNull null
            "${title.text} ${cell.findViewById<TextView>(R.id.album_item_count).text}"
        }

    /**
     * Seeds two photos in two albums, Camera and Trips, for the albums tab and its album list.
     */
    @Test
    fun theFileManagerHomeShowsItsTabsAndAlbumsAndAnAlbumOpensItsMedia() {
        media.addImage("cam1.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        media.startData(2)
        val home = open(LibFileManagerHomeActivity::class.java, Intent(context, LibFileManagerHomeActivity::class.java))
        val tabs = home.findViewById<TabLayout>(R.id.home_tab)
        val pager = home.findViewById<ViewPager2>(R.id.pager)

        // The tabs can arrive after setup returns, so the test polls until both exist before
        // reading their titles.
        media.awaitMain("tabs", home, { tabs.tabCount }) { it == 2 }
        assertEquals(listOf("Photos", "Albums"), (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TabItem).text.toString() })
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        // Only the selected tab's title takes the app colour; here that is tab 1 right after it
        // was selected.
        assertEquals(home.getColor(R.color.app_theme_color), (tabs.getTabAt(1)!!.customView as TabItem).currentTextColor)

        // The albums page is the file manager's album list.
        val pages = home.supportFragmentManager.fragments.filterIsInstance<FileManagerHomeFragment>().single().childFragmentManager.fragments
        // The pager's pages are child fragments of the single FileManagerHomeFragment; single()
        // fails if there is none or more than one.
        val list = pages.filterIsInstance<AlbumFragment>().single().requireView().findViewById<RecyclerView>(R.id.album_recycler_view)
        // albumRows reads only the laid-out children, so the test waits until a Trips row has been
        // bound.
        val rows = media.awaitMain("albums", home, { list.albumRows() }) { rows -> rows.any { it.startsWith("Trips") } }
        // Only the two seeded albums are compared, because other rows may appear; each album holds
        // one photo, so both counts are 1.
        assertEquals(listOf("Camera 1", "Trips 1"), rows.filter { it.startsWith("Camera") || it.startsWith("Trips") })

        // A tap on an album lays its media over the tabs.
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.album_item_title)?.text?.toString() == "Trips" }.performClick()
        // Idling runs the work the click posted, so the fragment can be found by its tag
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        val child = home.supportFragmentManager.findFragmentByTag(AlbumChildFragment::class.java.simpleName) as AlbumChildFragment
        // The album's own list must hold exactly trip.jpg, with nothing from Camera.
        media.awaitMain("album media", home, { child.mediaItems.map { it.fileName } }) { it == listOf("trip.jpg") }
    }

    @Test
    fun theFileManagerDetailShowsTheGivenPhotoAmongAllMedia() {
        val uris = listOf(
            media.addImage("a.jpg", "DCIM/Camera/", base + 3000),
            media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        )
        media.startData(2)
        // Only the item's URI is passed and no key-album-path, which is why every photo is
        // expected.
        val screen = open(LibFileManagerDetailActivity::class.java, Intent(context, LibFileManagerDetailActivity::class.java).setData(uris[1]))
        val fragment = screen.detailFragment

        // The wait holds until both items are listed and a page is bound.
        media.awaitMain("shown", null, { fragment.isAdded && fragment.items.size == 2 && fragment.getCurrentPage() != null }) { it }
        assertTrue(fragment is FileManagerDetailFragment)
        // uris[1] is trip.jpg, the older photo, so it is the second of the two.
        assertEquals("trip.jpg", fragment.getCurrentItem2()!!.fileName)
        // With no album path every photo is there to swipe to.
        assertEquals(listOf("a.jpg", "trip.jpg"), fragment.items.map { it.fileName })
    }

    /**
     * A cutout as the editor keeps it (ImageSaver.saveBitmap: a PNG named cutout_yyyyMMdd_HHmmss in
     * the cutout folder) with its row in the cache album table, whose bucket is the folder's
     * lowercased path's hash (provideAlbumChildListSuspend).
     */
    private fun cutout(name: String, taken: Long) {
        // mkdirs is needed on each call because reset deletes the folder after every test.
        cutoutFolder.mkdirs()
        val file = File(cutoutFolder, name)
        // The bitmap is 40 by 30, which the width and height columns below repeat; PNG is
        // lossless, so the quality of 100 makes no difference to the output.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val row = ContentValues().apply {
            put("datetaken", taken)
            // datetaken is in milliseconds, while date_added and date_modified are in seconds; for
            // base + 1000, 1_698_840_001_000 becomes 1_698_840_001.
            put("date_added", taken / 1000)
            put("date_modified", taken / 1000)
            put("title", file.nameWithoutExtension)
            put("_display_name", name)
            put("mime_type", "image/png")
            put("width", 40)
            put("height", 30)
            // The length is read after use has closed the stream, so it counts every written byte.
            put("_size", file.length())
            put("_data", file.path)
            // This id has to equal the bucket the album computes from key-album-path, and the test
            // passes cutoutFolder.path there, so both hash the same string.
            put("bucket_id", cutoutFolder.path.lowercase().hashCode())
            put("bucket_display_name", cutoutFolder.name)
            put("latitude", 0.0)
            put("longitude", 0.0)
            for (column in listOf("favorite", "private", "recycled", "recycledDate", "clickTimes", "orientation")) put(column, 0)
        }
        // offMain runs the insert away from the main thread; the row goes straight into
        // CacheImageItem, bypassing the repository's own save path.
        media.offMain { GalleryRepository2.instance!!.database.openHelper.writableDatabase.insert("CacheImageItem", SQLiteDatabase.CONFLICT_NONE, row) }
    }

    /**
     * A depth-first search that returns the first ListView it meets, or null when a tree has none;
     * mapNotNull then skips windows without one.
     */
    private fun findListView(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findListView(view.getChildAt(i))?.let { return it }
        }
        return null
    }

    /** The media store's images as "relative path + name". */
    private fun storedImages(): List<String> =
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME), null, null, null
        )!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0).trimEnd('/') + "/" + cursor.getString(1) else null }.toList()
        }

    @Test
    fun theCutoutAlbumListsTheCacheImagesAndOneOpensAndIsSavedToTheGallery() {
        // With zero media-store images, the only pictures are the two cutouts added below.
        media.startData(0)
        cutout("cutout_20231101_120000.png", base + 1000)
        // This second cutout is one second newer, so it sorts first.
        cutout("cutout_20231101_120500.png", base + 2000)
        val intent = Intent(context, CutoutAlbumChildrenActivity::class.java)
            .putExtra("key-album-path", cutoutFolder.path)
            .putExtra("key-file-source-type", 1)
            .putExtra("args-media-type", 2)
        val album = open(CutoutAlbumChildrenActivity::class.java, intent)
        val fragment = album.supportFragmentManager.fragments.filterIsInstance<CutoutAlbumChildrenFragment>().single()
        val grid = album.findViewById<RecyclerView>(R.id.media_item_recycler_view)

        // Newest first; with no album title the toolbar takes the folder's name.
        val names = media.awaitMain("cache images", album, { fragment.adapter.getCurrentList().filterIsInstance<MediaItem>().map { it.fileName } }) { it.size == 2 }
        // Newest first: the 120500 file, taken at base + 2000, comes ahead of the 120000 file at
        // base + 1000.
        assertEquals(listOf("cutout_20231101_120500.png", "cutout_20231101_120000.png"), names)
        assertEquals("editorCutout", album.findViewById<Toolbar>(R.id.children_toolbar).title)

        // A tap on the older one opens it in the cutout detail.
        media.awaitMain("cells", album, { grid.childCount }) { it == 2 }
        // a cell takes taps once its picture's load has ended
        media.awaitMain("picture loaded", album, { (grid.getChildViewHolder(grid.getChildAt(1)) as MediaViewHolder).imageLoaded }) { it }
        // Child 1 is the older cutout, because the grid lists newest first.
        grid.getChildAt(1).findViewById<View>(R.id.iv_image).performClick()
        // The click only records the intent; the test then starts the detail itself with that same
        // intent, so its extras pass through unchanged.
        val opened = shadowOf(album).nextStartedActivity!!
        assertEquals(CutoutDetailActivity::class.java.name, opened.component!!.className)
        // The cast gives access to detailFragment, which the cutout screen shares with the other
        // detail screens.
        val detail = open(CutoutDetailActivity::class.java, opened) as DetailActivity
        val page = detail.detailFragment
        media.awaitMain("shown", null, { page.isAdded && page.items.size == 2 && page.getCurrentPage() != null }) { it }
        assertTrue(page is CutoutDetailFragment)
        assertEquals("cutout_20231101_120000.png", page.getCurrentItem2()!!.fileName)
        // The title is polled until it names the shown file rather than read just once.
        media.awaitMain("title", null, { page.requireView().findViewById<TextView>(R.id.tv_title).text.toString() }) { it == "cutout_20231101_120000.png" }

        // "More", then "Save to gallery": the cutout is copied into DCIM/Gallery.
        page.requireView().findViewById<View>(R.id.bottom_control_more).performClick()
        // Idling lets the popup menu attach its window before the test searches for it.
        shadowOf(Looper.getMainLooper()).idle()
        // last() picks the most recently added window that holds a ListView, which is the popup
        // just opened.
        val menu = Shadow.extract<ShadowWindowManagerImpl>(detail.windowManager).views.mapNotNull { findListView(it) }.last()
        // first throws if no menu entry reads "Save to gallery".
        val save = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "Save to gallery" }
        menu.performItemClick(menu, save, save.toLong())
        // The store must list exactly this one image, since startData(0) added none; anything more
        // or less keeps the wait going.
        media.await("saved", { storedImages() }) { it == listOf("DCIM/Gallery/cutout_20231101_120000.png") }
        // A non-zero length shows that the bytes were copied, not just that a store row was added.
        assertTrue(File(media.storage, "DCIM/Gallery/cutout_20231101_120000.png").length() > 0)
    }
}
