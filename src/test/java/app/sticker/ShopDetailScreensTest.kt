/*
 * Drives the shop's group and item pages against rows synced from a local file server through the
 * fixture, with Room's LiveData and WorkManager's workers on single-thread executors. Because
 * those executors and the main looper only advance when drained, settle and await pump them until
 * a page shows the expected state. Gate sits between the download code and the file server and
 * holds one file's request, freezing a download half way. setUp installs the executor delegate and
 * clears the shared click time. tearDown undoes each global that setUp or a test changed: the
 * delegate, the service provider, the gate and the editor host.
 */
package app.sticker

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.database.entity.MaskLayout
import app.util.ArrayUtils
import app.util2.ShopUtils
import cdnserver.standin.CdnStandIn
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker
import com.fenvaro.lib.photos.download.remote.DownloadPaths
import com.fenvaro.lib.photos.editor.EditorTestHost
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.stickershop.R
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import picker.PickerLauncher
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.UUID
import testsupport.ShopFixture

/**
 * The shop's detail screens: a sticker group's (StickerShowActivity) and an item's (ShopDetailActivity), on
 * rows that the config parsers fill from the file server stand-in, with downloads run by WorkManager's test
 * driver.
 */
@RunWith(RobolectricTestRunner::class)
class ShopDetailScreensTest {
    // WorkManager's workers, so the page is seen while a download runs
    private val works = Executors.newSingleThreadExecutor()
    /**
     * As a JUnit rule, ShopFixture's setup runs before setUp and its teardown after tearDown; it
     * is handed the works executor.
     */
    @get:Rule
    val shop = ShopFixture(works)
    private val context = shop.context
    // Room's LiveData queries, so the test can wait for them
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Set only by tests that route downloads through a Gate, so tearDown can stop its server.
     */
    private var gate: Gate? = null
    /**
     * These are getters, so each use reads the fixture's current value rather than one captured at
     * construction.
     */
    private val dao get() = shop.dao
    private val workManager get() = WorkManager.getInstance(context)

