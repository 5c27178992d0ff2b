/*
 * Seeds images into the fixture's media store, starts the data, then builds a LibViewModel and
 * calls refreshCameraAlbum, which publishes the album list in albumsLiveData. Entries are compared
 * by their type codes and by the names of type-0 entries. The pin test refreshes again after
 * MarkAlbumTopJob runs, so the new order is read from a fresh publish.
 */
package app.gallery.viewmodel

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import kotlinx.coroutines.runBlocking
import sort.SortManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import viewmodel.LibViewModel
import viewmodel.refreshCameraAlbum
import testsupport.GalleryFixture

/**
 * The album screen's list (mode 8) as LibViewModel publishes it, and pinning an album through
 * MarkAlbumTopJob, on the media-store stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GalleryViewModelTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context

    /**
     * One day in milliseconds; images are placed whole days apart, so their time order is
     * unambiguous.
     */
    private val day = 24 * 3600 * 1000L
    private val base = 1_698_840_000_000L

    private fun LibViewModel.albums(): List<AlbumItem> {
        // Refreshing before each read means the value reflects the repository at the time of the
        // call, including any pin applied since the last read.
        runBlocking { refreshCameraAlbum(SortManager()) }
        return albumsLiveData.value!!.albums
    }

    /**
     * Type 0 marks the user album entries, as the type list in the first test shows.
     */
    private fun userAlbums(list: List<AlbumItem>) = list.filter { it.type == 0 }.map { it.albumName }

    @Test
    fun albumScreenListIsPublishedWithTheHeaderIndex() {
        media.addImage("cam.jpg", "DCIM/Camera/", base + 3 * day)
        media.addImage("trip.jpg", "Pictures/Trips/", base + 2 * day)
        media.startData(2)
        val vm = LibViewModel(context)
        runBlocking { vm.refreshCameraAlbum(SortManager()) }
        val state = vm.albumsLiveData.value!!
        // all, camera, favourites, recycle bin, the albums header, then the albums (no videos entry without videos)
        assertEquals(listOf(1, 0, 3, 4, 7, 0), state.albums.map { it.type })
        assertEquals(listOf("Camera", "Trips"), userAlbums(state.albums))
        // the "albums" header row (type 7) is the cover index
        assertEquals(4, state.coverIndex)
    }

    @Test
    fun markAlbumTopPutsThePinnedAlbumFirst() {
        media.addImage("a.jpg", "Pictures/A/", base + 3 * day)
        media.addImage("b.jpg", "Pictures/B/", base + 2 * day)
        media.startData(2)
        val vm = LibViewModel(context)
        val before = vm.albums()
        // Before pinning, A, whose image is a day newer, comes before B.
        assertEquals(listOf("A", "B"), userAlbums(before))
        // `single` fails the test if B is missing or appears twice.
        runBlocking { MarkAlbumTopJob(vm, before.single { it.albumName == "B" }).execute() }
        val after = vm.albums()
        assertEquals(listOf("B", "A"), userAlbums(after))
        assertTrue(after.single { it.albumName == "B" }.isTop)
    }
}
