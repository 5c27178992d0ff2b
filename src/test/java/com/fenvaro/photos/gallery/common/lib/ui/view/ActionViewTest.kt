package com.fenvaro.photos.gallery.common.lib.ui.view

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.dialog2.MediaDetailDialog
import com.fenvaro.photos.gallery.common.lib.R
import gallery.repository.GalleryInitializer
import gallery.repository.GalleryLiveDataHolder
import gallery.repository.GalleryRepository2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import testsupport.GalleryFixture
import testsupport.SdkApplication

/**
 * Another app views a photo or a video of the media store (ACTION_VIEW of its URI and MIME type):
 * ActionViewActivity shows it in CameraSimpleDetailFragment among the gallery's other items.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class ActionViewTest {
    @get:Rule
    val media = GalleryFixture()
    private val context = media.context
    private var controller: ActivityController<ActionViewActivity>? = null

    @After
    fun reset() {
        controller?.pause()?.stop()?.destroy()
        GalleryLiveDataHolder.favoriteDataLiveData.value = null
        GalleryLiveDataHolder.countLiveData.value = null
    }

    /** Three photos of two albums, newest first: a.jpg, b.jpg (DCIM/Camera) and c.jpg (Pictures/Trips). */
    private fun startData(): List<Uri> {
        val base = 1_698_840_000_000L
        val uris = listOf(
            media.addImage("a.jpg", "DCIM/Camera/", base + 3000),
            media.addImage("b.jpg", "DCIM/Camera/", base + 2000),
            media.addImage("c.jpg", "Pictures/Trips/", base + 1000)
        )
        GalleryInitializer.getInstance().init(context)
        val repository = media.await("repository", { GalleryRepository2.instance }) { it != null }!!
        media.await("loaded", { repository.isDataLoading() to repository.dataSource.imageList.size }) { it == (false to 3) }
        return uris
    }

    /** The intent another app sends, resolved by the manifest as the system resolves it. */
    private fun viewIntent(uri: Uri, type: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
        val found = context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return intent.setClassName(found.packageName, found.name)
    }

    private fun open(intent: Intent): CameraSimpleDetailFragment {
        val viewed = ContentUris.parseId(intent.data!!).toInt()
        controller = Robolectric.buildActivity(ActionViewActivity::class.java, intent).setup()
        val activity = controller!!.get()
        val fragment = activity.detailFragment as CameraSimpleDetailFragment
        media.awaitMain("shown", null, { fragment.isAdded && fragment.items.size == 3 }) { it }
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        // the pager settles on the viewed item before the user acts on it
        media.awaitMain("the viewed item", null, { fragment.getCurrentItem2()?.mediaId to fragment.title() }) { (id, title) -> id == viewed && title == fragment.getCurrentItem2()!!.fileName }
        return fragment
    }

    private fun CameraSimpleDetailFragment.title() = requireView().findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun aViewedPhotoOpensWithTheGallerysOtherItemsToSwipeTo() {
        val uris = startData()
        val fragment = open(viewIntent(uris[1], "image/jpeg"))

        assertEquals("b.jpg", fragment.getCurrentItem2()!!.fileName)
        assertEquals("b.jpg", fragment.getCurrentPage()!!.mediaItem.fileName)
        assertEquals("b.jpg", fragment.title())
        assertEquals(listOf("a.jpg", "b.jpg", "c.jpg"), fragment.items.map { it.fileName })

        // A swipe shows the next item and names it in the toolbar.
        fragment.viewPager.currentItem = 2
        media.awaitMain("the next page", null, { fragment.title() }) { it == "c.jpg" }
        assertEquals("c.jpg", fragment.getCurrentItem2()!!.fileName)
    }

    @Test
    fun theManifestTakesViewsOfImagesAndVideosOnly() {
        val uri = Uri.parse("content://media/external/images/media/1")
        fun viewer(type: String) = context.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type), 0)?.activityInfo?.name

        assertEquals(ActionViewActivity::class.java.name, viewer("image/png"))
        assertEquals(ActionViewActivity::class.java.name, viewer("video/mp4"))
        assertNull(viewer("text/plain"))
    }

    @Test
    fun aViewWithoutMimeTypeFindsTheItemByItsUri() {
        val uris = startData()
        // The screen's class named, as a viewer chooser passes it on: the intent has no type.
        val fragment = open(Intent(Intent.ACTION_VIEW, uris[2]).setClass(context, ActionViewActivity::class.java))

        assertEquals("c.jpg", fragment.getCurrentItem2()!!.fileName)
    }

    @Test
    fun deleteTakesThePhotoOutAndTheScreenShowsTheOthers() {
        val uris = startData()
        val fragment = open(viewIntent(uris[1], "image/jpeg"))
        val activity = fragment.requireActivity()

        // Under scoped storage the delete goes to the system's delete request (the stand-in deletes
        // at once); the gallery's data drops the file while the user answers, and the answer comes
        // back to the screen, which marks the item trashed.
        fragment.requireView().findViewById<View>(R.id.bottom_control_delete).performClick()
        val repository = GalleryRepository2.instance!!
        media.await("store change read", { repository.dataSource.imageList.size }) { it == 2 }
        val request = shadowOf(activity).lastIntentSenderRequest
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)

        val left = media.awaitMain("deleted", null, { fragment.items.map { it.fileName } }) { it.size == 2 }
        assertEquals(listOf("a.jpg", "c.jpg"), left)
        assertEquals(false, activity.isFinishing)
        assertEquals(fragment.getCurrentItem2()!!.fileName, fragment.title())
    }

    @Test
    fun moreDetailsShowsTheShownPhotosDetails() {
        val uris = startData()
        val fragment = open(viewIntent(uris[0], "image/jpeg"))

        // The bottom bar's "more" opens the menu; "Details" opens the details dialog.
        fragment.requireView().findViewById<View>(R.id.bottom_control_more).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(fragment.requireActivity().windowManager).views
        val menu = windows.mapNotNull { findListView(it) }.last()
        val details = (0 until menu.adapter.count).first { menu.adapter.getItem(it).toString() == "Details" }
        menu.performItemClick(menu, details, details.toLong())
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = fragment.parentFragmentManager.findFragmentByTag(MediaDetailDialog::class.java.simpleName) as DialogFragment
        assertEquals("a.jpg", dialog.requireView().findViewById<TextView>(R.id.name).text.toString())
    }

    private fun findListView(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findListView(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
