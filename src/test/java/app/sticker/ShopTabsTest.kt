/*
 * Checks the sticker shop's list screens under Robolectric, on rows the config parser workers
 * store from the fixture's file server. The ShopFixture rule supplies the context, the DAO, the
 * server (shop.cdn) and helpers that run blocking work and WorkManager jobs off the main thread.
 * setUp syncs four config files, so every test starts with poster, splicing, free-background and
 * sticker-group rows. Each test launches an activity from an intent, polls the main looper with
 * awaitUi until an adapter holds the expected rows, then clicks rows and checks the started
 * intents, the stored rows and the files on disk. Download work is looked up by a tag equal to the
 * item's downloadPath.
 */
package app.sticker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.database.entity.BackgroundLayout
import app.database.entity.LayoutItem
import app.database.entity.MaskLayout
import app.database.entity.WatermarkLayout
import app.strings.StringsCache
import cdnserver.standin.CdnStandIn
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.stickershop.R
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity
import com.fenvaro.lib.photos.stickershop.activity.ShopActivity
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.UUID
import testsupport.ShopFixture
import com.fenvaro.lib.photos.stickershop.activity.AllPosterActivity

/** The shop's list screens on the rows the config sync stores from the file server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopTabsTest {
    @get:Rule
    val shop = ShopFixture()
    private val context = shop.context
    private val dao get() = shop.dao

    @Before
    fun setUp() {
        // as the start hands it in
        StringsCache.appContext = context
        // Each sync takes a config path on the server, a type string and the parser worker that
        // stores its rows. The tests below rely on what these store: four posters, the
        // splicingCollage2 and splicingCollage3 strips, four backgrounds, and the cute and party
        // groups.
        sync("/photolib/poster/poster.json", "poster", PosterCollageConfigParserWorker::class.java)
        sync("/photolib/splicing/splicing.json", "splicing", SplicingCollageConfigParserWorker::class.java)
        sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)
        sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
    }

    private fun <T> offMain(block: () -> T): T = shop.offMain(block)
    private fun run(id: UUID): WorkInfo = shop.run(id)
    /**
     * getWorkInfosByTag returns a future whose get() blocks, so it goes through offMain like the
     * other blocking reads here. The download helpers and tests pass an item's downloadPath as the
     * tag.
     */
    private fun workOf(tag: String) = offMain { WorkManager.getInstance(context).getWorkInfosByTag(tag).get() }
    private fun sync(path: String, type: String, parser: Class<out DownLoadConfigFileWorker>) = shop.sync(path, type, parser)

    /** Downloads an item as its detail page does, and runs the work. */
    private fun download(item: LayoutItem) {
        // single() makes the test fail if the enqueue produced no job, or more than one, under the
        // item's tag.
        DownLoadSingleFileWork.enqueueDownload(context, item)
        assertEquals(WorkInfo.State.SUCCEEDED, run(workOf(item.downloadPath).single().id).state)
    }

    /**
     * Polls for up to 10 seconds. Each turn idles the main looper so posted UI work and observer
     * deliveries run, reads the value, and returns the first one that is accepted. The 20 ms sleep
     * lets Room and WorkManager threads move on between turns. On timeout the error carries the
     * last value read, for diagnosis.
     */
    private fun <T> awaitUi(what: String, get: () -> T, accept: (T) -> Boolean): T {
        var last: T? = null
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            last = get()
            if (accept(last)) return last
            Thread.sleep(20)
        }
        throw AssertionError("$what: no matching value, last was $last")
    }

    /**
     * Every item must be a LayoutItem. Any other item throws ClassCastException rather than
     * failing an assertion.
     */
    private fun names(items: List<*>) = items.map { (it as LayoutItem).fileName }

    /**
     * A view holder exists only once the list has laid out that position, so the helper waits for
     * it. It then fetches the holder again, because awaitUi's result keeps the nullable type.
     */
    private fun RecyclerView.row(position: Int): View {
        awaitUi("row $position", { findViewHolderForAdapterPosition(position) }) { it != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Finds the row id by fileName with raw SQL, then loads the entity through the DAO.
     * moveToFirst's result is not checked, so an unknown name throws at getLong.
     */
    private fun posterItem(name: String) = offMain {
        dao.database.query("SELECT id FROM PosterSticker WHERE fileName = ?", arrayOf(name)).use { it.moveToFirst(); dao.getPosterSticker(it.getLong(0)) }
    }

    /**
     * Splicing rows live in SplicingSticker but are loaded with findWatermarkById, which returns
     * the WatermarkLayout the splicing tests read.
     */
    private fun splicingItem(name: String) = offMain {
        dao.database.query("SELECT id FROM SplicingSticker WHERE fileName = ?", arrayOf(name)).use { it.moveToFirst(); dao.findWatermarkById(it.getLong(0)) }
    }

    private fun freeItem(name: String) = offMain {
        dao.database.query("SELECT id FROM FreeSticker WHERE fileName = ?", arrayOf(name)).use { it.moveToFirst(); dao.getFreeSticker(it.getLong(0)) }
    }

    /**
     * The `!!` cannot fail, because the accept check has already required a fragment with a
     * non-null pagerAdapter.
     */
    private fun startShop(): ShopFragment {
        val activity = Robolectric.buildActivity(ShopActivity::class.java, Intent().putExtra("key_shop_style_type", "default")).setup().get()
        return awaitUi("shop page", { activity.supportFragmentManager.fragments.filterIsInstance<ShopFragment>().firstOrNull() }) { it?.pagerAdapter != null }!!
    }

    /**
     * The extras block is applied after groupName and the "white" style, so callers can add flags
     * such as key_is_show_download_icon.
     */
    private fun startPosterGroup(group: String, extras: Intent.() -> Unit = {}): PosterShopActivity {
        val intent = Intent().putExtra("groupName", group).putExtra("key_shop_style_type", "white").apply(extras)
        return Robolectric.buildActivity(PosterShopActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachTabListsTheRowsTheConfigSyncStored() {
        // Tabs are checked by title resource, in pager order: poster, filmstrip, background,
        // sticker text.
        val shop = startShop()
        val pages = shop.pagerAdapter.fragments
        assertEquals(listOf(R.string.intl_function_name_poster, R.string.intl_function_name_filmstrip, R.string.store_background, R.string.sticker_text), shop.tabItems.map { it.titleRes })

        // posters: the hot list, hot rows first
        val posters = awaitUi("posters", { names((pages[0] as PosterShopFragment).adapter.items) }) { it.size == 4 }
        // The two pairs are compared as sets. Hot rows must come before the rest, but order within
        // each pair is not fixed.
        assertEquals(setOf("holiday_1", "birthday_1"), posters.take(2).toSet())
        assertEquals(setOf("holiday_2", "birthday_2"), posters.drop(2).toSet())
        // splicing: the picker's first entry, two photos
        assertEquals("splicingCollage2", shop.splicingGroupName)
        assertEquals(listOf("strip_1", "strip_2"), awaitUi("splicing", { names((pages[1] as StickerShopFragment2).adapter.items) }) { it.size == 2 })
        // backgrounds: all of them, by position
        val backgrounds = awaitUi("backgrounds", { names((pages[2] as StickerShopFragment).adapter.items) }) { it.size == 4 }
        // Only the first two backgrounds are checked. The other two just have to make the count
        // reach four.
        assertEquals(setOf("paper_1", "sky_1"), backgrounds.take(2).toSet())
        // sticker groups, in shop order, named by their English name
        shop.viewPager.currentItem = 3
        val text = pages[3] as TextFragment
        val groups = awaitUi("groups", { text.adapter?.items }) { it != null && it.size == 2 }!!
        assertEquals(listOf("cute", "party"), groups.map { it.fileName })
        // The group's stored fileName is "cute", but the row's label reads "Cute", its English
        // name.
        assertEquals("Cute", (text.recyclerView.row(0).findViewById<TextView>(R.id.sticker_adapter_shop_name)).text.toString())
    }

    @Test
    fun tappingAnItemOpensItsDetail() {
        val shop = startShop()
        val activity = shop.requireActivity()
        val backgrounds = shop.pagerAdapter.fragments[2] as StickerShopFragment
        awaitUi("backgrounds", { backgrounds.adapter.items }) { it.size == 4 }
        // Row 1 is clicked, so the detail intent's shop_select_position must equal that adapter
        // position, 1. The other extras are checked against fixed values.
        backgrounds.recyclerView.row(1).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity", detail.component!!.className)
        assertEquals("free", detail.getStringExtra("shop_editor_type"))
        assertEquals(1, detail.getIntExtra("shop_select_position", -1))
        assertEquals(2, detail.getIntExtra("shop_image_size", -1))
        assertEquals(5, detail.getIntExtra("shop_request_code", -1))

        // a sticker group opens the group's page, named by the group's name
        shop.viewPager.currentItem = 3
        val text = shop.pagerAdapter.fragments[3] as TextFragment
        awaitUi("groups", { text.adapter?.items }) { it != null && it.size == 2 }
        // The party group sits at row 1. Its fileName travels as key-group-name, and
        // key_is_from_editor is false because the shop was not opened from the editor.
        text.recyclerView.row(1).performClick()
        val group = shadowOf(activity).nextStartedActivity
        assertEquals("com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity", group.component!!.className)
        assertEquals("party", group.getStringExtra("key-group-name"))
        assertEquals(1, group.getIntExtra("key-background-type", -1))
        assertFalse(group.getBooleanExtra("key_is_from_editor", true))
    }

    /** The home's poster and filmstrip rows open their item's page, filled, whose Download fetches the item. */
    @Test
    fun aPosterOrFilmstripRowOfTheHomeOpensItsItemsPageWhichDownloadsIt() {
        val shop = startShop()
        val activity = shop.requireActivity()
        val poster = shop.pagerAdapter.fragments[0] as PosterShopFragment
        val filmstrip = shop.pagerAdapter.fragments[1] as StickerShopFragment2
        // Each pair holds a page's list and a supplier of its items. The first item is read before
        // the click, so the detail page it opens can be matched to it by fileName.
        for ((list, items) in listOf(poster.recyclerView to { poster.adapter.items }, filmstrip.recyclerView to { filmstrip.adapter.items })) {
            val item = awaitUi("rows", items) { it.isNotEmpty() }[0] as LayoutItem
            list.row(0).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            // The captured intent is replayed into a real ShopDetailActivity, so its fragment
            // loads the item exactly as a launch from the list would.
            val detail = Robolectric.buildActivity(ShopDetailActivity::class.java, intent).setup().get()
            val page = detail.supportFragmentManager.findFragmentById(R.id.shop_detail_frame_layout) as ShopDetailFragment
            // A poster fills posterSticker and a filmstrip fills splicingSticker. Whichever is
            // non-null is the shown item.
            val shown = awaitUi("the item's page", { page.posterSticker ?: page.splicingSticker }) { it != null }!!
            assertEquals(item.fileName, shown.fileName)
            page.downloadButton.performClick()
            assertEquals(WorkInfo.State.SUCCEEDED, run(workOf(item.downloadPath).single().id).state)
            // A BackgroundLayout came from the poster table, anything else from the splicing
            // table. The stored row must be marked downloaded and must point to a non-empty file.
            val stored = if (shown is BackgroundLayout) posterItem(item.fileName) else splicingItem(item.fileName)
            assertTrue(stored.downloaded && File(stored.localPath).length() > 0)
        }
    }

    @Test
    fun downloadingFromTheListFillsTheProgressAndMarksTheRowDownloaded() {
        val activity = startPosterGroup("posterCollage2") { putExtra("key_is_show_download_icon", true) }
        val page = activity.posterFragment
        awaitUi("posters", { names(page.adapter.items) }) { it.size == 2 }
        // The position is looked up by name because the row order within the group is not
        // asserted.
        val position = names(page.adapter.items).indexOf("holiday_1")
        val row = page.recyclerView.row(position)

        row.findViewById<View>(R.id.iv_free_shop_download).performClick()
        // the row shows the download running
        val running = awaitUi("running", { page.recyclerView.row(position) }) { it.findViewById<View>(R.id.circle_progress).visibility == View.VISIBLE }
        assertEquals("0%", running.findViewById<TextView>(R.id.tv_free_shop_progress).text.toString())
        // the row is stored as downloading before the work runs
        awaitUi("stored", { posterItem("holiday_1").downloadState }) { it == 1 }
        val id = workOf(posterItem("holiday_1").downloadPath).single().id
        assertEquals(WorkInfo.State.SUCCEEDED, run(id).state)

        // The tests treat posterType 2 as downloaded. The item is found by name in the refreshed
        // adapter list.
        val done = awaitUi("downloaded", { page.adapter.items.map { it as BackgroundLayout }.first { it.fileName == "holiday_1" } }) { it.posterType == 2 }
        assertEquals(100, done.progress)
        assertTrue(File(done.localPath).exists())
        // The row is looked up by name again instead of reusing position. Once downloaded, both
        // the download icon and the progress circle are gone.
        val shown = awaitUi("row", { page.recyclerView.row(names(page.adapter.items).indexOf("holiday_1")) }) { it.findViewById<View>(R.id.iv_free_shop_download).visibility == View.GONE }
        assertEquals(View.GONE, shown.findViewById<View>(R.id.circle_progress).visibility)
    }

    @Test
    fun aResultShopHandsBackThePickedDownloadedItem() {
        // Downloads one item per shop first, so each has a local file to hand back.
        download(freeItem("sky_2"))
        download(posterItem("holiday_2"))
        download(splicingItem("strip_2"))
        // Bundles a result shop: its activity, suppliers for the list and its items, the name to
        // pick, and a check of the result intent's extras given the picked path and zero-based
        // position.
        class Shop(val activity: AppCompatActivity, val list: () -> RecyclerView, val items: () -> List<*>, val name: String, val extras: (Intent, String, Int) -> Unit)
        val free = Robolectric.buildActivity(FreeBackgroundActivity::class.java, Intent().putExtra("key_shop_style_type", "white")).setup().get()
        val poster = startPosterGroup("posterCollage2")
        val splicing = Robolectric.buildActivity(SplicingShopActivity::class.java,
            Intent().putExtra("groupName", "splicingCollage2").putExtra("key_shop_style_type", "white")).setup().get()
        val shops = listOf(
            Shop(free, { free.freeFragment.recyclerView }, { free.freeFragment.adapter.items }, "sky_2") { result, path, position ->
                assertEquals(path, result.getStringExtra("freePath")); assertEquals(position + 1, result.getIntExtra("freePosition", -1)) },
            Shop(poster, { poster.posterFragment.recyclerView }, { poster.posterFragment.adapter.items }, "holiday_2") { result, path, position ->
                assertEquals(path, result.getStringExtra("posterPath")); assertEquals(position + 1, result.getIntExtra("posterPosition", -1)) },
            Shop(splicing, { splicing.shopFragment.recyclerView }, { splicing.shopFragment.adapter.items }, "strip_2") { result, path, position ->
                assertEquals(path, result.getStringExtra("splicingPath")); assertEquals(position + 1, result.getIntExtra("posterPosition", -1))
                assertTrue(result.getBooleanExtra("splicingClick", false)) })

        for (shop in shops) {
            val items = awaitUi(shop.name, shop.items) { names(it).contains(shop.name) }
            val position = names(items).indexOf(shop.name)
            val picked = items[position] as LayoutItem
            assertTrue(File(picked.localPath).exists())
            shop.list().row(position).performClick()
            // A download-enabled shop starts the detail page for a result, carrying the file name
            // and key_is_from_editor, and waits for its answer.
            val request = shadowOf(shop.activity).nextStartedActivityForResult
            assertEquals("com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity", request.intent.component!!.className)
            assertEquals(shop.name, request.intent.getStringExtra("shop_file_name"))
            assertTrue(request.intent.getBooleanExtra("key_is_from_editor", false))

            // the detail page applies the item and hands its file back
            shadowOf(shop.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("key_local_path", picked.localPath))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(shop.name, Activity.RESULT_OK, shadowOf(shop.activity).resultCode)
            shop.extras(shadowOf(shop.activity).resultIntent, picked.localPath, position)
            assertTrue(shop.activity.isFinishing)
        }
    }

    @Test
    fun aDownloadedRowWhoseFileIsGoneIsShownAndStoredAsNotDownloaded() {
        download(splicingItem("strip_1"))
        // strip_2 is stored as downloaded, but its path does not exist. strip_1 was really
        // downloaded above and serves as the control.
        val gone = splicingItem("strip_2").apply { splicingType = 2; progress = 100; downloadState = 2; downloaded = true; localPath = "/nowhere/strip_2" }
        offMain { dao.updateWatermark(gone) }

        val activity = Robolectric.buildActivity(SplicingShopActivity::class.java,
            Intent().putExtra("groupName", "splicingCollage2").putExtra("key_shop_style_type", "white")).setup().get()
        val items = awaitUi("splicing", { activity.shopFragment.adapter.items.map { it as WatermarkLayout } }) { it.size == 2 }
        assertEquals(2, items.first { it.fileName == "strip_1" }.splicingType)
        // A missing file turns the row back to splicingType 1, progress 0 and downloadState 0 in
        // the adapter.
        assertEquals(listOf(1, 0, 0), items.first { it.fileName == "strip_2" }.let { listOf(it.splicingType, it.progress, it.downloadState) })
        // The database row is rewritten the same way, but asynchronously, so the test waits for
        // it. strip_1's real file keeps it at type 2.
        val stored = awaitUi("stored", { splicingItem("strip_2") }) { it.splicingType == 1 }
        assertEquals(listOf(0, 0), listOf(stored.progress, stored.downloadState))
        assertEquals(2, splicingItem("strip_1").splicingType)
    }

    @Test
    fun aRunningDownloadsProgressReachesTheRowOfTheFileItDownloads() {
        val activity = Robolectric.buildActivity(SplicingShopActivity::class.java,
            Intent().putExtra("groupName", "splicingCollage2").putExtra("key_shop_style_type", "white")).setup().get()
        val page = activity.shopFragment
        awaitUi("splicing", { page.adapter.items }) { it.size == 2 }
        // Progress data names strip_2 and carries 40 percent under the keys the observer reads.
        val progress = Data.Builder().putString("key-download-group-name", "strip_2").putInt("key-download-state", 2).putInt("key-download-progress", 40).build()
        val running = WorkInfo(UUID.randomUUID(), WorkInfo.State.RUNNING, setOf(splicingItem("strip_2").downloadPath), Data.EMPTY, progress, 1, 0)

        // onChanged is called directly. The ENQUEUED info has no tags and no progress, so it must
        // leave every row alone. The RUNNING info is tagged with strip_2's downloadPath.
        DownloadProgressObserver2(page).onChanged(listOf(WorkInfo(UUID.randomUUID(), WorkInfo.State.ENQUEUED, emptySet()), running))
        // The rows are read right after onChanged with no waiting, so the observer must update the
        // adapter items synchronously. Only strip_2 gets 40.
        val rows = page.adapter.items.map { it as WatermarkLayout }
        assertEquals(40, rows.first { it.fileName == "strip_2" }.progress)
        assertEquals(0, rows.first { it.fileName == "strip_1" }.progress)
    }

    @Test
    fun aDownloadThatCantRunLeavesTheRowNotDownloadedAndSaysWhy() {
        val activity = startPosterGroup("posterCollage2") { putExtra("key_is_show_download_icon", true) }
        val page = activity.posterFragment
        awaitUi("posters", { page.adapter.items }) { it.size == 2 }
        val position = names(page.adapter.items).indexOf("holiday_1")
        val item = posterItem("holiday_1")

        // no network: nothing is enqueued
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is saved so it can be restored before the server-failure step.
        // Otherwise the second tap would hit the no-network branch again.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        page.recyclerView.row(position).findViewById<View>(R.id.iv_free_shop_download).performClick()
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast())
        // With no network the tap only shows a toast. No work exists under the item's tag.
        assertTrue(workOf(item.downloadPath).isEmpty())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // the server fails: the row is stored and shown as not downloaded, with its download button
        shop.cdn.stop()
        page.recyclerView.row(position).findViewById<View>(R.id.iv_free_shop_download).performClick()
        awaitUi("stored", { posterItem("holiday_1").downloadState }) { it == 1 }
        val id = workOf(item.downloadPath).single().id
        assertEquals(WorkInfo.State.FAILED, run(id).state)
        // The toast text is matched exactly, including its trailing space.
        awaitUi("toast", { ShadowToast.getTextOfLatestToast() }) { it == "Download failed " }
        val stored = posterItem("holiday_1")
        assertFalse(stored.downloaded)
        // After the failure the stored row and the adapter row are both back to not downloaded
        // with zero progress, and the download button shows again.
        assertEquals(listOf(1, 0, 0), listOf(stored.posterType, stored.progress, stored.downloadState))
        val row = page.adapter.items.map { it as BackgroundLayout }.first { it.fileName == "holiday_1" }
        assertEquals(listOf(1, 0), listOf(row.posterType, row.progress))
        assertEquals(View.VISIBLE, page.recyclerView.row(position).findViewById<View>(R.id.iv_free_shop_download).visibility)
        // Starts a new server and stores it in the fixture, replacing the stopped one.
        shop.cdn = CdnStandIn.start(0)
    }

    @Test
    fun backFromTheBackgroundShopHandsBackAPositionOnlyWhenTheSelectionLostItsFile() {
        val kept = Robolectric.buildActivity(FreeBackgroundActivity::class.java, Intent().putExtra("key_shop_style_type", "white")).setup().get()
        val listed = awaitUi("backgrounds", { kept.freeFragment.adapter.items.map { it as MaskLayout } }) { it.size == 4 }
        // The list is unchanged and nothing is picked, so back finishes the activity with
        // RESULT_CANCELED.
        kept.onBackPressed()
        assertTrue(kept.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(kept).resultCode)

        // the selected background (one-based position 2) is downloaded, but its file is gone
        val second = freeItem(listed[1].fileName)
        // listed[1] is zero-based index 1, the one-based selectPosition 2 passed below. It is
        // marked downloaded with a path that does not exist.
        offMain { dao.updateFreeSticker(second.apply { freeType = 2; downloaded = true; localPath = "/nowhere/${second.fileName}" }) }
        val lost = Robolectric.buildActivity(FreeBackgroundActivity::class.java,
            Intent().putExtra("key_shop_style_type", "white").putExtra("selectPosition", 2)).setup().get()
        val items = awaitUi("backgrounds", { lost.freeFragment.adapter.items.map { it as MaskLayout } }) { it.size == 4 }
        // On load the lost file turns the row back to freeType 1.
        assertEquals(listOf(second.fileName, 1), listOf(items[1].fileName, items[1].freeType))
        lost.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(lost).resultCode)
        // Because the selection lost its file, back returns RESULT_OK with freePosition 0 and no
        // freePath.
        assertEquals(0, shadowOf(lost).resultIntent.getIntExtra("freePosition", -1))
        assertNull(shadowOf(lost).resultIntent.getStringExtra("freePath"))
    }

    @Test
    fun aPhotoCountWithNoPostersEmptiesThePosterPage() {
        val shop = startShop()
        val page = shop.pagerAdapter.fragments[0] as PosterShopFragment
        awaitUi("posters", { page.adapter.items }) { it.size == 4 }
        // entry 2 is two photos: the holiday posters
        shop.posterRecycler.row(2).performClick()
        awaitUi("two photos", { names(page.adapter.items).toSet() }) { it == setOf("holiday_1", "holiday_2") }
        // entry 1 is one photo, for which the server holds no posters
        shop.posterRecycler.row(1).performClick()
        assertEquals("posterCollage1", shop.groupName)
        // posterCollage1 has no stored posters, so both the adapter and the visible list must
        // become empty, not keep the previous rows.
        awaitUi("one photo", { names(page.adapter.items) }) { it.isEmpty() }
        assertEquals(0, awaitUi("rows shown", { page.recyclerView.childCount }) { it == 0 })
    }

    @Test
    fun aSplicingPickerEntryListsItsGroupOnTheSplicingPage() {
        val shop = startShop()
        val page = shop.pagerAdapter.fragments[1] as StickerShopFragment2
        awaitUi("splicing", { names(page.adapter.items) }) { it.size == 2 }
        // entry 1 is three photos
        shop.splicingRecycler.row(1).performClick()
        assertEquals("splicingCollage3", shop.splicingGroupName)
        assertEquals(setOf("grid_1", "grid_2"), awaitUi("group", { names(page.adapter.items).toSet() }) { it == setOf("grid_1", "grid_2") })
    }

    /** The all-posters screen holds the poster shop alone: no other page lies under it in its container. */
    @Test
    fun theAllPostersScreenHoldsThePosterShopAlone() {
        val activity = Robolectric.buildActivity(AllPosterActivity::class.java, Intent().putExtra("shop_style_type", "default")).setup().get()
        // Idling once lets the activity's fragment transactions commit before the container is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle()

        // Only fragments whose id is the poster container are kept. The list must contain exactly
        // the activity's shopFragment.
        val inContainer = activity.supportFragmentManager.fragments.filter { it.id == R.id.poster_shop_fragment }
        assertEquals(listOf(activity.shopFragment), inContainer)
        // the poster rows are on screen
        awaitUi("posters", { names(activity.shopFragment.adapter.items) }) { it.size == 4 }
    }
}
