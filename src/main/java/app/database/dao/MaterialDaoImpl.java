/*
 * Reads and writes the downloadable material tables through Room's runtime classes: stickers and
 * their groups, free, poster and splicing groups and items, mosaics, fonts, cutout backgrounds and
 * stencils. Every entity write goes through insert, handle or handleAll, and each wraps one
 * adapter call in a transaction that commits only if the call returns. Reads build a one-argument
 * query with byId or byName. Callable results are either cut to one row by first or cast directly.
 * The group and font tables are mapped column by column from a cursor, with readId, readType,
 * readName and readItem filling the shared columns.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.entity.BackgroundLayout;
import app.database.entity.CollageLayout;
import app.database.entity.FrameLayout2;
import app.database.entity.GroupLayout;
import app.database.entity.LayoutItem;
import app.database.entity.LogoLayout;
import app.database.entity.MaskLayout;
import app.database.entity.ShapeLayout;
import app.database.entity.SpliceLayout;
import app.database.entity.StickerLayout;
import app.database.entity.TextLayout;
import app.database.entity.VideoLayout;
import app.database.entity.WatermarkLayout;

import java.util.List;

/**
 * StickerRepository on Room's runtime, written the way Room's annotation processor writes a DAO:
 * each write runs its adapter in a transaction, each read binds its parameters and maps the rows
 * with the query callables beside it.
 */
public final class MaterialDaoImpl implements StickerRepository {
    /**
     * The database that every adapter below was built on; every transaction and query of this
     * class runs on it.
     */
    public final RoomDatabase database;
    public final StickerInsertAdapter stickerInsertAdapter;
    private final StickerUpdateAdapter stickerUpdateAdapter;
    private final StickerDeleteAdapter stickerDeleteAdapter;
    private final StickerDeleteByGroupQuery stickerDeleteByGroupQuery;
    private final StickerGroupInsertAdapter stickerGroupInsertAdapter;
    private final StickerGroupUpdateAdapter stickerGroupUpdateAdapter;
    private final StickerGroupDeleteAdapter stickerGroupDeleteAdapter;
    private final FreeGroupInsertAdapter freeGroupInsertAdapter;
    private final FreeGroupUpdateAdapter freeGroupUpdateAdapter;
    private final FreeStickerInsertAdapter freeStickerInsertAdapter;
    private final FreeStickerUpdateAdapter freeStickerUpdateAdapter;
    private final PosterGroupInsertAdapter posterGroupInsertAdapter;
    private final PosterGroupUpdateAdapter posterGroupUpdateAdapter;
    private final PosterStickerInsertAdapter posterStickerInsertAdapter;
    private final PosterStickerUpdateAdapter posterStickerUpdateAdapter;
    private final SplicingGroupInsertAdapter splicingGroupInsertAdapter;
    private final SplicingGroupUpdateAdapter splicingGroupUpdateAdapter;
    private final SplicingStickerInsertAdapter splicingStickerInsertAdapter;
    private final SplicingStickerUpdateAdapter splicingStickerUpdateAdapter;
    public final MosaicGroupInsertAdapter mosaicGroupInsertAdapter;
    public final MosaicGroupUpdater mosaicGroupUpdateAdapter;
    public final MosaicInsertAdapter mosaicInsertAdapter;
    public final MosaicUpdater mosaicUpdateAdapter;
    private final FontUpdateAdapter fontUpdateAdapter;
    public final CutoutBackgroundGroupInsertAdapter cutoutBackgroundGroupInsertAdapter;
    public final CutoutBackgroundGroupUpdateAdapter cutoutBackgroundGroupUpdateAdapter;
    public final CutoutBackgroundInsertAdapter cutoutBackgroundInsertAdapter;
    public final CutoutBackgroundUpdateAdapter cutoutBackgroundUpdateAdapter;
    public final CutoutStencilGroupInsertAdapter cutoutStencilGroupInsertAdapter;
    public final CutoutStencilGroupUpdateAdapter cutoutStencilGroupUpdateAdapter;
    public final CutoutStencilInsertAdapter cutoutStencilInsertAdapter;
    public final CutoutStencilUpdater cutoutStencilUpdateAdapter;

