/*
 * Runs the shop's config sync and file downloads through WorkManager's test driver against the
 * CdnStandIn server, which ShopFixture owns along with the context, the DAO and the work runner.
 * sync enqueues one config as the start does and requires every resulting work to succeed. The
 * parsers' results are then read back as row counts, single rows and the version codes kept in the
 * package's preferences under the type followed by "versionCode". serve puts a local HttpServer in
 * front of shop.cdn that changes one file and relays the rest, and it repoints
 * DownloadPaths.baseUrl to itself. The tests that stop shop.cdn start a new one at their end for
 * the tests that follow.
 */
package com.fenvaro.lib.photos.download.remote

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.database.entity.MaskLayout
import app.database.entity.SpliceLayout
import app.strings.StringDownloadTask
import app.strings.StringsCache
import cdnserver.standin.CdnStandIn
import com.alibaba.fastjson.JSON
import com.fenvaro.camera.app.CApplication
import com.fenvaro.lib.photos.stickershop.prepare.CutoutBackgroundConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.CutoutStencilConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.FreeCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.MosaicConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.PosterCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.SplicingCollageConfigParserWorker
import com.fenvaro.lib.photos.stickershop.prepare.StickerConfigFileParserWork
import com.fenvaro.lib.photos.stickershop.prepare.StickerGroupConfigFileParserWork
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.UUID
import testsupport.ShopFixture
import java.util.concurrent.atomic.AtomicInteger