    @Before
    fun setUp() {
        // Routes Room's disk work to io and main-thread posts to the Robolectric main looper. Both
        // then run only when settle drains them, which keeps page updates in step with the test.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = io.execute(runnable)
            override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().thread === Thread.currentThread()
        })
        // The last-click time is global; clearing it keeps a click from an earlier test from
        // counting against the first click here. Tests that click twice reset it again before the
        // second click.
        ShopUtils.lastClickTime = 0
    }

    @After
    fun tearDown() {
        // Null when the test used no gate.
        gate?.stop()
        // Undoes registerHost, so the next test starts without the picker launcher.
        ArrayUtils.serviceProvider = null
        ArchTaskExecutor.getInstance().setDelegate(null)
        // shutdownNow interrupts a worker or query still running instead of waiting for it.
        listOf(works, io).forEach { it.shutdownNow() }
        EditorTestHost.tearDown()
    }

    /**
     * Every database read and WorkManager future wait in these tests goes through this.
     */
    private fun <T> offMain(block: () -> T): T = shop.offMain(block)

    /** Lets the queued LiveData queries and main-thread posts run. */
    private fun settle() = repeat(6) {
        // io is single-threaded, so waiting on an empty task returns only after everything queued
        // before it has run. Idling the main looper then runs the posts those queries made. Six
        // rounds let a chain of query, post and new query finish.
        io.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun await(what: String, condition: () -> Boolean) {
        // Polls for up to 10 seconds. Settling first means each check sees the latest LiveData
        // values, and the 10 ms sleep gives the works thread time.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            settle()
            if (condition()) return
            Thread.sleep(10)
        }
        // The message names what never happened, e.g. "timed out waiting for the group's row".
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Each sync takes the config file's server path, its type name and the worker class that
     * parses it into rows.
     */
    private fun sync(path: String, type: String, parser: Class<out DownLoadConfigFileWorker>) = shop.sync(path, type, parser)
    private fun syncGroups() = sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
    private fun syncFree() = sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)

    /**
     * The queued downloads require a connected network. Marking all constraints met lets the work
     * begin on the works executor while the test keeps watching the page. The !! fails at once if
     * WorkManager was not set up with the test driver.
     */
    private fun start(id: UUID) = offMain { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id) }
    private fun run(id: UUID): WorkInfo = shop.run(id)

    /**
     * Group downloads are tagged with the group's name and item downloads with the item's
     * downloadPath, which is how the tests look them up.
     */
    private fun workTagged(tag: String) = offMain { workManager.getWorkInfosByTag(tag).get() }

    /**
     * Reads the group row, sets downloaded and writes it back, so the page opens in its use state.
     */
    private fun markGroupDownloaded(name: String) = offMain {
        dao.updateSpliceLayout(dao.findSpliceLayout(name).apply { downloaded = true })
    }

    /** The free backgrounds in the order the item page lists them. */
    private fun freeItems(): List<MaskLayout> = offMain {
        // A raw query gives the ids in position order, and List(c.count) moves the cursor once per
        // element. Each id is then loaded as a full row through the dao.
        dao.database.query("SELECT id FROM FreeSticker ORDER BY position", null).use { c ->
            List(c.count) { c.moveToNext(); c.getLong(0) }
        }.map { dao.getFreeSticker(it) }
    }

    private fun markItemDownloaded(item: MaskLayout, path: String) = offMain {
        // Sets the fields a downloaded item carries: the flag, its local path and freeType 2.
        dao.updateFreeSticker(item.apply { downloaded = true; localPath = path; freeType = 2 })
    }

    /** Opens a group's page as MainActivity.onSelected does. */
    private fun openGroup(name: String?): Pair<StickerShowActivity, StickerDetailFragment?> {
        val intent = Intent(context, StickerShowActivity::class.java)
        // With no name the intent carries no group; the activity is then expected to finish
        // without a fragment, hence the nullable cast.
        if (name != null) intent.putExtra("key-group-name", name)
        val activity = EditorTestHost.start(StickerShowActivity::class.java, intent)
        settle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.show_container) as StickerDetailFragment?
    }

    /** Opens a free background's page as FreeBackgroundAdapter does (with the editor's extras when it asked). */
    private fun openItem(position: Int, fromEditor: Boolean): Pair<ShopDetailActivity, ShopDetailFragment> {
        val intent = Intent(context, ShopDetailActivity::class.java)
            .putExtra("shop_editor_type", "free")
            .putExtra("shop_image_size", 2)
            .putExtra("shop_select_position", position)
            .putExtra("shop_request_code", 7)
            .putExtra("shop_style_type", "default")
            .putExtra("isImmersiveStatusBar", false)
        // The editor flag is present only for fromEditor; the other extras are the same in both
        // cases.
        if (fromEditor) intent.putExtra("key_is_from_editor", true)
        val activity = EditorTestHost.start(ShopDetailActivity::class.java, intent)
        settle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.shop_detail_frame_layout) as ShopDetailFragment
    }

    /** The host's services, as the start registers them: the media picker's launcher. */
    private fun registerHost() {
        // Until this runs, serviceProvider is null, and the item test shows that apply then only
        // brings the download button back.
        ArrayUtils.serviceProvider = PickerLauncher.Companion
    }

    /**
     * The result carries the picked URIs under the key the pages read.
     */
    private fun picked(vararg uris: Uri) = Intent().putParcelableArrayListExtra("key-select-uris", arrayListOf(*uris))

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private fun View.text() = (this as TextView).text.toString()

    @Test
    fun aGroupsPageShowsItsRowFromTheDatabase() {
        syncGroups()
        val (_, page) = openGroup("cute")
        // The title appears only after the synced row arrives through LiveData, so the other
        // checks wait for it.
        await("the group's row") { page!!.view!!.findViewById<View>(R.id.sticker_detail_title).text() == "Cute" }

        assertEquals("2 stickers", page!!.view!!.findViewById<View>(R.id.sticker_detail_introduction).text())
        assertEquals(View.VISIBLE, page.downloadButton.visibility)
        assertEquals(View.GONE, page.useButton.visibility)
    }

    @Test
    fun downloadingFromTheGroupsPageFillsTheProgressAndMarksTheGroupAndItsStickers() {
        syncGroups()
        // the second sticker waits, so the page is seen half way
        val gate = Gate(shop.cdn.baseUrl(), "/photolib/sticker/cute/cute_2.png").also { gate = it }
        // Downloads now go through the gate, which forwards to the fixture's server but holds the
        // request for cute_2.png until released.
        DownloadPaths.baseUrl = gate.baseUrl()
        val (_, page) = openGroup("cute")

        // The click alone shows the bar at 0%, before any work runs.
        page!!.downloadButton.performClick()
        assertEquals(View.VISIBLE, page.progressView.visibility)
        assertEquals("0%", page.progressView.text.toString())
        val work = workTagged("cute").single()
        // The work stays enqueued until start marks its network constraint met.
        assertEquals(NetworkType.CONNECTED, work.constraints.requiredNetworkType)
        start(work.id)
        // cute_1 arrives and cute_2 is held, so one sticker of two gives 50%, shown both as text
        // and as progress.
        await("half the stickers") { page.progressView.text.toString() == "50%" }
        assertEquals(50, page.progressView.progress)

        // Releasing the held request lets the second sticker through and the work end.
        gate.release.countDown()
        assertEquals(WorkInfo.State.SUCCEEDED, shop.finished(work.id).state)
        // The page switches to use only once the finished row reaches it.
        await("the finished download") { page.useButton.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.progressView.visibility)
        assertEquals(View.GONE, page.downloadButton.visibility)
        val group = offMain { dao.findSpliceLayout("cute") }
        assertTrue(group.downloaded)
        val stickers = offMain { dao.findGroupItems("cute") }
        assertEquals(listOf("cute_1", "cute_2"), stickers.map { it.fileName })
        // Each sticker row is marked downloaded, and its local file is not empty.
        stickers.forEach { assertTrue(it.downloaded); assertTrue(File(it.localPath).length() > 0) }
    }

    @Test
    fun aGroupDownloadThatFailsHalfWayBringsTheDownloadButtonBack() {
        syncGroups()
        val gate = Gate(shop.cdn.baseUrl(), "/photolib/sticker/cute/cute_2.png").also { gate = it }
        DownloadPaths.baseUrl = gate.baseUrl()
        val (_, page) = openGroup("cute")
        page!!.downloadButton.performClick()
        val work = workTagged("cute").single()
        start(work.id)
        await("half the stickers") { page.progressView.text.toString() == "50%" }

        // the server goes away before the second sticker
        shop.cdn.stop()
        // The server is stopped before the held request is released, so the gate's forward throws
        // and it answers 502, and the work ends FAILED.
        gate.release.countDown()
        assertEquals(WorkInfo.State.FAILED, shop.finished(work.id).state)
        // After the failure the page returns to download, with progress back at 0 and the group
        // still not downloaded.
        await("the page reset") { page.downloadButton.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.progressView.visibility)
        assertEquals(0, page.progressView.progress)
        assertFalse(offMain { dao.findSpliceLayout("cute") }.downloaded)
        // A new server on a free port goes back on the fixture in place of the stopped one.
        shop.cdn = CdnStandIn.start(0)
    }

    @Test
    fun losingTheNetworkCancelsTheGroupsDownloadAndAnOfflineTapOnlyWarns() {
        syncGroups()
        val (_, page) = openGroup("cute")
        page!!.downloadButton.performClick()
        val work = workTagged("cute").single()

        // Clearing the active network and sending the connectivity broadcast leads the page to
        // cancel the queued work.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        settle()
        assertEquals(WorkInfo.State.CANCELLED, offMain { workManager.getWorkInfoById(work.id).get() }.state)
        assertEquals(View.VISIBLE, page.downloadButton.visibility)
        assertEquals(View.GONE, page.progressView.visibility)

        // Reset so the second tap is taken as a new click.
        ShopUtils.lastClickTime = 0
        page.downloadButton.performClick()
        // Offline, the tap only shows the network toast: the single work tagged "cute" is still
        // the cancelled one, and the download button stays.
        assertEquals(context.getString(R.string.sticker_network_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(1, workTagged("cute").size)
        assertEquals(View.VISIBLE, page.downloadButton.visibility)
    }

    @Test
    fun aDownloadedGroupOpensWithUseAndAPageWithoutAGroupCloses() {
        syncGroups()
        // Marked before opening, so the page reads a downloaded row.
        markGroupDownloaded("party")
        val (_, page) = openGroup("party")
        await("the group's state") { page!!.useButton.visibility == View.VISIBLE }
        assertEquals(View.GONE, page!!.downloadButton.visibility)

        // Without a group name the activity finishes and shows no detail fragment.
        val (activity, none) = openGroup(null)
        assertTrue(activity.isFinishing)
        assertNull(none)
    }

    @Test
    fun theEditorsStickerShopListsTheGroupsAndHandsBackTheGroupThatIsUsed() {
        syncGroups()
        markGroupDownloaded("party")
        // Opened with the editor's extras; using a group then finishes the shop with a result, as
        // checked below.
        val intent = Intent(context, StickerShopActivity::class.java).putExtra("key_is_from_editor", true).putExtra("key_shop_style_type", "default")
        val shop = EditorTestHost.start(StickerShopActivity::class.java, intent)
        val list = shop.findViewById<RecyclerView>(R.id.sticker_group_recycler)
        // RecyclerView adds child views only while being laid out, so each poll measures and lays
        // out the list at 1080 x 4000 until both synced groups are bound.
        await("the groups") { list.measure(1080, 4000); list.layout(0, 0, 1080, 4000); list.childCount == 2 }

        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<View>(R.id.sticker_adapter_shop_name).text() == "Party" }.performClick()
        // Lets the fragment transaction and the queries the click started run.
        settle()
        // The group's page opens inside the shop as its only StickerDetailFragment.
        val page = shop.supportFragmentManager.fragments.filterIsInstance<StickerDetailFragment>().single()
        await("the group's state") { page.useButton.visibility == View.VISIBLE }
        page.useButton.performClick()

        // The group's name goes back under key-group-name with RESULT_OK, and the shop finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).resultCode)
        assertEquals("party", shadowOf(shop).resultIntent.getStringExtra("key-group-name"))
        assertTrue(shop.isFinishing)
    }

    @Test
    fun usingAGroupPicksAnImageAndOpensTheEditorWithTheGroup() {
        syncGroups()
        markGroupDownloaded("cute")
        registerHost()
        val (activity, page) = openGroup("cute")
        await("the group's state") { page!!.useButton.visibility == View.VISIBLE }

        // Use starts the picker for result; its extras ask for media type 2 and at most one image.
        page!!.useButton.performClick()
        // the picker, for one image, answering the page under request code 1
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity", pick.intent.component!!.className)
        assertEquals(listOf(2, 1), listOf(pick.intent.getIntExtra("args-media-type", 0), pick.intent.getIntExtra("args-max-select-count", 0)))
        val image = Uri.parse("content://media/external/images/media/7")
        // Feeding back one picked image makes the page start the editor with that image, the group
        // name and editor type "single".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(image))

        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.component!!.className)
        assertEquals(arrayListOf(image), editor.getParcelableArrayListExtra<Uri>("extra-image-uris"))
        assertEquals("cute", editor.getStringExtra("key_sticker_group_name"))
        assertEquals("single", editor.getStringExtra("key_editor_type"))

        // the editor opens on the picked photo with its sticker panel on the group
        val opened = EditorTestHost.editor(editor.putParcelableArrayListExtra("extra-image-uris", arrayListOf(EditorTestHost.photo())))
        // Assigned inside the wait, so it holds the panel found on the last poll.
        var panel: StickerFragment? = null
        // Waits until the sticker panel exists and has its groups loaded; before that, groups is
        // null.
        EditorTestHost.waitFor {
            panel = opened.supportFragmentManager.fragments.filterIsInstance<StickerFragment>().firstOrNull()
            panel?.groups != null
        }
        // The pager's current page must be the group the page was opened for.
        assertEquals("cute", panel!!.groups[panel!!.viewPager.currentItem].fileName)
    }

    /** Opens an item's page as the home's poster and filmstrip rows do, once its row is shown. */
    private fun openShopItem(type: String, fileName: String): Pair<ShopDetailActivity, ShopDetailFragment> {
        // Carries shop_file_name and request code 17 but no editor flag; the row is found by file
        // name and arrives later.
        val intent = Intent(context, ShopDetailActivity::class.java)
            .putExtra("shop_editor_type", type)
            .putExtra("shop_image_size", 3)
            .putExtra("shop_request_code", 17)
            .putExtra("shop_style_type", "default")
            .putExtra("shop_file_name", fileName)
        val activity = EditorTestHost.start(ShopDetailActivity::class.java, intent)
        val page = activity.supportFragmentManager.findFragmentById(R.id.shop_detail_frame_layout) as ShopDetailFragment
        // Either field being filled means the row has loaded.
        await("the item's row") { (page.posterSticker ?: page.splicingSticker) != null }
        return activity to page
    }

    /** Downloads the item, uses it on three photos picked (red, green, blue) and opens the editor that starts. */
    private fun use(activity: ShopDetailActivity, page: ShopDetailFragment): PhotoEditorActivity {
        page.downloadButton.performClick()
        // Whichever of the two the page loaded; its downloadPath tags the work.
        val item = page.posterSticker ?: page.splicingSticker
        // The fixture runs the download to its end before the page is checked.
        assertEquals(WorkInfo.State.SUCCEEDED, run(workTagged(item.downloadPath).single().id).state)
        // tag holds the item's local path once the downloaded row reaches the page.
        await("the downloaded item") { page.tag != null && !page.isDownloading }
        // After the download, the progress view acts as the use button and starts the picker with
        // request code 17 from the intent.
        page.downloadProgress.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(17, pick.requestCode)
        // Three solid-colour photos, so each photo's place in the saved picture can be found by
        // its colour.
        val photos = listOf(Color.RED, Color.GREEN, Color.BLUE).map { EditorTestHost.photo(it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(*photos.toTypedArray()))
        // The editor is started for result and given the page's local path as key_select_path.
        val editor = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(page.tag, editor.getStringExtra("key_select_path"))
        return EditorTestHost.editor(editor)
    }

    /** The part of the picture's width that its red photo reaches to. */
    private fun redReach(picture: Bitmap) = (0 until picture.width step 4).last { x ->
        (0 until picture.height step 16).any { EditorTestHost.near(picture.getPixel(x, it), Color.RED, 12) } } / picture.width.toFloat()

    /**
     * Samples every 8th pixel in both directions and reports whether any lies within 12 of the
     * colour.
     */
    private fun holds(picture: Bitmap, colour: Int) = (0 until picture.width step 8).any { x -> (0 until picture.height step 8).any { EditorTestHost.near(picture.getPixel(x, it), colour, 12) } }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun usingAPosterOrASplicingOpensTheEditorWithIt() {
        registerHost()
        sync("/photolib/poster/poster.json", "poster", PosterCollageConfigParserWorker::class.java)
        sync("/photolib/splicing/splicing.json", "splicing", SplicingCollageConfigParserWorker::class.java)
        val (posterShop, posterPage) = openShopItem("poster", "birthday_2")
        val poster = use(posterShop, posterPage)
        // the second poster of three stands in the editor and in the saved file: its frame, the
        // red photo in its place (the first poster's reaches further right)
        EditorTestHost.waitFor { poster.filterController?.layout?.id == 2 }
        val posterPicture = EditorTestHost.saved(poster)
        // The corner pixel (2, 2) must be within 12 of the frame colour.
        assertTrue(EditorTestHost.near(posterPicture.getPixel(2, 2), Color.rgb(0, 137, 123), 12))
        // redReach scans columns every 4 px and rows every 16 px, and returns the last column
        // holding red as a share of the width: red last seen at x 900 of 1000 gives 0.9. It throws
        // if no column holds red.
        assertTrue(redReach(posterPicture) < 0.92f)
        assertTrue(listOf(Color.GREEN, Color.BLUE).all { holds(posterPicture, it) })
        // Closes the poster's editor before the splicing part, which starts a new one.
        EditorTestHost.tearDown()

        // the second splicing of three: its plain background, not the first one's grey
        val (splicingShop, splicingPage) = openShopItem("splicing", "grid_2")
        val splicing = use(splicingShop, splicingPage)
        // Waits until the editor's selected layout is a splicing layout with id 2.
        EditorTestHost.waitFor { (splicing.selectedLayout as? splicing.SplicingLayout)?.id == 2 }
        val splicingPicture = EditorTestHost.saved(splicing)
        assertFalse(holds(splicingPicture, Color.rgb(238, 238, 238)))
        assertTrue(listOf(Color.RED, Color.GREEN, Color.BLUE).all { holds(splicingPicture, it) })
    }

    @Test
    fun anItemsPageDownloadsItsFile() {
        syncFree()
        // The fourth item in position order, opened from outside the editor.
        val (_, page) = openItem(3, fromEditor = false)
        await("the item's row") { page.freeSticker != null }
        val item = page.freeSticker
        assertEquals(View.VISIBLE, page.downloadButton.visibility)

        page.downloadButton.performClick()
        // The click shows 0% before the work runs.
        assertEquals(View.VISIBLE, page.downloadProgress.visibility)
        assertEquals("0%", page.downloadProgress.text.toString())
        val work = workTagged(item.downloadPath).single()
        assertEquals(WorkInfo.State.SUCCEEDED, run(work.id).state)
        // (which button the page ends on depends on whether the row or the work's end arrives first:
        // without a host, applySticker, run at the end, shows the download button again)
        await("the downloaded item") { page.freeSticker.downloaded && !page.isDownloading }
        // The bar reads 100 whichever button the page ends on.
        assertEquals(100, page.downloadProgress.progress)
        val stored = offMain { dao.getFreeSticker(item.id) }
        assertTrue(stored.downloaded)
        assertTrue(File(stored.localPath).length() > 0)
        // The page's tag is the stored local path.
        assertEquals(stored.localPath, page.tag)
    }

    @Test
    fun aFailedItemDownloadBringsTheDownloadButtonBack() {
        syncFree()
        val item = freeItems()[0]
        // Points the item at a file the server does not have, so its download work fails.
        offMain { dao.updateFreeSticker(item.apply { downloadPath = "free/paper/gone.png" }) }
        val (_, page) = openItem(0, fromEditor = false)
        await("the item's row") { page.freeSticker != null }

        page.downloadButton.performClick()
        assertEquals(WorkInfo.State.FAILED, run(workTagged("free/paper/gone.png").single().id).state)
        // The page returns to download, hides the progress and clears isDownloading. It toasts
        // "Download failed " with its trailing space, and the row stays not downloaded.
        await("the page reset") { page.downloadButton.visibility == View.VISIBLE }
        assertEquals(View.GONE, page.downloadProgress.visibility)
        assertFalse(page.isDownloading)
        assertEquals("Download failed ", ShadowToast.getTextOfLatestToast())
        assertFalse(offMain { dao.getFreeSticker(item.id) }.downloaded)
    }

    @Test
    fun usingAnItemReturnsItToTheEditorThatAskedAndNeedsAHost() {
        syncFree()
        val item = freeItems()[0]
        // Marked downloaded with a local path, so the page opens on its apply view rather than on
        // download.
        markItemDownloaded(item, "/storage/free_background/paper/paper_1")

        // no host registered (as in the app today): "apply" only brings the download button back
        val (lone, alone) = openItem(0, fromEditor = true)
        // The apply view shows once the downloaded row arrives.
        await("the item's row") { alone.downloadProgress.visibility == View.VISIBLE }
        alone.downloadProgress.performClick()
        // With no serviceProvider, apply shows the download button again and the activity stays
        // open.
        assertEquals(View.VISIBLE, alone.downloadButton.visibility)
        assertFalse(lone.isFinishing)

        registerHost()
        // Reset so the click on the second page is not held against the click on the first.
        ShopUtils.lastClickTime = 0
        val (activity, page) = openItem(0, fromEditor = true)
        await("the item's row") { page.downloadProgress.visibility == View.VISIBLE }
        // With a host the view reads Apply. The click finishes the activity with RESULT_OK and the
        // local path under key_local_path.
        assertEquals("Apply", page.downloadProgress.text.toString())
        page.downloadProgress.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("/storage/free_background/paper/paper_1", shadowOf(activity).resultIntent.getStringExtra("key_local_path"))
    }

    @Test
    fun usingAnItemOutsideTheEditorPicksImagesAndOpensTheEditorWithIt() {
        syncFree()
        val item = freeItems()[0]
        markItemDownloaded(item, "/storage/free_background/paper/paper_1")
        registerHost()
        val (activity, page) = openItem(0, fromEditor = false)
        await("the item's row") { page.downloadProgress.visibility == View.VISIBLE }

        // Outside the editor, apply starts the picker under request code 7 from the intent, asking
        // for 2 to 9 images.
        page.downloadProgress.performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity", pick.intent.component!!.className)
        assertEquals(7, pick.requestCode)
        assertEquals(listOf(2, 9), listOf(pick.intent.getIntExtra("args-min-select-count", 0), pick.intent.getIntExtra("args-max-select-count", 0)))
        val images = arrayOf(Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"))
        // The two picked images make the page start the editor for result with them, type "free",
        // the item's path and position 0.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(*images))

        val editor = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.fenvaro.lib.photos.editor.PhotoEditorActivity", editor.intent.component!!.className)
        assertEquals(arrayListOf(*images), editor.intent.getParcelableArrayListExtra<Uri>("extra-image-uris"))
        assertEquals("free", editor.intent.getStringExtra("key_editor_type"))
        assertEquals("/storage/free_background/paper/paper_1", editor.intent.getStringExtra("key_select_path"))
        assertEquals(0, editor.intent.getIntExtra("key_select_position", -1))
    }
}

/** Passes requests on to the stand-in; the request for [held] waits until [release] is counted down. */
private class Gate(private val target: String, private val held: String) {
    /**
     * Counted down once by a test; until then, requests for the held path wait.
     */
    val release = CountDownLatch(1)
    /**
     * Port 0 lets the system choose a free port, which baseUrl reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        // Every path is handled here. A request for held waits up to 10 seconds for release, then
        // proceeds whether or not release came.
        createContext("/") { exchange ->
            if (exchange.requestURI.path == held) release.await(10, TimeUnit.SECONDS)
            try {
                // Only the path is forwarded to the target; a query string is not.
                val connection = URL(target + exchange.requestURI.path).openConnection() as HttpURLConnection
                // A non-200 status is passed on with -1, which sends headers and no body.
                if (connection.responseCode != 200) {
                    exchange.sendResponseHeaders(connection.responseCode, -1)
                } else {
                    // Reads the whole body first, so its exact length can be sent.
                    val body = connection.inputStream.use { it.readBytes() }
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.use { it.write(body) }
                }
            } catch (e: IOException) {
                // When the target cannot be reached, as after its server stops, the client gets
                // 502.
                exchange.sendResponseHeaders(502, -1)
            }
            exchange.close()
        }
        // A cached pool runs each exchange on its own thread, so a held request does not block the
        // others.
        executor = Executors.newCachedThreadPool()
        start()
    }

    fun baseUrl() = "http://localhost:${server.address.port}"

    /**
     * stop(0) closes at once without waiting for exchanges in progress.
     */
    fun stop() = server.stop(0)
}