    public MaterialDaoImpl(RoomDatabase database) {
        this.database = database;
        // Each adapter is created once per DAO against the same database and reused on every call.
        stickerInsertAdapter = new StickerInsertAdapter(database);
        stickerUpdateAdapter = new StickerUpdateAdapter(database);
        stickerDeleteAdapter = new StickerDeleteAdapter(database);
        stickerDeleteByGroupQuery = new StickerDeleteByGroupQuery(database);
        stickerGroupInsertAdapter = new StickerGroupInsertAdapter(database);
        stickerGroupUpdateAdapter = new StickerGroupUpdateAdapter(database);
        stickerGroupDeleteAdapter = new StickerGroupDeleteAdapter(database);
        freeGroupInsertAdapter = new FreeGroupInsertAdapter(database);
        freeGroupUpdateAdapter = new FreeGroupUpdateAdapter(database);
        freeStickerInsertAdapter = new FreeStickerInsertAdapter(database);
        freeStickerUpdateAdapter = new FreeStickerUpdateAdapter(database);
        posterGroupInsertAdapter = new PosterGroupInsertAdapter(database);
        posterGroupUpdateAdapter = new PosterGroupUpdateAdapter(database);
        posterStickerInsertAdapter = new PosterStickerInsertAdapter(database);
        posterStickerUpdateAdapter = new PosterStickerUpdateAdapter(database);
        splicingGroupInsertAdapter = new SplicingGroupInsertAdapter(database);
        splicingGroupUpdateAdapter = new SplicingGroupUpdateAdapter(database);
        splicingStickerInsertAdapter = new SplicingStickerInsertAdapter(database);
        splicingStickerUpdateAdapter = new SplicingStickerUpdateAdapter(database);
        mosaicGroupInsertAdapter = new MosaicGroupInsertAdapter(database);
        mosaicGroupUpdateAdapter = new MosaicGroupUpdater(database);
        mosaicInsertAdapter = new MosaicInsertAdapter(database);
        mosaicUpdateAdapter = new MosaicUpdater(database);
        fontUpdateAdapter = new FontUpdateAdapter(database);
        cutoutBackgroundGroupInsertAdapter = new CutoutBackgroundGroupInsertAdapter(database);
        cutoutBackgroundGroupUpdateAdapter = new CutoutBackgroundGroupUpdateAdapter(database);
        cutoutBackgroundInsertAdapter = new CutoutBackgroundInsertAdapter(database);
        cutoutBackgroundUpdateAdapter = new CutoutBackgroundUpdateAdapter(database);
        cutoutStencilGroupInsertAdapter = new CutoutStencilGroupInsertAdapter(database);
        cutoutStencilGroupUpdateAdapter = new CutoutStencilGroupUpdateAdapter(database);
        cutoutStencilInsertAdapter = new CutoutStencilInsertAdapter(database);
        cutoutStencilUpdateAdapter = new CutoutStencilUpdater(database);
    }

    // Sticker

    @Override
    public GroupLayout findStickerById(long id) {
        // The callable maps the matching Sticker rows; first returns the first of them, or null
        // when no row has that id.
        return first(new RecentClickListCallable(this, byId("SELECT * FROM Sticker WHERE id = ?", id)).call());
    }

    @Override
    public List<GroupLayout> findGroupItems(String groupName) {
        // A null name is bound as SQL NULL, and groupName = NULL matches no row, so a null name
        // finds nothing.
        return (List<GroupLayout>) new RecentClickListCallable(this, byName("SELECT * FROM Sticker WHERE groupName = ?", groupName)).call();
    }

    @Override
    public void insertGroup(GroupLayout sticker) {
        // One sticker takes the single-entity branch of insert; the adapter decides what happens
        // when its id already exists.
        insert(stickerInsertAdapter, sticker);
    }

    @Override
    public void updateSticker(GroupLayout sticker) {
        // The row count that handle reports is not kept, so updating a sticker with no matching
        // row gives no sign to the caller.
        handle(stickerUpdateAdapter, sticker);
    }

    @Override
    public void updateStickerItems(List<GroupLayout> stickers) {
        // All stickers are updated in one transaction, so a failure midway leaves none of them
        // changed.
        handleAll(stickerUpdateAdapter, stickers);
    }

    @Override
    public void deleteGroups(List<GroupLayout> stickers) {
        // Every given sticker is deleted in one transaction; if any delete throws, all of them are
        // rolled back.
        handleAll(stickerDeleteAdapter, stickers);
    }