/** The shop's config sync and downloads, run by WorkManager's test driver against the file server stand-in. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    @get:Rule
    val shop = ShopFixture()
    /**
     * Read once, when the test instance is built; dao is a getter so that it reads the fixture's
     * current DAO each time.
     */
    private val context = shop.context
    private val dao get() = shop.dao
    /**
     * The preferences named after the package, where each parser keeps its type's version code,
     * for example "sticker" plus "versionCode".
     */
    private val prefs get() = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    /**
     * Room refuses queries on the main thread by default, so every DAO and database call in this
     * class goes through this helper.
     */
    private fun <T> offMain(block: () -> T): T = shop.offMain(block)
    private fun run(id: UUID): WorkInfo = shop.run(id)

    /** Enqueues a config the way the start does, and runs it. */
    private fun sync(path: String, type: String, parser: Class<out DownLoadConfigFileWorker>) =
        shop.sync(path, type, parser).forEach { assertEquals(WorkInfo.State.SUCCEEDED, it.state) }

    /**
     * COUNT(*) always returns exactly one row, so reading column 0 after moveToFirst gives the
     * count, including 0 for an empty table.
     */
    private fun count(table: String): Int = offMain {
        dao.database.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }
    }

    /** A server that answers [path] with [body] and passes the other requests on to the stand-in; DownloadPaths points at it. */
    private fun serve(path: String, body: String): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        // Each request is answered with status 200. The chosen path gets the given body, and every
        // other path is fetched from shop.cdn and relayed unchanged.
        createContext("/") { exchange ->
            val bytes = if (exchange.requestURI.path == path) body.toByteArray() else URL(shop.cdn.baseUrl() + exchange.requestURI.path).readBytes()
            // The length is sent first because the whole body is already in memory; that length is
            // then written exactly.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
        // Set after start(), so the port is the one that was actually bound. From here on, every
        // worker that builds URLs from DownloadPaths asks this server.
        DownloadPaths.baseUrl = "http://localhost:${address.port}"
    }

    /**
     * Eight configs, each given as its path, its type key (which also names its version
     * preference) and the parser that runs on it.
     */
    private fun syncAll() {
        sync("/photolib/background_cutout/cutout_background_1.json", "cutout_background", CutoutBackgroundConfigParserWorker::class.java)
        sync("/photolib/cutout_stencil/cutout_stencil_1.json", "cutout_stencil", CutoutStencilConfigParserWorker::class.java)
        sync("/photolib/mosaic/mosaic.json", "mosaic", MosaicConfigParserWorker::class.java)
        sync("/photolib/sticker/sticker.json", "sticker", StickerConfigFileParserWork::class.java)
        sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        sync("/photolib/poster/poster.json", "poster", PosterCollageConfigParserWorker::class.java)
        sync("/photolib/splicing/splicing.json", "splicing", SplicingCollageConfigParserWorker::class.java)
        sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)
    }

    @Test
    fun configSyncFillsEachKindAndSkipsAnUnchangedVersion() {
        syncAll()
        // Each kind's expected rows in the served configs: two groups, and four items for every
        // kind except stickers, which have two.
        val tables = mapOf(
            "StickerGroup" to 2, "Sticker" to 2, "FreeGroup" to 2, "FreeSticker" to 4, "PosterGroup" to 2, "PosterSticker" to 4,
            "SplicingGroup" to 2, "SplicingSticker" to 4, "MosaicGroup" to 2, "Mosaic" to 4, "CutoutBackgroundGroup" to 2,
            "CutoutBackground" to 4, "CutoutStencilGroup" to 2, "CutoutStencil" to 4)
        // The table name is the assertion's message, so a failure names the kind whose count is
        // off.
        tables.forEach { (table, rows) -> assertEquals(table, rows, count(table)) }
        for (type in listOf("cutout_background", "cutout_stencil", "mosaic", "sticker", "sticker_group", "poster", "splicing", "free_background")) {
            // For example, "free_background" + "versionCode" reads "free_backgroundversionCode",
            // and each config served here is at version "1".
            assertEquals(type, "1", prefs.getString(type + "versionCode", null))
        }

        // the same version again: the parsers don't run, so a row removed here stays removed
        offMain { dao.database.openHelper.writableDatabase.execSQL("DELETE FROM FreeSticker") }
        // Removes the finished work, so the same unique work can be enqueued and run again rather
        // than being kept as done.
        WorkManager.getInstance(context).pruneWork().result.get()
        sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)
        // Still 0: the stored version "1" matched the served one, so the parser did not refill the
        // table.
        assertEquals(0, count("FreeSticker"))
        // a new version runs the parser again
        prefs.edit().putString("free_backgroundversionCode", "0").commit()
        WorkManager.getInstance(context).pruneWork().result.get()
        sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)
        assertEquals(4, count("FreeSticker"))
    }

    @Test
    fun downloadingOneItemStoresItsFileAndMarksTheRow() {
        sync("/photolib/free/free.json", "free_background", FreeCollageConfigParserWorker::class.java)
        // Picks the row by its download path, which is known from the served config, rather than
        // by an id.
        val item = offMain { dao.database.query("SELECT id FROM FreeSticker WHERE downloadPath = 'free/sky/sky_2.png'", null).use { it.moveToFirst(); it.getLong(0) } }
        val bg = offMain { dao.getFreeSticker(item) } as MaskLayout

        // The work is tagged with the item's download path, which is how the next line finds it;
        // single() requires exactly one such work.
        DownLoadSingleFileWork.enqueueDownload(context, bg)
        val id = offMain { WorkManager.getInstance(context).getWorkInfosByTag(bg.downloadPath).get().single().id }
        assertEquals(WorkInfo.State.SUCCEEDED, run(id).state)

        val stored = offMain { dao.getFreeSticker(item) } as MaskLayout
        assertTrue(stored.downloaded)
        // After a success: freeType 2, progress 100 and downloadState 2. The failure test below
        // expects 0 and 0 in the same two fields.
        assertEquals(listOf(2, 100, 2), listOf(stored.freeType, stored.progress, stored.downloadState))
        val file = File(stored.localPath)
        // The file is placed under the download root, in the type's folder, then the group's
        // folder, and named without the .png extension.
        assertEquals(File(DownloadPaths.downloadRoot(context), "free_background/sky/sky_2"), file)
        // Byte-for-byte the same as the resource that the server returns for that path.
        assertTrue(file.readBytes().contentEquals(javaClass.getResource("/cdnserver/files/photolib/free/sky/sky_2.png")!!.readBytes()))
    }

    @Test
    fun downloadingAStickerGroupFetchesItsManifestAndFiles() {
        sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        // The group sync alone creates no item rows; they only appear after the group itself is
        // downloaded.
        assertTrue(offMain { dao.findGroupItems("party") }.isEmpty())

        assertEquals(WorkInfo.State.SUCCEEDED, shop.downloadGroup("party").state)

        val stickers = offMain { dao.findGroupItems("party") }
        // Both of the manifest's stickers are stored, in this order, and each has a file that is
        // not empty.
        assertEquals(listOf("party_1", "party_2"), stickers.map { it.fileName })
        stickers.forEach { assertTrue(it.downloaded); assertTrue(File(it.localPath).length() > 0) }
        // The group row is read through findSpliceLayout; it is marked downloaded and its local
        // file exists.
        val group = offMain { dao.findSpliceLayout("party") }
        assertTrue(group.downloaded)
        assertTrue(File(group.localPath).exists())
    }

    @Test
    fun aStickerGroupWhoseManifestCantBeReadIsNotMarkedDownloaded() {
        sync("/photolib/sticker/sticker_group.json", "sticker_group", StickerGroupConfigFileParserWork::class.java)
        // the group's manifest, its second sticker without a position
        val manifest = JSON.parseObject(javaClass.getResource("/cdnserver/files/photolib/STICKER/party/sticker.json")!!.readText())
        // Only the second sticker loses its position, so the first one would still parse on its
        // own.
        manifest.getJSONArray("sticker").getJSONObject(1).remove("position")
        val server = serve("/photolib/STICKER/party/sticker.json", manifest.toJSONString())

        // Reading the manifest fails the whole group's work.
        assertEquals(WorkInfo.State.FAILED, shop.downloadGroup("party").state)
        server.stop(0)
        // Not even the first, readable sticker is stored, and the group row stays not downloaded:
        // a failed manifest leaves no partial result.
        assertTrue(offMain { dao.findGroupItems("party") }.isEmpty())
        assertFalse(offMain { dao.findSpliceLayout("party") }.downloaded)
    }

    @Test
    fun aNewStickerConfigUpdatesTheStickersWhoseVersionChanged() {
        sync("/photolib/sticker/sticker.json", "sticker", StickerConfigFileParserWork::class.java)
        // Before the update, sticker 7011 sits at position 1.
        assertEquals(1L, offMain { dao.findStickerById(7011) }.position)

        // the next config: cute_1 in a new version, moved behind cute_2
        val config = JSON.parseObject(javaClass.getResource("/cdnserver/files/photolib/sticker/sticker.json")!!.readText())
        // A new top-level version, so the parser runs; it differs from the "1" stored by the first
        // sync.
        config["versionCode"] = "2"
        // Changes only the first sticker of the first group, giving it version "2" and position 3.
        config.getJSONArray("stickerGroup").getJSONObject(0).getJSONArray("sticker").getJSONObject(0).apply { put("versionCode", "2"); put("position", 3) }
        val server = serve("/photolib/sticker/sticker.json", config.toJSONString())
        sync("/photolib/sticker/sticker.json", "sticker", StickerConfigFileParserWork::class.java)
        server.stop(0)

        assertEquals("2", prefs.getString("stickerversionCode", null))
        val (moved, kept) = offMain { listOf(dao.findStickerById(7011), dao.findStickerById(7012)) }
        assertEquals(listOf("2", 3L), listOf(moved.versionCode, moved.position))
        // Sticker 7012 keeps version "1" and position 2, since only the sticker whose version
        // changed is rewritten.
        assertEquals(listOf("1", 2L), listOf(kept.versionCode, kept.position))
    }

    @Test
    fun aConfigThatCantBeFetchedIsLeftToBeTriedAgain() {
        // With the server stopped, the base URL still names it, so fetching the config fails.
        shop.cdn.stop()
        val url = DownloadPaths.baseUrl + "/photolib/sticker/sticker.json"
        // The same URL is given in both places; the next line finds the work by its unique work
        // name, which is that URL.
        DownLoadConfigFileWorker.enqueueDownLoadConfigFile(context, url, url, "sticker", StickerConfigFileParserWork::class.java)
        val id = offMain { WorkManager.getInstance(context).getWorkInfosForUniqueWork(url).get() }.single().id
        // Marks the constraints as met, which makes the test driver run the work once.
        offMain { WorkManagerTestInitHelper.getTestDriver(context)!!.setAllConstraintsMet(id) }

        val info = offMain { WorkManager.getInstance(context).getWorkInfoById(id).get() }
        // Still ENQUEUED after one attempt: the worker asked for a retry instead of failing, as
        // WorkManager does for a retried work.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
        // No version was stored and no rows were written, so the next attempt starts from nothing.
        assertNull(prefs.getString("stickerversionCode", null))
        assertEquals(0, count("Sticker"))
        // A new server for the tests that follow; the fixture's other calls read it from shop.cdn.
        shop.cdn = CdnStandIn.start(0)
    }

    @Test
    fun aFailedDownloadMarksTheRowFailedAndKeepsNoFile() {
        sync("/photolib/poster/poster.json", "poster", PosterCollageConfigParserWorker::class.java)
        // Reads the ids in id order, so the first and second posters are the same on every run.
        val posters = offMain { dao.database.query("SELECT id FROM PosterSticker ORDER BY id", null).use { c -> List(c.count) { c.moveToNext(); c.getLong(0) } } }

        // a file the server doesn't hold, then the server down
        val missing = offMain { dao.getPosterSticker(posters[0]) }.apply { downloadPath = "poster/holiday/gone.png" }
        // Stored as well, so the row the worker updates carries the changed path.
        offMain { dao.updatePosterSticker(missing) }
        val present = offMain { dao.getPosterSticker(posters[1]) }
        // Two ways to fail: a path the running server does not have, then a file it has but with
        // the server stopped.
        for ((item, stop) in listOf(missing to false, present to true)) {
            if (stop) shop.cdn.stop()
            DownLoadSingleFileWork.enqueueDownload(context, item)
            val id = offMain { WorkManager.getInstance(context).getWorkInfosByTag(item.downloadPath).get().single().id }
            val info = run(id)
            // Both runs end in FAILED.
            assertEquals(WorkInfo.State.FAILED, info.state)

            val stored = offMain { dao.getPosterSticker(item.id) }
            assertFalse(stored.downloaded)
            // A failure leaves posterType 1, progress 0 and downloadState 0, and the row is not
            // marked downloaded.
            assertEquals(listOf(1, 0, 0), listOf(stored.posterType, stored.progress, stored.downloadState))
            // No partial file is kept at the place a successful download would write.
            assertFalse(File(DownloadPaths.downloadRoot(context), "poster/${stored.groupName}/${stored.fileName}").exists())
        }
        shop.cdn = CdnStandIn.start(0)
    }

    @Test
    fun theCountrysStringsAreCachedAndKeptForTheStickerScreens() {
        // Clears the shared static cache, so the values checked below come only from this run.
        StringsCache.strings.clear()
        // run() is called directly on the test thread; no WorkManager work is involved.
        StringDownloadTask(context, DownloadPaths.baseUrl + "/photolib/string/CN/strings.xml", "CN").run()

        assertEquals("可爱贴纸", StringsCache.strings["summary"])
        assertEquals("派对贴纸", StringsCache.strings["summary1"])
        // The downloaded file is also kept on disk, under the download root in string/CN.
        assertTrue(File(DownloadPaths.downloadRoot(context), "string/CN/strings.xml").readText().contains("派对贴纸"))
    }

    /** The start's sticker sync: the stickers' config runs once the groups' has ended, so both fill the groups' rows alike. */
    @Test
    fun theStartsStickerSyncFillsTheGroupsAndTheirStickers() {
        // Both works of the chain share the unique name of the sticker config's URL.
        CApplication.enqueueStickerSync(context, DownloadPaths.baseUrl)
        val chain = DownloadPaths.baseUrl + "/photolib/sticker/sticker.json"
        // Two rounds. In the first, only the group config is ENQUEUED, because the sticker config
        // waits for it. In the second, the sticker config has become ENQUEUED and runs.
        repeat(2) {
            offMain { WorkManager.getInstance(context).getWorkInfosForUniqueWork(chain).get() }.filter { it.state == WorkInfo.State.ENQUEUED }.forEach { run(it.id) }
        }
        // Exactly two works, and both succeeded.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), offMain { WorkManager.getInstance(context).getWorkInfosForUniqueWork(chain).get() }.map { it.state })
        // Group 701 counts its two stickers once both configs have run.
        assertEquals(2, (offMain { dao.findSpliceById(701) } as SpliceLayout).stickerSize)
        assertTrue(offMain { dao.findSpliceById(702) } != null)
        assertTrue(offMain { listOf(dao.findStickerById(7011), dao.findStickerById(7012)) }.all { it != null })
    }

    /** A strings download that breaks off is fetched again on the next run, though the server's version is unchanged. */
    @Test
    fun aStringsDownloadThatBreaksOffIsFetchedAgainNextTime() {
        // Reads the complete file from the normal server, to compare lengths and replay it.
        val full = URL(DownloadPaths.baseUrl + "/photolib/string/CN/strings.xml").readBytes()
        // Counts requests across the server's handler threads, so the total can be checked after
        // both runs.
        val calls = AtomicInteger()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { exchange ->
                val cut = calls.getAndIncrement() == 0
                // The same Last-Modified both times, so the server's version looks unchanged
                // between the two fetches.
                exchange.responseHeaders.set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT")
                // Announces the full length. The first answer then sends only 10 bytes, so the
                // client gets a short body.
                exchange.sendResponseHeaders(200, full.size.toLong())
                // the first answer stops after 10 bytes, as a dropped connection does
                runCatching {
                    // runCatching keeps a failure from the short write or the close inside the
                    // handler.
                    exchange.responseBody.write(full, 0, if (cut) 10 else full.size)
                    exchange.responseBody.flush()
                    exchange.close()
                }
            }
            start()
        }
        try {
            // Its own URL, not DownloadPaths; only this test's server answers.
            val url = "http://localhost:${server.address.port}/photolib/string/CN/strings.xml"
            StringDownloadTask(context, url, "CN").run()
            // Cleared between the runs, so the values checked afterwards come from the second
            // download.
            StringsCache.strings.clear()
            StringDownloadTask(context, url, "CN").run()

            // Two requests: the second run fetched the file again instead of keeping the broken
            // copy.
            assertEquals(2, calls.get())
            assertEquals("派对贴纸", StringsCache.strings["summary1"])
            assertTrue(File(DownloadPaths.downloadRoot(context), "string/CN/strings.xml").readText().contains("派对贴纸"))
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port open.
            server.stop(0)
        }
    }
}
