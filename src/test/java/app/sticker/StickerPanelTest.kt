/*
 * Tests the editor's sticker panel, StickerFragment, inside PanelHostActivity. The host records
 * what the panel hands it in selected, calls and attached. groups() stores the sticker-group
 * config and downloads the named groups. Custom cutouts are files written into a stickerCustom
 * folder under the pictures storage path. openPanel adds the panel and waits for its first group
 * list. page() then finds child pages across fragment managers, and await polls the main looper
 * until Room and the pages catch up. tearDown deletes the folder and clears
 * ArrayUtils.serviceProvider so neither leaks into the next test.
 */
package app.sticker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import app.dialog.CutoutDialogFragment
import app.sticker.adapter.CustomStickerAdapter
import app.sticker.adapter.StickerItemAdapter
import app.util.ArrayUtils
import app.util2.ShopUtils
import com.fenvaro.lib.photos.stickershop.R
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import picker.PickerLauncher
import java.io.File
import java.time.Duration
import testsupport.ShopFixture

/**
 * The photo editor's sticker panel (StickerFragment) in a test-only host, on the shop's database
 * filled by the config parser and the group download against the file server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class StickerPanelTest {
    @get:Rule
    val shop = ShopFixture()
    private val context = shop.context
    /**
     * A getter, so the path is recomputed from ShopUtils at each use.
     */
    private val customFolder get() = File(ShopUtils.getStoragePath(context, Environment.DIRECTORY_PICTURES) + "/stickerCustom")

    @After
    fun tearDown() {
        // Only one test sets the provider. Clearing it here keeps the other tests from inheriting
        // it.
        ArrayUtils.serviceProvider = null
        customFolder.deleteRecursively()
    }

    private fun <T> offMain(block: () -> T): T = shop.offMain(block)

    /** The sticker groups of the config (cute, party), then the named ones downloaded as the shop's detail page does. */
    private fun groups(vararg downloaded: String) {
        shop.sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        for (group in downloaded) {
            // Each named group must download successfully. Groups that are not named stay
            // config-only.
            assertEquals(WorkInfo.State.SUCCEEDED, shop.downloadGroup(group).state)
        }
    }

    /** Runs the main looper and waits until [done] holds, as Room's and the page's threads work on. */
    private fun <T> await(what: String, get: () -> T, done: (T) -> Boolean): T {
        // Allows up to 20 seconds. The value is read once before the first check, so one that
        // already holds returns without idling. idleFor advances the looper clock by 100 ms, so
        // delayed posts run too, not just pending ones.
        val deadline = System.currentTimeMillis() + 20000
        var last = get()
        while (!done(last)) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("$what: last was $last")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            last = get()
        }
        return last
    }

    /**
     * Without a measured size the list creates no view holders. An exact 1080×800 measure and
     * layout makes findViewHolderForAdapterPosition return rows.
     */
    private fun RecyclerView.laidOut(): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 800)
        return this
    }

    /** The panel as the editor opens it, in the host, once its first list of groups has arrived. */
    private fun openPanel(args: Bundle = Bundle()): Pair<PanelHostActivity, StickerFragment> {
        val host = Robolectric.buildActivity(PanelHostActivity::class.java).setup().get()
        val panel = StickerFragment().apply { arguments = args }
        // commitNow attaches the panel before the wait. A non-null groups means its first list has
        // arrived, and the extra idle lets the pager and tabs bind to it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, panel).commitNow()
        await("groups", { panel.groups }) { it != null }
        shadowOf(Looper.getMainLooper()).idle()
        return host to panel
    }

    /**
     * Searches the host's fragments and their direct children. single(which) fails when no page
     * matches, or more than one does.
     */
    private inline fun <reified F> PanelHostActivity.page(which: (F) -> Boolean = { true }): F =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<F>().single(which)

    /**
     * Sets the file's last-modified time so the tests control the newest-first order.
     */
    private fun writeSticker(name: String, modified: Long, bytes: ByteArray = png): File =
        File(customFolder.apply { mkdirs() }, name).apply { writeBytes(bytes); setLastModified(modified) }

    private val png = javaClass.getResource("/cdnserver/files/photolib/sticker/cute/cute.png")!!.readBytes()

    private fun customCells(host: PanelHostActivity): List<String?> {
        val page = host.page<CustomStickerFragment>()
        val adapter = page.recyclerView.adapter as CustomStickerAdapter
        val items = await("custom page", { adapter.items.toList() }) { it.isNotEmpty() }
        // Cell 0 is always the add cell, with the sticker_add icon and no path. It maps to null in
        // the result.
        assertEquals(R.drawable.sticker_add, items[0].iconRes)
        return items.map { it.path?.let { path -> File(path).name } }
    }

    @Test
    fun thePanelListsTheDownloadedGroupsOnlyAfterTheCustomPage() {
        // cute has only its config row and is not downloaded, so it is left out. Only party joins
        // the custom page.
        groups("party")
        val (_, panel) = openPanel()

        assertEquals(listOf("custom", "party"), panel.groups.map { it.fileName })
        assertEquals(2, panel.viewPager.adapter!!.count)
        assertSame(panel.groups, panel.tabAdapter.groups)
        // the first load opens the first downloaded group, not the custom page
        assertEquals(1, panel.viewPager.currentItem)
        assertEquals(1, panel.tabAdapter.selectedIndex)
    }

    @Test
    fun aGroupsPageShowsItsStickersAndATapHandsOneToTheHost() {
        groups("party")
        val (host, _) = openPanel()
        val page = host.page<StickerGroupFragment> { it.groupName == "party" }
        val list = page.requireView().findViewById<RecyclerView>(R.id.sticker_show_list)
        val adapter = list.adapter as StickerItemAdapter
        val stickers = await("stickers", { adapter.items }) { it != null && it.size == 2 }

        // Sorted because the order of stickers in a group is not asserted. Each one must have a
        // non-empty local file.
        assertEquals(listOf("party_1", "party_2"), stickers.map { it.fileName }.sorted())
        stickers.forEach { assertTrue(File(it.localPath).length() > 0) }
        list.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The host receives the tapped sticker paired with 0.
        assertEquals(listOf(stickers[1] to 0), host.selected)
    }

    @Test
    fun theCustomPageListsTheUsersCutoutsNewestFirst() {
        // newer is 60 seconds after older, and oldest is earlier than both, so the expected order
        // after the add cell is newer, older, oldest.
        writeSticker("older.png", 1_700_000_000_000)
        writeSticker("newer.png", 1_700_000_060_000)
        writeSticker("oldest.png", 1_699_000_000_000)
        val (host, _) = openPanel()

        assertEquals(listOf(null, "newer.png", "older.png", "oldest.png"), customCells(host))
    }

    /** A cutout tapped goes to the host as a sticker; the add cell picks a photo, which the cutout dialog takes. */
    @Test
    fun aCutoutTapHandsItOnAndTheAddCellPicksAPhotoToCutOut() {
        // Registers PickerLauncher as the provider, so the add cell can start the gallery picker.
        ArrayUtils.serviceProvider = PickerLauncher.Companion
        val mine = writeSticker("mine.png", 1_700_000_000_000)
        val (host, _) = openPanel()
        customCells(host)
        val list = host.page<CustomStickerFragment>().recyclerView.laidOut()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The cutout is handed over with its own file path and type 2.
        assertEquals(listOf(mine.path to 2), host.selected.map { (sticker, _) -> sticker.localPath to sticker.type })

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals("com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity", pick.intent.component!!.className)
        // The gallery's answer carries the picked path under key-select-paths. The panel must open
        // a CutoutDialogFragment on that same path.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("key-select-paths", arrayListOf(mine.path)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mine.path, host.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<CutoutDialogFragment>().single().imagePath)
    }

    @Test
    fun theCustomPageLeavesOutEmptyFilesAndFormatsItDoesNotList() {
        writeSticker("cut.jpg", 1_700_000_000_000)
        writeSticker("empty.png", 1_700_000_010_000, ByteArray(0))
        writeSticker("cut.webp", 1_700_000_020_000)
        writeSticker("notes.txt", 1_700_000_030_000)
        writeSticker("noextension", 1_700_000_040_000)
        val (host, _) = openPanel()

        // Only cut.jpg is listed. The zero-byte png, the webp, the txt and the file with no
        // extension are all left out.
        assertEquals(listOf(null, "cut.jpg"), customCells(host))
    }

    @Test
    fun aRequestedGroupOpensItsPageAndTheShopsAnswerSelectsTheGroupItNames() {
        groups("cute", "party")
        val (host, panel) = openPanel(Bundle().apply {
            putString("key-group-name", "party")
            putBoolean("key_is_from_editor", true)
        })
        assertEquals(listOf("custom", "cute", "party"), panel.groups.map { it.fileName })
        // The requested party group opens on page 2 of custom, cute and party.
        assertEquals(2, panel.viewPager.currentItem)

        // the shop link asks the sticker shop for a group, as the editor's panel does; each visit
        // answers once
        fun visitShop(answer: String): Intent {
            panel.requireView().findViewById<View>(R.id.sticker_shop).performClick()
            val shop = shadowOf(host).nextStartedActivityForResult.intent
            shadowOf(host).receiveResult(shop, Activity.RESULT_OK, Intent().putExtra("key-group-name", answer))
            shadowOf(Looper.getMainLooper()).idle()
            return shop
        }
        // a name the panel doesn't hold falls back to the first group
        val shop = visitShop("gone")
        assertEquals("com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity", shop.component!!.className)
        assertEquals(0, shop.getIntExtra("key-background-type", -1))
        assertTrue(shop.getBooleanExtra("key_is_from_editor", false))
        // An unknown answer falls back to page 1, the first group.
        assertEquals(1, panel.viewPager.currentItem)
        visitShop("party")
        assertEquals(2, panel.viewPager.currentItem)
        assertEquals(2, panel.tabAdapter.selectedIndex)
    }

    @Test
    fun cancelAndConfirmTellTheHostAndATabTapReopensACollapsedPanel() {
        groups("cute", "party")
        val (host, panel) = openPanel()
        val view = panel.requireView()

        view.findViewById<View>(R.id.sticker_cancel).performClick()
        view.findViewById<View>(R.id.sticker_confirm).performClick()
        // Cancel records refresh then attached, and confirm records setup then attached, each
        // handing the host this same panel.
        assertEquals(listOf("refresh", "attached", "setup", "attached"), host.calls)
        assertSame(panel, host.attached)

        view.findViewById<View>(R.id.sticker_stretch).performClick()
        // The stretch button collapses the panel. Tapping tab 2 expands it again and moves the
        // pager to that group.
        assertFalse(panel.expanded)
        panel.tabList.laidOut().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertTrue(panel.expanded)
        assertEquals(2, panel.viewPager.currentItem)
    }
}
