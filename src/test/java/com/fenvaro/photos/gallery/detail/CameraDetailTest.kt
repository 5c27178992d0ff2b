/*
 * Checks the camera's own detail screens under Robolectric, using photos that the GalleryFixture
 * rule adds once the gallery repository has loaded them. Each test seeds three photos through
 * startData, then builds a screen with the thumbnail-style intent from cameraIntent by way of
 * open. open keeps the controller, so reset can pause, stop and destroy it and clear the shared
 * LiveData holders before the next test. open also waits until the pager has settled, so the
 * assertions never read a half-loaded screen. The tests cover the shown item, the album filter,
 * the toolbar's main action, and a delete answered through the intent-sender result.
 */
package com.fenvaro.photos.gallery.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.detail.DetailActivity
import app.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.common.lib.ui.view.CameraSimpleDetailFragment
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity
import com.fenvaro.photos.lib.gallery.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository2
import org.junit.After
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
import java.io.File
import testsupport.GalleryFixture
import testsupport.SdkApplication

/**
 * The camera's own detail screen (LibCameraDetailActivity with CameraDetailFragment), opened as the
 * camera's thumbnail opens it: the item's URI as the data, the camera folder as key-album-path and
 * key-full-screen; and CameraSimpleDetailActivity, opened the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class CameraDetailTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    /**
     * Holds the last screen open built, so reset can tear it down; it stays null when a test fails
     * before open, and the safe calls in reset allow for that.
     */
    private var controller: ActivityController<out DetailActivity>? = null

    @After
    fun reset() {
        // Taking the screen through pause, stop and destroy lets its observers detach before the
        // next test starts; with no screen opened the chain does nothing.
        controller?.pause()?.stop()?.destroy()
        // These holders live in GalleryLiveDataHolder, not in the screen, so their values would
        // outlast the test; setting them to null keeps one test's favourites and counts from
        // reaching the next.
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        GalleryLiveDataHolder.countLiveData.value = null
    }

    /** Two camera photos, a.jpg and b.jpg (newest first), and trip.jpg of another album. */
    private fun startData(): List<Uri> {
        // The offsets of 3000, 2000 and 1000 ms from one base give the photos distinct times, so
        // the newest-first order is a.jpg, b.jpg, trip.jpg.
        val base = 1_698_840_000_000L
        val uris = listOf(
            media.addImage("a.jpg", "DCIM/Camera/", base + 3000),
            media.addImage("b.jpg", "DCIM/Camera/", base + 2000),
            media.addImage("trip.jpg", "Pictures/Trips/", base + 1000)
        )
        // GalleryRepository2.instance stays null until this init has built it, hence the await on
        // the next line.
        GalleryInitializer.getInstance().init(context)
        val repository = media.await("repository", { GalleryRepository2.instance }) { it != null }!!
        // The pair is compared as a whole: loading must have ended and exactly three images must
        // be listed, so a finished load with fewer items keeps the wait going.
        media.await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        // Also waits until the repository's dao returns all three rows, not only the in-memory
        // data source.
        media.await("stored", { repository.dao.getImageList().size }) { it == 3 }
        return uris
    }

    /** The intent of the camera's thumbnail (CameraDetailOpener). */
    private fun cameraIntent(screen: Class<out Activity>, uri: Uri) = Intent(context, screen)
        .setData(uri)
        .putExtra("key-album-path", File(media.storage, "DCIM/Camera").path)
        .putExtra("key-full-screen", true)

    /**
     * The bound on DetailActivity is what gives access to detailFragment on any of the screens;
     * items is the list size the caller expects, which is 2 for the camera album.
     */
    private fun <A : DetailActivity> open(screen: Class<A>, uri: Uri, items: Int): DetailBaseFragment {
        val opened = Robolectric.buildActivity(screen, cameraIntent(screen, uri)).setup()
        controller = opened
        val fragment = opened.get().detailFragment
        // All three conditions must hold at once before the fragment is returned: it is attached,
        // its list has the expected size, and a page is bound.
        media.awaitMain("shown", null, { fragment.isAdded && fragment.items.size == items && fragment.getCurrentPage() != null }) { it }
        return fragment
    }

    @Test
    fun theCameraDetailShowsTheGivenPhotoAmongItsAlbumsOthers() {
        val uris = startData()
        // uris[1] is b.jpg; only 2 items are expected because trip.jpg is outside DCIM/Camera.
        val fragment = open(LibCameraDetailActivity::class.java, uris[1], 2)

        assertTrue(fragment is CameraDetailFragment)
        assertEquals("b.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("b.jpg", fragment.getCurrentPage()!!.mediaItem.fileName)
        // Only the camera album's photos are there to swipe to.
        assertEquals(listOf("a.jpg", "b.jpg"), fragment.items.map { it.fileName })
    }

    @Test
    fun theMainActionOpensTheGalleryHomeInPlaceOfTheDetail() {
        val uris = startData()
        val fragment = open(LibCameraDetailActivity::class.java, uris[0], 2)
        val activity = fragment.requireActivity()

        val toolbar = fragment.requireView().findViewById<Toolbar>(R.id.gallery_detail_toolbar)
        // performIdentifierAction returns true only when an item with that id handled the action,
        // so a missing menu entry fails here.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.cgallery_detail_action_main, 0))

        // nextStartedActivity takes the next intent the shadow recorded; the home is only
        // recorded, never actually started.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(LibCameraHomeActivity::class.java.name, home.component!!.className)
        // The camera's full-screen flag goes on to the home.
        assertTrue(home.getBooleanExtra("key-full-screen", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDeletedPhotoLeavesTheCameraDetailOnTheAlbumsOther() {
        val uris = startData()
        // b.jpg is removed, which leaves a.jpg as the album's only photo.
        val fragment = open(LibCameraDetailActivity::class.java, uris[1], 2)
        val activity = fragment.requireActivity()

        // The system's trash request (the stand-in trashes at once); the gallery's data drops the
        // file while the user answers, then the screen marks the item trashed and reloads its album
        // for the URI it shows, which the store no longer lists.
        fragment.requireView().findViewById<View>(R.id.bottom_control_delete).performClick()
        val repository = GalleryRepository2.instance!!
        media.await("store change read", { repository.dataSource.imageList.size }) { it == 2 }
        val request = shadowOf(activity).lastIntentSenderRequest
        // RESULT_OK with no data answers the screen's own request as accepted; the request code is
        // taken from that request so the screen matches the answer to it.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        // Waits until the list shrinks to exactly a.jpg, after which the pager must show that
        // item.
        media.awaitMain("deleted", null, { fragment.items.map { it.fileName } }) { it == listOf("a.jpg") }
        assertEquals("a.jpg", fragment.getCurrentItem2()!!.fileName)
        // With one photo left the screen stays open rather than finishing.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun theSimpleCameraDetailShowsTheGivenPhotoWithItsName() {
        val uris = startData()
        // The same thumbnail intent, with uris[0] being a.jpg, opens the simple screen.
        val fragment = open(CameraSimpleDetailActivity::class.java, uris[0], 2)

        assertTrue(fragment is CameraSimpleDetailFragment)
        assertEquals("a.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("a.jpg", fragment.requireView().findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
