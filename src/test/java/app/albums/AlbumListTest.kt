/*
 * A Robolectric test of the album screen's grid, built in several stages. A `GalleryFixture` rule
 * holds three images in two folders; the gallery initializer starts, and polling waits until the
 * repository exists and has loaded all three. The album list for mode 8 is then fetched and shown
 * through `AlbumListAdapter` in a four-column `RecyclerView` tall enough to lay out every cell.
 * The test checks titles, counts, the cover request, the coverless album's icon, and that clicks
 * reach the selection listener.
 */
package app.albums

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.callback.AlbumSelectionListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryRepository2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.GalleryFixture

/**
 * The album screen's list cells (AlbumListAdapter and its holders) fed with the repository's
 * album-screen list (mode 8) from the media store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlbumListTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    private val created = ArrayList<String>()
    /**
     * Positions passed to `onItemTouch`, in click order.
     */
    private val touched = ArrayList<Int>()

    /**
     * Answers false for selection mode and ignores selection calls; only touches and album
     * creation are recorded, the two things the test checks.
     */
    private val host = object : AlbumSelectionListener {
        override fun isSelectionMode() = false
        override fun clearSelection() = Unit
        override fun onAlbumSelected(item: AlbumItem) = false
        override fun onPositionChanged(position: Int) = Unit
        override fun onItemTouch(view: View, position: Int) { touched.add(position) }
        override fun onAlbumCreate() { created.add("create") }
    }

    private fun albumScreenList(): List<AlbumItem> {
        // Timestamps fall from cam1 to trip, so cam1.jpg is the newest image, the one asserted
        // below as the "All" album's cover.
        media.addImage("cam1.jpg", "DCIM/Camera/", 1_700_000_300_000)
        media.addImage("cam2.jpg", "DCIM/Camera/", 1_700_000_200_000)
        media.addImage("trip.jpg", "Pictures/Trips/", 1_700_000_100_000)
        GalleryInitializer.getInstance().init(context)
        // Polls until the repository instance exists; the `!!` holds because the condition rejects
        // null.
        val repository = media.await("repository", { GalleryRepository2.instance }) { it != null }!!
        // Waits for loading to end with exactly three images, so the album list reflects every
        // image added above.
        media.await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        // `runBlocking` keeps the test thread waiting until the album list is returned.
        return runBlocking { repository.provideAlbumData(8, 1, null) }
    }

    /** A tall grid in a plain activity with the album screen's theme, all cells laid out. */
    private fun showList(albums: List<AlbumItem>): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().start().resume().get()
        // The theme is set before the adapter inflates cells, so theme attributes such as the
        // coverless album's icon resolve.
        activity.setTheme(R.style.CGallery_Lib_Album_Light)
        val list = RecyclerView(activity)
        list.layoutManager = GridLayoutManager(activity, 4)
        list.adapter = AlbumListAdapter(activity.layoutInflater, host).apply { setAlbums(albums) }
        // A 20000-pixel height fits every row of four, so each position gets a laid-out holder.
        activity.setContentView(list, ViewGroup.LayoutParams(1080, 20000))
        // Measure and layout are called directly, so the cells exist before the assertions without
        // waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    /**
     * The `!!` fails if the position has no laid-out holder, including -1 when `indexOfFirst`
     * finds nothing.
     */
    private fun RecyclerView.cell(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theAlbumCellsShowTheMediaStoreAlbumsWithCountsAndCovers() {
        val albums = albumScreenList()
        val list = showList(albums)
        val camera = albums.indexOfFirst { it.type == 0 && it.albumName == "Camera" }
        val trips = albums.indexOfFirst { it.albumName == "Trips" }
        assertEquals("Camera", list.cell(camera).findViewById<TextView>(R.id.album_item_title).text)
        // Camera holds cam1 and cam2, hence "2"; Trips holds only trip.jpg, hence "1".
        assertEquals("2", list.cell(camera).findViewById<TextView>(R.id.album_item_count).text)
        assertEquals("1", list.cell(trips).findViewById<TextView>(R.id.album_item_count).text)
        // the "all" album counts every image and asks Glide for its newest one as cover
        // (Glide's decode does not finish under Robolectric: the running request is checked)
        val all = albums.indexOfFirst { it.type == 1 }
        assertEquals("All", list.cell(all).findViewById<TextView>(R.id.album_item_title).text)
        assertEquals("3", list.cell(all).findViewById<TextView>(R.id.album_item_count).text)
        val request = list.cell(all).findViewById<ImageView>(R.id.album_item_thumb).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        // The trailing comma stops a longer URI sharing the same prefix from matching.
        assertTrue(request.toString().contains("model=${albums[all].cover!!.queryUri},"))
        assertEquals("cam1.jpg", albums[all].cover!!.fileName)
        // an album without a cover (favourites) shows its type's icon from the theme
        val favourites = albums.indexOfFirst { it.type == 3 }
        assertNull(albums[favourites].cover)
        val icon = list.cell(favourites).findViewById<ImageView>(R.id.album_item_thumb).drawable
        // Not a `BitmapDrawable`, so the view shows a themed icon rather than a decoded picture.
        assertTrue(icon != null && icon !is android.graphics.drawable.BitmapDrawable)
        // the create entry reports to the host
        val create = albums.indexOfFirst { it.type == 7 }
        list.cell(create).findViewById<View>(R.id.cgallery_action_create_album).performClick()
        assertEquals(listOf("create"), created)
        // The click on the Trips cell reaches `onItemTouch` with that cell's adapter position.
        list.cell(trips).performClick()
        assertEquals(listOf(trips), touched)
    }
}
