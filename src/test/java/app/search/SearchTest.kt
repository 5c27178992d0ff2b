/*
 * Robolectric tests of the gallery's search, opened from the toolbar of LibCameraHomeActivity. The
 * GalleryFixture rule inserts photos with a folder and a timestamp, starts the gallery's data, and
 * polls until the ParisGeocoder shadow has given the Paris photo its place. openSearch then taps
 * the search item. The tests read the years and places that SearchFragment's child
 * TimeLocationFragment lists, or type a query and read SearchResultFragment's groups and its
 * SearchMediaFragment preview. Clicking a row must open SearchAlbumFragment, TimeFragment or the
 * detail activity with the right media. The lists fill asynchronously, so every read goes through
 * await or awaitMain, which repeats the read until its condition holds.
 */
package app.search

import android.content.ContentValues
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.RecyclerView
import app.gallery.time.TimeFragment
import app.gallery.time.TimeLocationFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import testsupport.SdkApplication
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.lib.gallery.R
import gallery.repository.GalleryLiveDataHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import testsupport.GalleryFixture
import java.io.File
import java.util.Locale

/**
 * The gallery's search (app.search.SearchFragment over the gallery home): its years and places,
 * a typed query's groups and media, and what they open. Three photos: two of 2023 in the camera
 * folder, one of 2022 taken in Paris.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class, shadows = [SearchTest.ParisGeocoder::class])
class SearchTest {
    /**
     * Geocoder with one place for every point but (0, 0). GeoProcessor makes a new Geocoder for
     * each lookup, and ShadowGeocoder keeps setFromLocation's addresses per instance, so it can't
     * be primed from here.
     */
    @Implements(Geocoder::class)
    class ParisGeocoder {
        /**
         * Returns one Paris address for any point except exactly (0, 0), which gets no address, so
         * only media with real coordinates gain a place.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            if (latitude == 0.0 && longitude == 0.0) emptyList() else listOf(Address(Locale.FRANCE).apply {
                setAddressLine(0, "Rue de Rivoli, Paris, France")
                countryName = "France"
                adminArea = "Ile-de-France"
                // The locality is the value the dao stores and the places list shows as "Paris".
                locality = "Paris"
                thoroughfare = "Rue de Rivoli"
            })
    }

    @get:Rule
    val media = GalleryFixture()

    private fun addPhotos() {
        // The two camera timestamps fall in one year but in different months, and the Paris one
        // falls in the year before; the year and group assertions depend on this.
        media.addImage("nov.jpg", "DCIM/Camera/", 1_700_000_000_000L)
        media.addImage("oct.jpg", "DCIM/Camera/", 1_697_000_000_000L)
        val paris = media.addImage("paris.jpg", "Pictures/Trips/", 1_650_000_000_000L)
        // Only the Paris photo's media store row gets coordinates, so it is the only photo that
        // can be geocoded.
        media.context.contentResolver.update(paris, ContentValues().apply {
            put(MediaStore.Images.ImageColumns.LATITUDE, 48.86)
            put(MediaStore.Images.ImageColumns.LONGITUDE, 2.33)
        }, null, null)
        // The screens are opened only after the dao's localities are exactly ["Paris"], so the
        // place lists never read a store that is half geocoded.
        val repository = media.startData(3)
        media.await("geocoded", { repository.dao.getAllImages().mapNotNull { it.locality } }) { it == listOf("Paris") }
    }

    /** Opens the home and taps its toolbar's search item. */
    private fun openSearch(): LibCameraHomeActivity {
        val home = Robolectric.buildActivity(LibCameraHomeActivity::class.java).setup().get()
        // The item must be visible before it is invoked; performIdentifierAction goes through the
        // menu the way a tap on it would.
        val item = home.findViewById<Toolbar>(R.id.home_toolbar).menu.findItem(R.id.action_search)
        assertTrue(item.isVisible)
        home.findViewById<Toolbar>(R.id.home_toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * single() fails when there is no SearchFragment or more than one, so each test also checks
     * that exactly one is open.
     */
    private fun LibCameraHomeActivity.search() = supportFragmentManager.fragments.filterIsInstance<SearchFragment>().single()

    /** A list's laid-out rows as "title count". */
    private fun RecyclerView.rows(countId: Int): List<String> = (0 until childCount).map { getChildAt(it) }.map {
        "${it.findViewById<TextView>(R.id.tv_title).text} ${it.findViewById<TextView>(countId).text}"
    }

    /**
     * Only laid-out children are searched, and first() throws when no row has that title, which
     * fails the test.
     */
    private fun RecyclerView.row(title: String): View = (0 until childCount).map { getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }

    /** Types [query] in the search field and sends the keyboard's search action. */
    private fun LibCameraHomeActivity.query(query: String): SearchResultFragment {
        val field = search().requireView().findViewById<EditText>(R.id.edt_search)
        field.setText(query)
        // IME_ACTION_SEARCH stands in for the keyboard's search key, which is what starts the
        // query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().single()
    }

    @Test
    fun theHomesSearchItemOpensTheSearchScreenAndBackClosesIt() {
        val home = openSearch()

        val search = home.search()
        assertTrue(search.isResumed)
        // Before any query, the search screen's only child is the years-and-places fragment.
        assertTrue(search.childFragmentManager.fragments.single() is TimeLocationFragment)
        search.requireView().findViewById<View>(R.id.btn_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The back button must remove the SearchFragment from the home entirely, not just hide it.
        assertTrue(home.supportFragmentManager.fragments.none { it is SearchFragment })
    }

    @Test
    fun theSearchScreenListsTheYearsAndThePlacesOfTheMedia() {
        addPhotos()
        val home = openSearch()

        val times = home.search().childFragmentManager.fragments.single().requireView()
        val years = times.findViewById<RecyclerView>(R.id.rv_time)
        val places = times.findViewById<RecyclerView>(R.id.rv_location)
        // The test waits for both year rows before asserting, because the first layout may come
        // before the data.
        media.awaitMain("years", home, { years.rows(R.id.tv_subtitle) }) { it.size == 2 }
        // Years are listed newest first, each with its number of photos.
        assertEquals(listOf("2023 2", "2022 1"), years.rows(R.id.tv_subtitle))
        assertEquals(listOf("Paris 1"), media.awaitMain("places", home, { places.rows(R.id.tv_subtitle) }) { it.isNotEmpty() })
    }

    @Test
    fun aPhotoWhosePlaceIsOnlyInItsExifIsListedUnderThatPlace() {
        // The file's EXIF holds the place; the media store row has the photo's size, as a device's
        // does, but no coordinates.
        val photo = media.addImage("rivoli.jpg", "DCIM/Camera/", 1_700_000_000_000L)
        // The place is written only into the file's EXIF, after the insert; the row update below
        // sets a size but no coordinates, so the place can only come from the EXIF.
        ExifInterface(File(media.storage, "DCIM/Camera/rivoli.jpg").path).apply { setLatLong(48.86, 2.33); saveAttributes() }
        media.context.contentResolver.update(photo, ContentValues().apply {
            put(MediaStore.MediaColumns.WIDTH, 40)
            put(MediaStore.MediaColumns.HEIGHT, 30)
        }, null, null)
        // One photo is inserted, so the data is started with a count of 1.
        val repository = media.startData(1)
        media.await("geocoded", { repository.dao.getAllImages().mapNotNull { it.locality } }) { it == listOf("Paris") }
        val home = openSearch()

        val places = home.search().childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.rv_location)
        assertEquals(listOf("Paris 1"), media.awaitMain("places", home, { places.rows(R.id.tv_subtitle) }) { it.isNotEmpty() })
    }

    @Test
    fun aQueryShowsItsGroupsAndMediaAndAGroupOpensItsMedia() {
        addPhotos()
        val home = openSearch()

        val result = home.query("2023")
        val groups = result.requireView().findViewById<RecyclerView>(R.id.rv_search_result)
        // The dates the photos' years and months read as, newest first.
        assertEquals(listOf("2023 2", "2023.11 1", "2023.10 1"), media.awaitMain("groups", home, { groups.rows(R.id.tv_count) }) { it.size == 3 })
        // The result count covers the two 2023 photos and is worded as photos and videos.
        assertEquals("2 photos and videos", result.requireView().findViewById<TextView>(R.id.tv_result_count).text.toString())
        val preview = result.childFragmentManager.fragments.filterIsInstance<SearchMediaFragment>().single()
        // The preview shows the query's media newest first.
        assertEquals(listOf("nov.jpg", "oct.jpg"), preview.adapter.getCurrentList().map { (it as MediaItem).fileName })

        // Tapping the October group must open an album in the home's fragment manager, titled with
        // the group and holding only that month's photo.
        groups.row("2023.10").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val album = home.supportFragmentManager.fragments.filterIsInstance<SearchAlbumFragment>().single()
        assertEquals("2023.10", album.titleView.text.toString())
        assertEquals(listOf("oct.jpg"), album.adapter.getCurrentList().map { (it as MediaItem).fileName })
    }

    @Test
    fun aYearOpensItsMedia() {
        addPhotos()
        val home = openSearch()
        val years = home.search().childFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.rv_time)
        media.awaitMain("years", home, { years.rows(R.id.tv_subtitle) }) { it.size == 2 }

        // Tapping a year row opens a TimeFragment for that year, which holds only the Paris photo.
        years.row("2022").performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val year = home.supportFragmentManager.fragments.filterIsInstance<TimeFragment>().single()
        assertEquals("2022", year.titleView.text.toString())
        assertEquals(listOf("paris.jpg"), year.adapter.getCurrentList().map { (it as MediaItem).fileName })
    }

    @Test
    fun aResultOpensTheDetailViewerOnTheSearchsMedia() {
        addPhotos()
        val home = openSearch()
        val preview = home.query("2023").childFragmentManager.fragments.filterIsInstance<SearchMediaFragment>().single()
        // The test waits until both preview cells are laid out, so that getChildAt(1) below
        // exists.
        val grid = media.awaitMain("media", home, { preview.requireView().findViewById<RecyclerView>(R.id.media_item_recycler_view) }) { it.childCount == 2 }

        // The tapped cell is at position 1, oct.jpg, and countLiveData below holds 1.
        grid.getChildAt(1).findViewById<View>(R.id.iv_image).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(LibMediaDetailActivity::class.java.name, opened.component!!.className)
        // The detail viewer is handed the search's whole media list, not just the tapped photo.
        assertEquals(listOf("nov.jpg", "oct.jpg"), GalleryLiveDataHolder.favoriteDataLiveData.value!!.map { it.fileName })
        assertEquals(1, GalleryLiveDataHolder.countLiveData.value)
        // Null here means the tap started exactly one activity.
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
