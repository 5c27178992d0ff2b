/*
 * Drives the gallery detail screen under Robolectric with native graphics. Each test seeds three
 * images through the GalleryFixture rule and waits until GalleryRepository2 has loaded them. It
 * then opens GalleryDetailActivity the way the grid does: the sorted list and the tapped position
 * go into GalleryLiveDataHolder before the activity is built. The tests act on the detail
 * fragment's views and check the result in the pager, the drag panel, the DAO, the repository's
 * list or the details dialog. GalleryLiveDataHolder is shared across the process, so the @After
 * step tears the activity down and clears both holders after every test.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog2.MediaDetailDialog
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.photos.gallery.data.bean.MediaItem
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import testsupport.GalleryFixture

/**
 * The gallery's own detail screen, started as the photos grid starts it
 * (GallerySelectFragment.onItemClicked with BaseMediaFragment's holders): the grid's list and the
 * tapped position in favoriteDataLiveData and countLiveData, the tapped item and the grid's name in
 * the extras. The media come from the media-store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryDetailTest {
    /**
     * The fixture rule supplies the context and the addImage and await helpers that seed and poll
     * the data.
     */
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Stays null until open() builds an activity, so reset() has nothing to tear down for a test
     * that fails before opening the screen.
     */
    private var controller: ActivityController<GalleryDetailActivity>? = null

    @After
    fun reset() {
        // Moves the opened activity through the rest of its lifecycle; the ?. chain skips all of
        // it when no activity was built.
        controller?.pause()?.stop()?.destroy()
        // The holders are global LiveData, so a list or position left here would be handed to the
        // next test's screen.
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        GalleryLiveDataHolder.countLiveData.value = null
    }

    // The screen retries finding a page that is not made yet every 100 ms
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }

    /** Three pictures in the gallery's data, newest first, as the photos grid lists them. */
    private fun startData(): List<MediaItem> {
        // Only the order of these offsets matters: a.jpg is newest and c.jpg oldest, so the
        // newest-first list is a, b, c.
        val base = 1_698_840_000_000L
        media.addImage("a.jpg", "DCIM/Camera/", base + 3000)
        media.addImage("b.jpg", "DCIM/Camera/", base + 2000)
        media.addImage("c.jpg", "DCIM/Camera/", base + 1000)
        // Starts the repository load; the singleton is only polled for after this call.
        GalleryInitializer.getInstance().init(context)
        // Polls until the repository singleton exists; the !! relies on the predicate having
        // passed a non-null value.
        val repository = media.await("repository", { GalleryRepository2.instance }) { it != null }!!
        // Waits for loading to have ended with all three images listed, since a size check alone
        // could pass part-way through a load.
        media.await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        // Also waits until every width reads 40, so the sizes the info dialog shows later are
        // filled in before any screen opens.
        media.await("sizes", { repository.dataSource.imageList.map { it.width } }) { widths -> widths.all { it == 40 } }
        // Sorted with the grid's own comparator, so indexes 0, 1 and 2 are a.jpg, b.jpg and c.jpg,
        // matching the positions the tests pass to open().
        return repository.dataSource.imageList.sortedWith(MediaItem.COMPARATOR)
    }

    private fun open(items: List<MediaItem>, position: Int): BaseDetail {
        // The list and position are set before setup() so they are already in place while the
        // screen is being created.
        GalleryLiveDataHolder.favoriteDataLiveData.value = items
        GalleryLiveDataHolder.countLiveData.value = position
        // The extras carry the tapped item itself and the source grid's name, alongside the list
        // and position put in the holders.
        val intent = Intent(context, GalleryDetailActivity::class.java)
            .putExtra("args-items", items[position])
            .putExtra("args-from-fragment", "PhotosFragment")
        controller = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup()
        // Gives the screen's 100 ms page retries time to find the current page before the tests
        // read it.
        idle()
        val activity = controller!!.get()
        // The cast throws ClassCastException if the activity holds a different detail fragment
        // type.
        return BaseDetail(activity, activity.detailFragment as GalleryDetailFragment)
    }

    /**
     * view() searches only inside the fragment's root view, so views elsewhere in the window are
     * reached through activity.
     */
    class BaseDetail(val activity: GalleryDetailActivity, val fragment: GalleryDetailFragment) {
        fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)
    }

    @Test
    fun detailShowsTheTappedItem() {
        val items = startData()
        // Position 1 of a, b, c, so every check below expects b.jpg.
        val detail = open(items, 1)

        assertEquals(1, detail.fragment.viewPager.currentItem)
        assertEquals("b.jpg", detail.fragment.getCurrentItem2()!!.fileName)
        assertEquals("b.jpg", detail.fragment.getCurrentPage()!!.mediaItem.fileName)
        // The drag panel names the item and its file
        assertEquals("b.jpg", detail.view<TextView>(R.id.detail_drag_item_name).text.toString())
        // endsWith is used because the absolute storage root in front of DCIM is not fixed by the
        // test.
        assertTrue(detail.view<TextView>(R.id.detail_drag_item_path).text.endsWith("DCIM/Camera/b.jpg"))
    }

    @Test
    fun favoriteTogglesTheItemsFavoriteInTheDatabase() {
        val items = startData()
        val detail = open(items, 0)
        // The id is read before any click and used to query the DAO directly.
        val id = items[0].mediaId
        val dao = GalleryRepository2.instance!!.dao
        // the bar's controls show their words; the top's tappable views without one are the pages'
        // pictures, back and the landscape-only flip
        val bar = detail.view<View>(R.id.gallery_detail_bottom_bar)
        assertTrue(bar.isShown)
        assertEquals(emptyList<String>(), EditorTestHost.wordless(bar))
        val pictures = setOf("iv_image", "AppCompatImageButton", "cgallery_detail_action_scree_flip")
        // Across the whole window, only the three view names in pictures may be reported by
        // wordless.
        assertEquals(emptyList<String>(), EditorTestHost.wordless(detail.activity.window.decorView).filter { it !in pictures })
        val icon = detail.view<View>(R.id.bottom_control_favorite_icon)
        // Renders the icon into an off-screen bitmap and samples the middle column of its second
        // row; comparing this pixel before and after the click checks the drawing changed, not
        // just the selected flag.
        fun ring() = Bitmap.createBitmap(icon.width, icon.height, Bitmap.Config.ARGB_8888).also { icon.draw(Canvas(it)) }.getPixel(icon.width / 2, 1)
        val notFavorite = ring()

        detail.view<View>(R.id.bottom_control_favorite).performClick()
        // The DAO write finishes asynchronously, so the stored flag is polled until it becomes
        // true.
        assertTrue(media.await("favorite", { dao.getImage(id)!!.isFavorite }) { it })
        assertTrue(detail.view<View>(R.id.bottom_control_favorite_icon).isSelected)
        assertNotEquals(notFavorite, ring())

        // The grid hands the open screen its refreshed list, as ListChangeListener does
        val repository = GalleryRepository2.instance!!
        // Waits until the repository's cached item also shows the favourite, so the list pushed
        // into the holder next carries the new flag.
        media.await("cached", { repository.dataSource.imageList.first { it.mediaId == id }.isFavorite }) { it }
        GalleryLiveDataHolder.favoriteDataLiveData.value = repository.dataSource.imageList.sortedWith(MediaItem.COMPARATOR)
        idle()
        detail.view<View>(R.id.bottom_control_favorite).performClick()
        // await returns the value that met the predicate, here false, which assertFalse then
        // checks.
        assertFalse(media.await("not favorite", { dao.getImage(id)!!.isFavorite }) { !it })
        assertFalse(detail.view<View>(R.id.bottom_control_favorite_icon).isSelected)
    }

    @Test
    fun deleteMovesTheItemToTheTrashAndOutOfTheList() {
        val items = startData()
        // Position 2 is c.jpg, so a.jpg and b.jpg should remain.
        val detail = open(items, 2)
        val repository = GalleryRepository2.instance!!

        // Under scoped storage the delete goes to the system's trash request; its answer comes
        // back to the screen, which marks the item trashed.
        detail.view<View>(R.id.bottom_control_delete).performClick()
        idle()
        // The click starts an IntentSender request; the shadow records it, and the test answers
        // with RESULT_OK under the same request code.
        val request = shadowOf(detail.activity).lastIntentSenderRequest
        shadowOf(detail.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        // Polls until the list has shrunk to two, then compares the sorted names.
        val left = media.await("trashed", { repository.dataSource.imageList.mapNotNull { it.fileName }.sorted() }) { it.size == 2 }
        assertEquals(listOf("a.jpg", "b.jpg"), left)
    }

    @Test
    fun infoShowsTheItemsDetails() {
        val items = startData()
        val detail = open(items, 0)

        // The bottom bar's "more" opens the menu; "Details" opens the details dialog.
        detail.view<View>(R.id.bottom_control_more).performClick()
        idle()
        // The menu opens in its own window rather than in the activity's views, so the window
        // manager's views are searched.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(detail.activity.windowManager).views
        // last() takes the newest window holding a ListView and throws if none has one.
        val menu = windows.mapNotNull { findListView(it) }.last()
        // The entry is found by its text, so the menu's order does not matter; first() throws when
        // no "Details" entry exists.
        val details = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "Details" }
        menu.performItemClick(menu, details, details.toLong())
        idle()

        // The dialog is looked up in the fragment's parent manager by its class's simple name.
        val dialog = detail.fragment.parentFragmentManager.findFragmentByTag(MediaDetailDialog::class.java.simpleName) as DialogFragment
        val root = dialog.requireView()
        assertEquals("a.jpg", root.findViewById<TextView>(R.id.name).text.toString())
        // 40 matches the width waited for in startData().
        assertEquals("40 x 30", root.findViewById<TextView>(R.id.resolution).text.toString())
        assertTrue(root.findViewById<TextView>(R.id.path).text.endsWith("DCIM/Camera/a.jpg"))
    }

    /**
     * Depth-first search that returns the root itself or the first ListView among its descendants,
     * and null when there is none.
     */
    private fun findListView(view: View): ListView? {
        if (view is ListView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findListView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
