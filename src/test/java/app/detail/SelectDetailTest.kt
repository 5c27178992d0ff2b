/*
 * Opens SelectDetailActivity with the picker's LiveData holders filled and checks its preview
 * fragment. It covers which page shows, the selection title and check mark, paging, closing when
 * the list goes empty, and the play button moving PlayerController between two states. The holders
 * are shared singletons, so reset() tears the activity down and clears each holder; otherwise a
 * later test would start with this test's list. Main-looper idling stands in for the time the
 * screen and player take to settle.
 */
package app.detail

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import gallery.repository.GalleryLiveDataHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import android.graphics.SurfaceTexture
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The picker's preview, started as the picker's grid starts it (BaseMediaFragment.openDetail in
 * picker mode): the list and position in the picker's holders, the tapped item and the selection
 * limit in the extras, the selection in privateDataLiveData.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelectDetailTest {
    private var controller: ActivityController<SelectDetailActivity>? = null

    @After
    fun reset() {
        // Runs pause, stop and destroy in lifecycle order, and skips all three if no activity was
        // built.
        controller?.pause()?.stop()?.destroy()
        GalleryLiveDataHolder.recycleBinDataLiveData.value = null
        GalleryLiveDataHolder.mediaTypeLiveData.value = null
        GalleryLiveDataHolder.privateDataLiveData.value = null
    }

    private fun image(id: Int) = ImageItem().apply {
        mediaId = id
        // One minute earlier per id, so image(30) is older than image(10).
        timestamp = 1_700_000_000_000L - id * 60_000L
        fileName = "IMG_$id.jpg"
        mimeType2 = "image/jpeg"
        path2 = "${RuntimeEnvironment.getApplication().getExternalFilesDir(null)}/IMG_$id.jpg"
    }

    private fun open(items: List<MediaItem>, position: Int, selected: List<MediaItem>): SelectDetailActivity {
        // The holders are filled before the activity is built, so they already hold values when it
        // is created.
        GalleryLiveDataHolder.privateDataLiveData.value = selected
        GalleryLiveDataHolder.recycleBinDataLiveData.value = items
        GalleryLiveDataHolder.mediaTypeLiveData.value = position
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectDetailActivity::class.java)
            .putExtra("args-items", items.getOrNull(position))
            .putExtra("args-from-fragment", "MediaPickerFragment")
            .putExtra("args-max-select-count", 9)
        controller = Robolectric.buildActivity(SelectDetailActivity::class.java, intent).setup()
        // Lets the pager create its pages before the test looks them up.
        idle()
        return controller!!.get()
    }

    // The screen retries finding a page that is not made yet every 100 ms
    private fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }

    @Test
    fun previewShowsTheTappedItemAndPagesToTheNext() {
        val items = listOf(image(30), image(20), image(10))
        // Position 1 opens image 20, and image 20 is the one item selected.
        val activity = open(items, 1, selected = listOf(items[1]))
        val fragment = activity.detailFragment
        val root = fragment.requireView()

        assertEquals(1, fragment.viewPager.currentItem)
        assertEquals(20, fragment.getCurrentPage()!!.mediaItem.mediaId)
        // The page is found by the media id, as the shared-element callback looks it up
        val page = fragment.viewPager.findViewWithTag<View>(20)
        // The image's transition name is the media id as text.
        assertEquals("20", page.findViewById<ImageView>(R.id.iv_image).transitionName)
        // One item is selected, so the title reads "1 selected".
        assertEquals("1 selected", root.findViewById<TextView>(R.id.select_detail_title).text.toString())
        assertTrue(root.findViewById<ImageView>(R.id.select_detail_check).isSelected)

        fragment.viewPager.currentItem = 2
        // Idling lets the page change reach the fragment before the current item is read.
        idle()

        assertEquals(10, fragment.getCurrentItem2()!!.mediaId)
        assertEquals(10, fragment.getCurrentPage()!!.mediaItem.mediaId)
        // Image 10 is not in the selection, so the check mark is off.
        assertFalse(root.findViewById<ImageView>(R.id.select_detail_check).isSelected)
    }

    @Test
    fun anEmptyListClosesThePreview() {
        val activity = open(listOf(image(5)), 0, selected = emptyList())
        assertFalse(activity.isFinishing)

        // Emptying the list the screen observes makes the activity finish.
        GalleryLiveDataHolder.recycleBinDataLiveData.value = emptyList()
        idle()

        assertTrue(activity.isFinishing)
    }

    private fun video(id: Int) = VideoItem().apply {
        mediaId = id
        timestamp = 1_700_000_000_000L - id * 60_000L
        fileName = "VID_$id.mp4"
        mimeType2 = "video/mp4"
        duration = 60_000L
        width = 1920
        height = 1080
    }

    /** The player runs on its own thread: waits, running the main looper, until [done] holds. */
    private fun <T> awaitMain(what: String, get: () -> T, done: (T) -> Boolean): T {
        // Waits up to 10 s. The looper is idled before each read, so posts from the player thread
        // have run. On timeout it throws with the last value.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val value = get()
            if (done(value)) return value
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last value $value")
            Thread.sleep(20)
        }
    }

    @Test
    fun thePlayButtonPausesAndResumesThePreviewedVideo() {
        val context = RuntimeEnvironment.getApplication()
        val clip = video(40)
        // ShadowMediaPlayer only plays sources that have media info registered: here 60 000 ms
        // long with no preparation delay, keyed by the clip's query URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, clip.queryUri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val fragment = open(listOf(clip), 0, selected = emptyList()).detailFragment
        // The window gives the video's view its surface once it is drawn.
        fragment.getCurrentPage()!!.videoView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(false), 1080, 607)
        // The state is read from the instance getInstance returns for this context.
        val player = PlayerController.getInstance(context)
        val play = fragment.requireView().findViewById<View>(R.id.detail_play_btn)

        // The test waits for state 4 with the button selected, which it labels playing; after each
        // click it waits for the other pair, state 5 with the button not selected, labelled
        // paused.
        awaitMain("playing", { player.state to play.isSelected }) { it == (4 to true) }
        play.performClick()
        awaitMain("paused", { player.state to play.isSelected }) { it == (5 to false) }
        play.performClick()
        awaitMain("playing again", { player.state to play.isSelected }) { it == (4 to true) }
    }
}