    @Override
    public void deleteByName(String groupName) {
        // Room's check that this blocking call is not running inside a suspending transaction; it
        // throws rather than run.
        database.assertNotSuspendingTransaction();
        // The shared statement is borrowed here and must be handed back with release, which the
        // finally block does even when the delete throws.
        SupportSQLiteStatement statement = stickerDeleteByGroupQuery.acquire();
        // Parameters are one-based. A null name is bound as SQL NULL, so the statement's single
        // argument is always set.
        if (groupName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, groupName);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            // This line is reached only if the delete returns. If the delete throws,
            // endTransaction rolls it back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            stickerDeleteByGroupQuery.release(statement);
        }
    }

    // StickerGroup: the group's name is its fileName

    @Override
    public SpliceLayout findSpliceById(long id) {
        // Cast because this callable returns a single group rather than a list of rows.
        return (SpliceLayout) new GroupLookupSingleCallable(this, byId("SELECT * FROM StickerGroup WHERE id = ?", id)).call();
    }

    @Override
    public SpliceLayout findSpliceLayout(String groupName) {
        // A null name binds SQL NULL, which fileName = ? never matches, so the lookup returns
        // whatever the callable gives for no rows.
        return (SpliceLayout) new GroupLookupSingleCallable(this, byName("SELECT * FROM StickerGroup WHERE fileName = ?", groupName)).call();
    }

    @Override
    public void insertSplices(List<SpliceLayout> groups) {
        // The list takes insert's list branch, so every group is inserted within the one
        // transaction.
        insert(stickerGroupInsertAdapter, groups);
    }

    @Override
    public void updateSplices(List<SpliceLayout> groups) {
        handleAll(stickerGroupUpdateAdapter, groups);
    }

    @Override
    public void updateSpliceLayout(SpliceLayout group) {
        handle(stickerGroupUpdateAdapter, group);
    }

    @Override
    public void deleteSplices(List<SpliceLayout> groups) {
        // Every given group is deleted in one transaction; a failure on any of them rolls all of
        // them back.
        handleAll(stickerGroupDeleteAdapter, groups);
    }

    // FreeGroup, FreeSticker

    @Override
    public VideoLayout getFreeGroup(long id) {
        // DBUtil.query with false and null does not copy the cursor into memory first and gives
        // the query no cancellation signal.
        Cursor cursor = DBUtil.query(database, byId("SELECT * FROM FreeGroup WHERE id = ?", id), false, null);
        try {
            // An empty result gives null; only the first row is read, even if more than one
            // matches.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The constructor takes id, downloadType and fileName; readItem then fills the other
            // shared columns on the same object.
            VideoLayout group = readItem(cursor, new VideoLayout(readId(cursor), readType(cursor), readName(cursor)));
            // Each column is found by name; getColumnIndexOrThrow throws IllegalArgumentException
            // for a missing column, so a schema without one of these columns fails the whole read.
            group.storeImg = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "storeImg"));
            // needPay is stored as an integer: 0 reads as false, and any other value, such as 1 or
            // 2, reads as true.
            group.needPay = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "needPay")) != 0;
            group.freeType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "freeType"));
            group.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
            group.bgColor = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bgColor"));
            group.enName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "enName"));
            return group;
        } finally {
            // Closing the cursor in finally covers the null return and any column error, as well
            // as the normal return.
            cursor.close();
        }
    }

    @Override
    public void insertFreeGroups(List<VideoLayout> groups) {
        insert(freeGroupInsertAdapter, groups);
    }

    @Override
    public void updateFreeGroups(List<VideoLayout> groups) {
        // All groups are updated in one transaction, so if one update fails, none of them is kept.
        handleAll(freeGroupUpdateAdapter, groups);
    }

    @Override
    public MaskLayout getFreeSticker(long id) {
        // The free-sticker callable yields the rows; first picks the matching one, or null.
        return first(new FreeItemsQuery(this, byId("SELECT * FROM FreeSticker WHERE id = ?", id)).call());
    }

    @Override
    public void insertFreeSticker(MaskLayout sticker) {
        insert(freeStickerInsertAdapter, sticker);
    }

    @Override
    public void updateFreeSticker(MaskLayout sticker) {
        handle(freeStickerUpdateAdapter, sticker);
    }

    @Override
    public void updateFreeStickers(List<MaskLayout> stickers) {
        handleAll(freeStickerUpdateAdapter, stickers);
    }

    // PosterGroup, PosterSticker

    @Override
    public CollageLayout getPosterGroup(long id) {
        // Maps rows the same way as getFreeGroup, with posterType in place of freeType.
        Cursor cursor = DBUtil.query(database, byId("SELECT * FROM PosterGroup WHERE id = ?", id), false, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            CollageLayout group = readItem(cursor, new CollageLayout(readId(cursor), readType(cursor), readName(cursor)));
            group.storeImg = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "storeImg"));
            group.needPay = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "needPay")) != 0;
            group.posterType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "posterType"));
            group.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
            group.bgColor = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bgColor"));
            group.enName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "enName"));
            return group;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void insertPosterGroups(List<CollageLayout> groups) {
        insert(posterGroupInsertAdapter, groups);
    }

    @Override
    public void updatePosterGroups(List<CollageLayout> groups) {
        handleAll(posterGroupUpdateAdapter, groups);
    }

    @Override
    public BackgroundLayout getPosterSticker(long id) {
        // The callable's result is cast straight to one poster sticker; no list is unwrapped here.
        return (BackgroundLayout) new PosterItemQuery(this, byId("SELECT * FROM PosterSticker WHERE id = ?", id)).call();
    }

    @Override
    public void insertPosterSticker(BackgroundLayout sticker) {
        insert(posterStickerInsertAdapter, sticker);
    }

    @Override
    public void updatePosterSticker(BackgroundLayout sticker) {
        handle(posterStickerUpdateAdapter, sticker);
    }

    @Override
    public void updatePosterStickers(List<BackgroundLayout> stickers) {
        handleAll(posterStickerUpdateAdapter, stickers);
    }

    // SplicingGroup, SplicingSticker

    @Override
    public LogoLayout findLogoById(long id) {
        // Maps rows the same way again for the splicing group table, with splicingType as its own
        // column.
        Cursor cursor = DBUtil.query(database, byId("SELECT * FROM SplicingGroup WHERE id = ?", id), false, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            LogoLayout group = readItem(cursor, new LogoLayout(readId(cursor), readType(cursor), readName(cursor)));
            group.storeImg = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "storeImg"));
            group.needPay = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "needPay")) != 0;
            group.splicingType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "splicingType"));
            group.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
            group.bgColor = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "bgColor"));
            group.enName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "enName"));
            return group;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void insertLogos(List<LogoLayout> groups) {
        insert(splicingGroupInsertAdapter, groups);
    }

    @Override
    public void updateLogos(List<LogoLayout> groups) {
        handleAll(splicingGroupUpdateAdapter, groups);
    }

    @Override
    public WatermarkLayout findWatermarkById(long id) {
        // As with poster stickers, the callable's result is cast directly to a single item.
        return (WatermarkLayout) new SplicingItemQuery(this, byId("SELECT * FROM SplicingSticker WHERE id = ?", id)).call();
    }

    @Override
    public void insertWatermark(WatermarkLayout sticker) {
        insert(splicingStickerInsertAdapter, sticker);
    }

    @Override
    public void updateWatermark(WatermarkLayout sticker) {
        handle(splicingStickerUpdateAdapter, sticker);
    }

    @Override
    public void updateWatermarks(List<WatermarkLayout> stickers) {
        handleAll(splicingStickerUpdateAdapter, stickers);
    }

    // Mosaic

    @Override
    public FrameLayout2 getMosaicSticker(long id) {
        // Looks a mosaic up by id. The overload below looks it up by download path and maps rows
        // the same way.
        return first(new MosaicStickerQuery(this, byId("SELECT * FROM Mosaic WHERE id = ?", id)).call());
    }

    /** The mosaic whose file is at downloadPath (the single-file download looks it up so). */
    public FrameLayout2 getMosaicSticker(String downloadPath) {
        // A null path binds SQL NULL, which downloadPath = ? never matches, so the result is null.
        // If several rows share one path, the first row the cursor yields is returned.
        return first(new MosaicStickerQuery(this, byName("SELECT * FROM Mosaic WHERE downloadPath = ?", downloadPath)).call());
    }

    @Override
    public void updateMosaicSticker(FrameLayout2 mosaic) {
        handle(mosaicUpdateAdapter, mosaic);
    }

    @Override
    public LiveData<List<FrameLayout2>> loadMosaicItems() {
        // The query has no parameters, so acquire is asked for zero arguments; rows come back
        // ordered by position.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Mosaic ORDER BY position", 0);
        // While the LiveData is observed, Room's invalidation tracker runs the callable again
        // whenever the Mosaic table changes. false means the query runs outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"Mosaic"}, false, new MosaicStickerQuery(this, query));
    }

    // Font

    @Override
    public ShapeLayout getFont(long id) {
        // Both font lookups share readFont and differ only in the column they bind.
        return readFont(byId("SELECT * FROM Font WHERE id = ?", id));
    }

    /** The font whose file is at downloadPath (the single-file download looks it up so). */
    public ShapeLayout getFont(String downloadPath) {
        return readFont(byName("SELECT * FROM Font WHERE downloadPath = ?", downloadPath));
    }

    /**
     * Maps the first font row, or returns null for an empty result. Besides the shared columns, it
     * reads the download progress and state and shopPosition.
     */
    private ShapeLayout readFont(RoomSQLiteQuery query) {
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ShapeLayout font = readItem(cursor, new ShapeLayout(readId(cursor), readType(cursor), readName(cursor)));
            font.fontType = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "fontType"));
            font.position = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "position"));
            font.needPay = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "needPay")) != 0;
            font.progress = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "progress"));
            font.downloadState = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "downloadState"));
            // isHot, like needPay, is an integer flag: any nonzero value reads as true.
            font.isHot = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isHot")) != 0;
            font.fontName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "fontName"));
            font.shopPosition = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "shopPosition"));
            return font;
        } finally {
            // Closed in finally, so the cursor closes on the null return, on the font return and
            // when a column lookup throws.
            cursor.close();
        }
    }

    @Override
    public void updateFont(ShapeLayout font) {
        handle(fontUpdateAdapter, font);
    }

    // CutoutBackground, CutoutStencil

    @Override
    public TextLayout getTextLayout(long id) {
        // Reads one CutoutBackground row by id; first gives null when no row matches.
        return first(new CutoutBackgroundItemsQuery(this, byId("SELECT * FROM CutoutBackground WHERE id = ?", id)).call());
    }

    @Override
    public void updateTextLayout(TextLayout background) {
        // Writes the background row through its update adapter inside handle's transaction.
        handle(cutoutBackgroundUpdateAdapter, background);
    }

    @Override
    public StickerLayout getMosaicLayout(long id) {
        // Reads one CutoutStencil row by id; first gives null when no row matches.
        return first(new CutoutStencilItemsQuery(this, byId("SELECT * FROM CutoutStencil WHERE id = ?", id)).call());
    }

    @Override
    public void updateStencilLayout(StickerLayout stencil) {
        handle(cutoutStencilUpdateAdapter, stencil);
    }

    private RoomSQLiteQuery byId(String sql, long id) {
        // Room's blocking-call check runs when the query is built, before any cursor is opened.
        database.assertNotSuspendingTransaction();
        // acquire hands out a pooled query sized for one argument; SQLite parameters are
        // one-based, so the id binds at index 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, id);
        return query;
    }

    private RoomSQLiteQuery byName(String sql, String name) {
        database.assertNotSuspendingTransaction();
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // A null name becomes SQL NULL, so the single argument is always bound.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        return query;
    }

    private static <T> T first(Object rows) {
        // Unchecked cast: rows must be a List, otherwise this throws ClassCastException. An empty
        // list gives null; otherwise the first element is returned, so [a, b] gives a.
        List<T> list = (List<T>) rows;
        return list.isEmpty() ? null : list.get(0);
    }

    private static long readId(Cursor cursor) {
        return cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id"));
    }

    private static String readType(Cursor cursor) {
        // downloadType is read as a string and passed as the entity's second constructor argument.
        return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "downloadType"));
    }

    private static String readName(Cursor cursor) {
        return cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "fileName"));
    }

    /** Reads the columns that every table shares besides id, downloadType and fileName. */
    private static <T extends LayoutItem> T readItem(Cursor cursor, T item) {
        // String fields stay null where the column holds NULL; the downloaded flag reads 0 as
        // false and any other integer as true.
        item.downloadPath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "downloadPath"));
        item.downloaded = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "downloaded")) != 0;
        item.localPath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "localPath"));
        item.groupName = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "groupName"));
        item.thumbPath = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "thumbPath"));
        item.versionCode = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "versionCode"));
        // Returns the same object it was given, so callers can wrap the constructor call in
        // readItem.
        return item;
    }

    /** Inserts one entity, or each of a list, in one transaction. */
    private void insert(EntityInsertionAdapter adapter, Object entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // One method serves single entities and lists. insertGroup passes one sticker and
            // takes the else branch; insertSplices passes a List, and each of its elements is
            // inserted.
            if (entity instanceof List) {
                adapter.insert((List) entity);
            } else {
                adapter.insert(entity);
            }
            // Reached only if the insert returned; otherwise endTransaction rolls back every row
            // of this call.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void handle(EntityDeletionOrUpdateAdapter adapter, Object entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The count of changed rows that handle returns is discarded.
            adapter.handle(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void handleAll(EntityDeletionOrUpdateAdapter adapter, List entities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All entities share one transaction: if the third of five fails, the first two are
            // rolled back as well.
            adapter.handleMultiple(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
