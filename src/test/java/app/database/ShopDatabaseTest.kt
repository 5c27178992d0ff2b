/*
 * Exercises the material database behind DownloadDbManager in three ways. For eight kinds of shop
 * item, the test stores an item, and for four kinds also a group row. It reads the item back by
 * id, marks it downloaded and saves it. LiveData lists are checked to follow an update and a
 * transactional insert, and a hand-built version-one file is opened to check it migrates to
 * version 11 with its rows kept. Each kind is a bundle of lambdas so one loop drives all of them.
 * Room calls go through a single worker thread.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.lifecycle.LiveData
import app.database.dao.DownloadDbManager
import app.database.dao.FontInsertAdapter
import app.database.dao.MaterialDaoImpl
import app.database.dao.StickerRepository
import app.database.dao.StickerViewModel
import app.database.entity.BackgroundLayout
import app.database.entity.CollageLayout
import app.database.entity.FrameLayout2
import app.database.entity.GroupLayout
import app.database.entity.LayoutItem
import app.database.entity.LogoLayout
import app.database.entity.MaskLayout
import app.database.entity.ShapeLayout
import app.database.entity.SpliceLayout
import app.database.entity.StickerLayout
import app.database.entity.TextLayout
import app.database.entity.VideoLayout
import app.database.entity.WatermarkLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ShopDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val worker = Executors.newSingleThreadExecutor()

    @Before
    fun freshManager() {
        // getInstance must build a new manager in each test; the migration test also needs its
        // file written before any manager opens it.
        DownloadDbManager.instance = null
    }

    @After
    fun close() {
        // The database is closed before the instance is dropped, so the next test's getInstance
        // opens a fresh one.
        DownloadDbManager.instance?.database?.close()
        DownloadDbManager.instance = null
        worker.shutdown()
    }

    // Room refuses queries on the main thread, as in the app
    private fun <T> offMain(block: () -> T): T = worker.submit(block).get()

    /**
     * LiveData delivers on the main looper, so it is idled until a value passes the predicate.
     * After 5 s the helper throws with the last value seen.
     */
    private fun <T> LiveData<T>.awaitValue(accept: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            last?.let { if (accept(it)) return it }
            Thread.sleep(10)
        }
        throw AssertionError("no matching value, last was $last")
    }

    /** One kind of the shop: how its item is stored, read by id, marked downloaded and saved. */
    private class Kind(
        val name: String,
        val insert: (StickerRepository, Long) -> Unit,
        val get: (StickerRepository, Long) -> LayoutItem?,
        val markDownloaded: (LayoutItem) -> Unit,
        val update: (StickerRepository, LayoutItem) -> Unit,
        val state: (LayoutItem) -> Int,
        // the kind's group table, where the DAO reads one: store one group, read it back by id
        val group: ((StickerRepository, Long) -> LayoutItem?)? = null,
    )

    /**
     * Sets the fields read back after storing. The group name "g-<kind>" is what
     * findGroupItems("g-sticker") matches at the end of the first test.
     */
    private fun <T : LayoutItem> T.named(kind: String, id: Long): T = apply {
        groupName = "g-$kind"
        downloadPath = "$kind/$id.png"
        thumbPath = "$kind/thumb/$id.png"
        versionCode = "3"
    }

    /**
     * Each state lambda folds a kind's type field and its downloadState into one Int, or 2/0 from
     * isSvg for stickers, so one equality checks both after the save. The last four kinds insert
     * through MaterialDaoImpl's insert adapters, and font through a FontInsertAdapter on its
     * database, so the DAO must be that class.
     */
    private val kinds = listOf(
        Kind("sticker",
            { dao, id -> dao.insertGroup(GroupLayout(id, "sticker", "s$id.png").named("sticker", id).apply { isSvg = true }) },
            { dao, id -> dao.findStickerById(id) },
            { it.downloaded = true },
            { dao, item -> dao.updateStickerItems(listOf(item as GroupLayout)) },
            { if ((it as GroupLayout).isSvg) 2 else 0 },
            { dao, id ->
                dao.insertSplices(listOf(SpliceLayout(id, "sticker", "cats").named("sticker", id).apply { stickerSize = 12; needPay = true }))
                // The lambda returns the row found by name, or null, so the caller's assertNotNull
                // fails if the name lookup misses. The same row must also be found by id, with
                // stickerSize 12 kept.
                dao.findSpliceLayout("cats")?.also { assertEquals(it.id, dao.findSpliceById(id)!!.id); assertEquals(12, (it as SpliceLayout).stickerSize) }
            }),
        Kind("free_background",
            { dao, id -> dao.insertFreeSticker(MaskLayout(id, "free_background", "f$id.png").named("free_background", id).apply { freeType = 1 }) },
            { dao, id -> dao.getFreeSticker(id) },
            { (it as MaskLayout).apply { downloaded = true; freeType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateFreeSticker(item as MaskLayout) },
            { (it as MaskLayout).freeType + it.downloadState },
            { dao, id ->
                dao.insertFreeGroups(listOf(VideoLayout(id, "free_background", "freeCollage1").named("free_background", id).apply { enName = "Free" }))
                // The free group comes back by id with its enName kept.
                dao.getFreeGroup(id)?.also { assertEquals("Free", (it as VideoLayout).enName) }
            }),
        Kind("poster",
            { dao, id -> dao.insertPosterSticker(BackgroundLayout(id, "poster_cover", "p$id.png").named("poster", id).apply { posterType = 1 }) },
            { dao, id -> dao.getPosterSticker(id) },
            { (it as BackgroundLayout).apply { downloaded = true; posterType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updatePosterSticker(item as BackgroundLayout) },
            { (it as BackgroundLayout).posterType + it.downloadState },
            { dao, id ->
                dao.insertPosterGroups(listOf(CollageLayout(id, "poster_cover", "posterCollage1").named("poster", id).apply { bgColor = "#ffffff" }))
                // The poster group comes back by id with its background colour kept.
                dao.getPosterGroup(id)?.also { assertEquals("#ffffff", (it as CollageLayout).bgColor) }
            }),
        Kind("splicing",
            { dao, id -> dao.insertWatermark(WatermarkLayout(id, "splicing_cover", "w$id.png").named("splicing", id).apply { splicingType = 1 }) },
            { dao, id -> dao.findWatermarkById(id) },
            { (it as WatermarkLayout).apply { downloaded = true; splicingType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateWatermark(item as WatermarkLayout) },
            { (it as WatermarkLayout).splicingType + it.downloadState },
            { dao, id ->
                dao.insertLogos(listOf(LogoLayout(id, "splicing_cover", "splicingCollage1").named("splicing", id).apply { needPay = true }))
                // The logo group comes back by id with needPay still true.
                dao.findLogoById(id)?.also { assertTrue((it as LogoLayout).needPay) }
            }),
        Kind("mosaic",
            { dao, id -> (dao as MaterialDaoImpl).mosaicInsertAdapter.insert(FrameLayout2(id, "mosaic", "m$id.png").named("mosaic", id).apply { mosaicType = 1; mosaicId = 7 }) },
            { dao, id -> dao.getMosaicSticker(id) },
            { (it as FrameLayout2).apply { downloaded = true; mosaicType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateMosaicSticker(item as FrameLayout2) },
            { (it as FrameLayout2).mosaicType + it.downloadState }),
        Kind("cutout_background",
            { dao, id -> (dao as MaterialDaoImpl).cutoutBackgroundInsertAdapter.insert(TextLayout(id, "cutout_background", "c$id.png").named("cutout_background", id).apply { cutoutBackgroundType = 1; width = 640 }) },
            { dao, id -> dao.getTextLayout(id) },
            { (it as TextLayout).apply { downloaded = true; cutoutBackgroundType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateTextLayout(item as TextLayout) },
            { (it as TextLayout).cutoutBackgroundType + it.downloadState }),
        Kind("cutout_stencil",
            { dao, id -> (dao as MaterialDaoImpl).cutoutStencilInsertAdapter.insert(StickerLayout(id, "cutout_stencil", "t$id.png").named("cutout_stencil", id).apply { cutoutStencilType = 1; cutoutX = 5 }) },
            { dao, id -> dao.getMosaicLayout(id) },
            { (it as StickerLayout).apply { downloaded = true; cutoutStencilType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateStencilLayout(item as StickerLayout) },
            { (it as StickerLayout).cutoutStencilType + it.downloadState }),
        Kind("font",
            { dao, id -> FontInsertAdapter((dao as MaterialDaoImpl).database).insert(ShapeLayout(id, "font", "f$id.ttf").named("font", id).apply { fontType = 1; fontName = "Serif" }) },
            { dao, id -> dao.getFont(id) },
            { (it as ShapeLayout).apply { downloaded = true; fontType = 2; progress = 100; downloadState = 2 } },
            { dao, item -> dao.updateFont(item as ShapeLayout) },
            { (it as ShapeLayout).fontType + it.downloadState }),
    )

    @Test
    fun eachKindStoresItsGroupAndItemAndKeepsTheDownloadState() {
        val dao = DownloadDbManager.getInstance(context).dao
        kinds.forEachIndexed { i, kind ->
            val id = 100L + i
            // Insert and group check share one worker call, since both touch Room.
            offMain {
                kind.insert(dao, id)
                kind.group?.let { assertNotNull("${kind.name} group", it(dao, id)) }
            }
            // !! makes a missing row fail the test at once.
            val stored = offMain { kind.get(dao, id) }!!
            assertEquals(kind.name, "g-${kind.name}", stored.groupName)
            assertEquals(kind.name, "${kind.name}/$id.png", stored.downloadPath)
            // named() leaves downloaded unset, so a fresh item reads back as not downloaded.
            assertFalse(kind.name, stored.downloaded)
            // Ids 100 to 107 are stored, so 150 to 157 are never present, and the lookup returns
            // null rather than throwing.
            assertNull(kind.name, offMain { kind.get(dao, id + 50) })

            // The read-back copy is changed, given a local path and written back, and a second
            // read must show all of it.
            kind.markDownloaded(stored)
            stored.localPath = "/files/${kind.name}/$id"
            offMain { kind.update(dao, stored) }
            val saved = offMain { kind.get(dao, id) }!!
            assertTrue(kind.name, saved.downloaded)
            assertEquals(kind.name, "/files/${kind.name}/$id", saved.localPath)
            // Comparing state before and after the save shows the kind's type field and download
            // state round-trip.
            assertEquals(kind.name, kind.state(stored), kind.state(saved))
        }
        // the sticker group's items are found by the group's name
        assertEquals(listOf(100L), offMain { dao.findGroupItems("g-sticker") }.map { it.id })
    }

    @Test
    fun posterStickersOfAGroupFollowADownloadAndTheMosaicListFollowsAnInsert() {
        val model = StickerViewModel(context)
        val dao = model.database
        offMain {
            // Positions 2 and 1 are in posterCollage1, and the third item is in another group.
            dao.insertPosterSticker(BackgroundLayout(1, "poster_cover", "a.png").apply { groupName = "posterCollage1"; position = 2 })
            dao.insertPosterSticker(BackgroundLayout(2, "poster_cover", "b.png").apply { groupName = "posterCollage1"; position = 1 })
            dao.insertPosterSticker(BackgroundLayout(3, "poster_cover", "c.png").apply { groupName = "posterCollage2" })
        }
        val posters = model.getPosterStickers("posterCollage1")
        // [2, 1] shows the list is ordered by position, and item 3 is left out by its group.
        assertEquals(listOf(2L, 1L), posters.awaitValue { it.size == 2 }.map { it.id })

        // Writing the row changes the table, so the observed list emits again with item 1
        // downloaded.
        offMain { dao.updatePosterSticker(dao.getPosterSticker(1)!!.apply { downloaded = true; posterType = 2 }) }
        val after = posters.awaitValue { list -> list.any { it.downloaded } }
        assertEquals(2, after.first { it.id == 1L }.posterType)

        val mosaics = dao.loadMosaicItems()
        // The mosaic list first emits empty, since no mosaic row exists yet.
        mosaics.awaitValue { it.isEmpty() }
        // as the mosaic config parser stores a row: the adapter in a transaction, whose end tells the tracker
        val impl = dao as MaterialDaoImpl
        offMain { impl.database.runInTransaction { impl.mosaicInsertAdapter.insert(FrameLayout2(9, "mosaic", "m.png").apply { mosaicId = 4 }) } }
        // The list re-emits once the transaction ends, with the single row carrying mosaicId 4.
        assertEquals(4, mosaics.awaitValue { it.isNotEmpty() }.single().mosaicId)
    }

    @Test
    fun aVersionOneDatabaseMigratesToElevenAndKeepsItsRows() {
        // The test relies on this being the file DownloadDbManager opens.
        val file = context.getDatabasePath("download-db")
        // The databases directory may not exist yet, because no database has been opened in this
        // test.
        file.parentFile!!.mkdirs()
        // Columns shared by both version-one tables.
        val base = "`fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT"
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `Sticker` (`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $base)")
            db.execSQL("CREATE TABLE `StickerGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $base)")
            db.execSQL("INSERT INTO StickerGroup (id, fileName, downloadType, storeImg, needPay, type, position, downloaded) VALUES (5, 'cats', 'sticker', 'store.png', 1, 0, 3, 1)")
            db.execSQL("INSERT INTO Sticker (id, fileName, groupName, downloadType, type, position, downloaded, localPath) VALUES (50, 'cat1.png', 'cats', 'sticker', 0, 1, 1, '/files/cats/cat1.png')")
            // Sets SQLite's user_version, which Room reads to run migrations from 1 upward.
            db.version = 1
        }

        val manager = DownloadDbManager.getInstance(context)
        // Opening the file through the manager has taken it to version 11.
        assertEquals(11, DownloadDbManager.version)
        val dao = manager.dao
        // The version-one group row comes back through findSpliceLayout. Its id, storeImg and
        // needPay are kept, and stickerSize, a column version one lacked, reads 0.
        val group = offMain { dao.findSpliceLayout("cats") }!!
        assertEquals(5, group.id)
        assertEquals("store.png", group.storeImg)
        assertTrue(group.needPay)
        assertEquals(0, group.stickerSize)
        // The sticker is found through its groupName "cats", with its local path kept and a
        // clickCount of 0.
        val sticker = offMain { dao.findGroupItems("cats") }.single()
        assertEquals("/files/cats/cat1.png", sticker.localPath)
        assertEquals(0L, sticker.clickCount)
        // the tables that later versions added are there and usable
        offMain { dao.insertFreeSticker(MaskLayout(1, "free_background", "f.png")) }
        assertNotNull(offMain { dao.getFreeSticker(1) })
    }
}
