package com.fenvaro.tucamera

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.fenvaro.lib.photos.download.remote.DownloadPaths
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.tucamera.views.props.model.DownLoadConfigFileWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlinx.coroutines.runBlocking
import sticker.StickerCategory
import sticker.StickerItem
import sticker.StickerSources
import sticker.prepareStickers
import sticker.props.StickerPropsFragment
import testsupport.ShopFixture
import testsupport.SdkApplication
import android.os.Message
import androidx.lifecycle.ViewModelProvider
import app.sticker.viewmodel.StickerViewModel
import org.junit.Assert.assertTrue
import org.lasque.tusdkpulse.core.type.DownloadTaskStatus

/** The camera's sticker panel: its categories from the sticker server with their thumbnails, a group downloaded, applied and listed as downloaded. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = SdkApplication::class)
class CameraStickersTest {
    @get:Rule
    val shop = ShopFixture()
    private val context get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: CameraActivity

    @Before
    fun start() {
        CameraTestHost.setUp()
    }

    @After
    fun tearDown() = EditorTestHost.tearDown()

    /** The sticker config download as CApplication.onCreate enqueues it, run once the network is there. */
    private fun syncStickerConfigs(): WorkInfo {
        val paths = arrayOf(DownloadPaths.baseUrl + "/VideoEditorTutu/sticker/", DownloadPaths.baseUrl + "/VideoEditorTutu/sticker/")
        val request = OneTimeWorkRequest.Builder(DownLoadConfigFileWorker::class.java)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInputData(Data.Builder().putStringArray("DOWNLOAD_PATH", paths)
                .putStringArray("TYPES", arrayOf("camerastickercategories", "mvstickercategories")).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("DownLoadConfigFileWorker", ExistingWorkPolicy.KEEP, request)
        shop.offMain { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(request.id) }
        return shop.offMain { WorkManager.getInstance(context).getWorkInfoById(request.id).get() }
    }

    /** The camera as the home's sticker tile starts it, the page of the category shown. */
    private fun openStickers(category: Int): StickerPropsFragment {
        // The categories are loaded once for the process (again every 20 minutes), and the tests
        // share one: loaded as at the app's start, after the config download.
        (StickerSources.stickers as MutableLiveData<List<StickerCategory>>).value = runBlocking { prepareStickers(context) }
        activity = CameraTestHost.open(0, 2) { it.recordView.stickerPanel.visibility == View.VISIBLE }
        // at once: the page that the pager settles on is the one resumed, which sets its list
        activity.recordView.viewPager.setCurrentItem(category, false)
        EditorTestHost.waitFor { page(category)?.recyclerView?.findViewHolderForAdapterPosition(0) != null }
        return page(category)!!
    }

    private fun page(category: Int) = activity.supportFragmentManager.findFragmentByTag("f$category") as StickerPropsFragment?

    private fun StickerPropsFragment.groupIds() = getItems(groupIndex)!!.map { it.stickerGroup.groupId }

    @Test
    fun theServersCategoriesAreListedAndATappedGroupIsDownloadedAndApplied() {
        assertEquals(WorkInfo.State.SUCCEEDED, syncStickerConfigs().state)
        // tab 0 is the downloaded groups, then the server's categories Party and Faces
        val party = openStickers(1)
        assertEquals(listOf(1004L, 1002L), party.groupIds())
        assertEquals(listOf(1001L), page(2)!!.groupIds())
        val rv = party.recyclerView
        fun cell() = rv.findViewHolderForAdapterPosition(0) as StickerPropsFragment.CellHolder
        // the cell shows its group's thumbnail from the server (1004's is yellow)
        EditorTestHost.waitFor { (cell().itemImage.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == Color.rgb(253, 216, 53) }
        // 1004 is not on the device: a tap downloads it, its cell showing the progress until the
        // sticker server (here holding its answer until the cell is read) has sent it
        val gate = CountDownLatch(1)
        val groups = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { ex ->
                gate.await(10, TimeUnit.SECONDS)
                val body = URL(shop.cdn.baseUrl() + ex.requestURI.path).readBytes()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        DownloadPaths.baseUrl = "http://localhost:${groups.address.port}"
        assertEquals(View.VISIBLE, cell().stateImage.visibility)
        cell().itemView.performClick()
        EditorTestHost.waitFor { cell().progressBar.visibility == View.VISIBLE && cell().stateImage.visibility == View.GONE }
        gate.countDown()
        // downloaded, the group reaches the renderer's sticker slot
        val sticker = { activity.cameraBridge.renderer.filterPipe?.getFilter(17) }
        EditorTestHost.waitFor { sticker()?.config?.getIntNumber("group") == 1004L && cell().progressBar.visibility == View.GONE }
        assertEquals("LorviniaLiveSticker", sticker()!!.name)
        // at once in the downloaded tab, after its delete cell, whose long press opens effect delete
        EditorTestHost.waitFor { activity.recordView.stickerList.map { (it as StickerItem).stickerGroup.groupId } == listOf(1004L) }
        activity.recordView.viewPager.setCurrentItem(0, false)
        EditorTestHost.waitFor { page(0)?.recyclerView?.findViewHolderForAdapterPosition(1) != null }
        val delete = page(0)!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performLongClick()
        assertEquals(EffectDeleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        groups.stop(0)
    }

    @Test
    fun withTheServerDownThePanelListsTheBundledCategories() {
        shop.cdn.stop()
        // the download fails and is tried again later
        assertEquals(WorkInfo.State.ENQUEUED, syncStickerConfigs().state)
        assertEquals(listOf(1001L, 1002L, 1003L), openStickers(1).groupIds())
    }

    @Test
    fun aListThePanelWasGivenStaysAsGivenWhileTheNextDownloadAndRemovalAreHandled() {
        openStickers(1)
        val model = ViewModelProvider(activity).get(StickerViewModel::class.java)
        // the panel's first refresh (RecordView's empty update message) has reached it
        EditorTestHost.waitFor { model.getStickers().value != null && model.groupIdsLiveData.value != null }
        val stickers = model.getStickers().value!!
        val ids = model.groupIdsLiveData.value!!
        val stickersBefore = stickers.toList()
        val idsBefore = ids.toList()
        // group 1001 downloaded and group 1002 removed, handled on the update thread while the
        // main thread still holds the lists it was given
        val handled = CountDownLatch(1)
        model.updateHandler.sendMessage(Message.obtain(model.updateHandler, 1, 1001, 0, DownloadTaskStatus.StatusDowned))
        model.updateHandler.sendMessage(Message.obtain(model.updateHandler, 1, 1002, 0, DownloadTaskStatus.StatusRemoved))
        model.updateHandler.post { handled.countDown() }
        assertTrue(handled.await(10, TimeUnit.SECONDS))
        assertEquals(stickersBefore, stickers)
        assertEquals(idsBefore, ids)
        // the next refresh brings the change
        EditorTestHost.waitFor { model.getStickers().value!!.map { it.stickerGroup.groupId } == stickersBefore.map { it.stickerGroup.groupId } + 1001L }
        assertEquals(idsBefore + 1002L, model.groupIdsLiveData.value!!.toList())
    }
}
