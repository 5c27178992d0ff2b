/*
 * RoomOpenHelper drives the delegate below. On a new file it runs createAllTables and then
 * onCreate. On a file at a lower version it runs onPreMigrate, then the builder's migrations, then
 * onValidateSchema, which rejects the upgrade at the first table whose columns differ; when the
 * builder allows it, a missing migration path falls back to dropAllTables and createAllTables.
 * Every open ends in onOpen, which sets up the invalidation tracker before any builder callback
 * runs. The sixteen table names are written out in the create, drop, validate, tracker and clear
 * code, and all of these lists must change together.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DownLoadDatabase on Room's runtime, written the way Room's annotation processor writes it: the
 * schema of version 11 (the sixteen tables with the columns that DownloadDbManager's migrations
 * leave), its check after a migration, the invalidation tracker and the DAO.
 */
public final class DownLoadDatabase_Impl extends DownLoadDatabase {
    /**
     * createAllTables stores this hash in room_master_table, and Room compares the stored value
     * with it when a file at version 11 opens. A schema change that keeps this hash lets existing
     * version-11 files open with no column check at all.
     */
    private static final String IDENTITY_HASH = "9c4e2a7b1d3f5e6a8b0c2d4e6f8a1b3c";

    /**
     * Built on the first getDao call and reused afterwards. It is volatile so that a thread
     * reading it outside the lock sees a fully constructed instance.
     */
    private volatile StickerRepository _stickerRepository;

    /**
     * Joins the delegate to the platform open helper, taking the file name and the helper factory
     * from the builder's configuration. RoomOpenHelper then chooses which delegate methods run
     * from the version stored in the file.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The open helper compares 11 with the file's SQLite user_version. A file below 11 runs
        // the builder's migrations up to 11 before onValidateSchema checks the result.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Sticker has fourteen columns. Unlike the other item tables it has no needPay,
                // progress or downloadState, and it is the only table with clickCount and
                // lastClickTime. Every table here uses an AUTOINCREMENT id, so SQLite never hands
                // the id of a deleted row to a new one.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `clickCount` INTEGER NOT NULL, `lastClickTime` INTEGER NOT NULL, `isSvg` INTEGER NOT NULL)");
                // StickerGroup has twenty columns. It adds downloadTime, shopPosition, displayImg,
                // modelImg and stickerSize to the shared group layout, and uses a plain type
                // column where the other group tables have a table-specific one. Its first columns
                // are storeImg, needPay, type and position, ahead of id. That order has no effect
                // on the schema check, which matches columns by name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StickerGroup` (`storeImg` TEXT, `needPay` INTEGER NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `bgColor` TEXT, `enName` TEXT, `downloadTime` INTEGER NOT NULL, `shopPosition` INTEGER NOT NULL, `displayImg` TEXT, `modelImg` TEXT, `stickerSize` INTEGER NOT NULL)");
                // FreeGroup sets the 15-column group layout: the nine shared download columns,
                // then storeImg, needPay, freeType, position, bgColor and enName. PosterGroup,
                // SplicingGroup, CutoutBackgroundGroup, CutoutStencilGroup, MosaicGroup and
                // FontGroup repeat this layout and differ only in the name of the type column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FreeGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `freeType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // FreeSticker sets the 15-column item layout: the nine shared download columns,
                // then needPay, freeType, position, progress, downloadState and isHot.
                // PosterSticker repeats it, and several later item tables extend it.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FreeSticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `needPay` INTEGER NOT NULL, `freeType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL)");
                // PosterGroup is the group layout with posterType. Every INTEGER column is NOT
                // NULL with no DEFAULT, so any insert must give each of them a value, while the
                // TEXT columns accept NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PosterGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `posterType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // PosterSticker has the same columns as FreeSticker, with posterType in place of
                // freeType. No foreign key ties its groupName to PosterGroup, so a row may name a
                // group that has no row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PosterSticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `needPay` INTEGER NOT NULL, `posterType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL)");
                // SplicingGroup is the group layout with splicingType as its type column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SplicingGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `splicingType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // SplicingSticker is the item layout with splicingType, plus isSvg, for sixteen
                // columns. Sticker is the only other table with isSvg.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SplicingSticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `needPay` INTEGER NOT NULL, `splicingType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `isSvg` INTEGER NOT NULL)");
                // CutoutBackgroundGroup is the group layout with cutoutBackgroundType as its type
                // column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutBackgroundGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `cutoutBackgroundType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // CutoutBackground has nineteen columns: the item layout with
                // cutoutBackgroundType, then cutoutGroupName, the nullable thumbHigh, and width
                // and height as NOT NULL integers.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutBackground` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `needPay` INTEGER NOT NULL, `cutoutBackgroundType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `cutoutGroupName` TEXT, `isHot` INTEGER NOT NULL, `thumbHigh` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL)");
                // CutoutStencilGroup is the group layout with cutoutStencilType as its type
                // column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutStencilGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `cutoutStencilType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // CutoutStencil is the widest table, with 41 columns. Fourteen item-layout columns
                // come first, ending with downloadState. Twenty-seven more follow, from
                // cutoutGroupName to isCutoutShow, with isHot among them rather than after
                // downloadState.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutStencil` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `needPay` INTEGER NOT NULL, `cutoutStencilType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `cutoutGroupName` TEXT, `cutoutThumbPath` TEXT, `cutoutThumbHigh` TEXT, `cutoutCoverPath` TEXT, `cutoutBackgroundPath` TEXT, `cutoutX` INTEGER NOT NULL, `cutoutY` INTEGER NOT NULL, `isCutoutTransparent` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `isBackgroundColor` INTEGER NOT NULL, `cutoutBackgroundColor` TEXT, `cutoutWidth` INTEGER NOT NULL, `cutoutHeight` INTEGER NOT NULL, `cutoutScale` INTEGER NOT NULL, `cutoutFilterName` TEXT, `cutoutStrokePosition` INTEGER NOT NULL, `cutoutCoverLocalPath` TEXT, `cutoutBackgroundLocalPath` TEXT, `cutoutCoverName` TEXT, `cutoutBackgroundName` TEXT, `cutoutThumbName` TEXT, `cutoutThumbLocalPath` TEXT, `isCutoutCenter` INTEGER NOT NULL, `cutoutStrokeColorPosition` INTEGER NOT NULL, `cutoutStrokeColor` TEXT, `cutoutRotate` INTEGER NOT NULL, `isCutoutShow` INTEGER NOT NULL)");
                // MosaicGroup is the group layout with mosaicType as its type column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MosaicGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `mosaicType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // Mosaic has seventeen columns: the item layout with mosaicType, with position
                // listed before needPay, plus the nullable mosaicHeightThumb and the NOT NULL
                // mosaicId.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Mosaic` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `mosaicType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `mosaicHeightThumb` TEXT, `mosaicId` INTEGER NOT NULL)");
                // FontGroup is the last of the eight group tables, with fontType as its type
                // column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FontGroup` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `storeImg` TEXT, `needPay` INTEGER NOT NULL, `fontType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bgColor` TEXT, `enName` TEXT)");
                // Font has seventeen columns: the item layout with fontType, plus shopPosition
                // (which StickerGroup also has) and fontName.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Font` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `downloadPath` TEXT, `downloaded` INTEGER NOT NULL, `localPath` TEXT, `groupName` TEXT, `downloadType` TEXT, `thumbPath` TEXT, `versionCode` TEXT, `fontType` INTEGER NOT NULL, `position` INTEGER NOT NULL, `needPay` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `isHot` INTEGER NOT NULL, `shopPosition` INTEGER NOT NULL, `fontName` TEXT)");
                // room_master_table is not one of the entity tables. dropAllTables, clearAllTables
                // and the invalidation tracker leave it alone, so it survives both clearing and a
                // destructive rebuild.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id keeps a single row. INSERT OR REPLACE overwrites it when
                // createAllTables runs again after dropAllTables, instead of failing on the
                // existing key.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            // Runs when the builder allows destructive migration and no migration path reaches
            // version 11. All sixteen tables and their rows are lost, and RoomOpenHelper then
            // calls createAllTables to rebuild them empty.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `Sticker`");
                db.execSQL("DROP TABLE IF EXISTS `StickerGroup`");
                db.execSQL("DROP TABLE IF EXISTS `FreeGroup`");
                db.execSQL("DROP TABLE IF EXISTS `FreeSticker`");
                db.execSQL("DROP TABLE IF EXISTS `PosterGroup`");
                db.execSQL("DROP TABLE IF EXISTS `PosterSticker`");
                db.execSQL("DROP TABLE IF EXISTS `SplicingGroup`");
                db.execSQL("DROP TABLE IF EXISTS `SplicingSticker`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutBackgroundGroup`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutBackground`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutStencilGroup`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutStencil`");
                db.execSQL("DROP TABLE IF EXISTS `MosaicGroup`");
                db.execSQL("DROP TABLE IF EXISTS `Mosaic`");
                db.execSQL("DROP TABLE IF EXISTS `FontGroup`");
                db.execSQL("DROP TABLE IF EXISTS `Font`");
                // The builder's callbacks hear of the destructive migration only after the drops,
                // on the same connection. The list may be null when none were registered, hence
                // the check.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            // Runs once for a new file, after createAllTables, so a callback sees all sixteen
            // tables present and empty.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            // Runs on every open, after any create or migration has finished.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Becomes the database this RoomDatabase works on before the tracker and the
                // callbacks are set up.
                mDatabase = db;
                // The tracker is set up on this connection before the callbacks run, so its state
                // already exists when callback code starts.
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            // Drops Room's FTS sync triggers before the builder's migrations run. None of the
            // sixteen tables here is an FTS table, so this schema creates no such triggers.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Empty, because with no FTS tables and no views there is nothing to recreate after
            // migrations.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Room runs this after migrations to version 11. It checks the tables in the order
            // createAllTables creates them, and the first one that differs from the file ends the
            // check with a failure whose message prints both layouts. Room then fails the open
            // with that message, so a migration that leaves any column out stops the app from
            // using the database.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each column entry is name, declared type, NOT NULL, position in the primary key,
                // default, and source. id sits at position 1 of the key and every other column at
                // 0. The fourteen entries match the Sticker CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(14);
                _columnsSticker.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("clickCount", new TableInfo.Column("clickCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSticker.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys and no indexes are expected, so a migration that adds either to
                // Sticker fails the check.
                final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingSticker = TableInfo.read(db, "Sticker");
                // Columns are matched by name, type affinity, NOT NULL and key position, and the
                // order of columns in the file does not count.
                if (!_infoSticker.equals(_existingSticker)) {
                    // The class name after the table name is only text in the message; the check
                    // itself uses nothing but the table name.
                    return new RoomOpenHelper.ValidationResult(false, "Sticker(app.database.entity.GroupLayout).\n"
                            + " Expected:\n" + _infoSticker + "\n"
                            + " Found:\n" + _existingSticker);
                }
                // Twenty entries, the same set as the StickerGroup CREATE statement. A column
                // added here must also be added in createAllTables and in the migration that
                // reaches version 11, or the check fails.
                final HashMap<String, TableInfo.Column> _columnsStickerGroup = new HashMap<String, TableInfo.Column>(20);
                _columnsStickerGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("downloadTime", new TableInfo.Column("downloadTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("shopPosition", new TableInfo.Column("shopPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("displayImg", new TableInfo.Column("displayImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("modelImg", new TableInfo.Column("modelImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsStickerGroup.put("stickerSize", new TableInfo.Column("stickerSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoStickerGroup = new TableInfo("StickerGroup", _columnsStickerGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingStickerGroup = TableInfo.read(db, "StickerGroup");
                // The check stops at the first failing table, so a mismatch here hides any
                // mismatch in the tables checked after StickerGroup.
                if (!_infoStickerGroup.equals(_existingStickerGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "StickerGroup(app.database.entity.SpliceLayout).\n"
                            + " Expected:\n" + _infoStickerGroup + "\n"
                            + " Found:\n" + _existingStickerGroup);
                }
                // notNull is true for each INTEGER column and false for each TEXT one, matching
                // the CREATE statement. A file where a migration added, for example, bgColor as
                // TEXT NOT NULL would fail here.
                final HashMap<String, TableInfo.Column> _columnsFreeGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsFreeGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFreeGroup = new TableInfo("FreeGroup", _columnsFreeGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // The found layout comes only from the file, not from the CREATE statement above,
                // so a migration's ALTER and CREATE statements are what must match these entries.
                final TableInfo _existingFreeGroup = TableInfo.read(db, "FreeGroup");
                if (!_infoFreeGroup.equals(_existingFreeGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeGroup(app.database.entity.VideoLayout).\n"
                            + " Expected:\n" + _infoFreeGroup + "\n"
                            + " Found:\n" + _existingFreeGroup);
                }
                // progress and downloadState are INTEGER NOT NULL. A migration that adds them to
                // an existing table therefore needs a DEFAULT for the rows already present, since
                // SQLite rejects adding a NOT NULL column without one.
                final HashMap<String, TableInfo.Column> _columnsFreeSticker = new HashMap<String, TableInfo.Column>(15);
                _columnsFreeSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFreeSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFreeSticker = new TableInfo("FreeSticker", _columnsFreeSticker,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFreeSticker = TableInfo.read(db, "FreeSticker");
                if (!_infoFreeSticker.equals(_existingFreeSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeSticker(app.database.entity.MaskLayout).\n"
                            + " Expected:\n" + _infoFreeSticker + "\n"
                            + " Found:\n" + _existingFreeSticker);
                }
                // The same fifteen names as FreeGroup, but with posterType. A table holding
                // freeType instead would fail, because column names are compared exactly.
                final HashMap<String, TableInfo.Column> _columnsPosterGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsPosterGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoPosterGroup = new TableInfo("PosterGroup", _columnsPosterGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingPosterGroup = TableInfo.read(db, "PosterGroup");
                if (!_infoPosterGroup.equals(_existingPosterGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterGroup(app.database.entity.CollageLayout).\n"
                            + " Expected:\n" + _infoPosterGroup + "\n"
                            + " Found:\n" + _existingPosterGroup);
                }
                // The capacity passed to each HashMap is the table's column count, fifteen here.
                // It only sizes the map and places no limit on the entries.
                final HashMap<String, TableInfo.Column> _columnsPosterSticker = new HashMap<String, TableInfo.Column>(15);
                _columnsPosterSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPosterSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoPosterSticker = new TableInfo("PosterSticker", _columnsPosterSticker,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingPosterSticker = TableInfo.read(db, "PosterSticker");
                if (!_infoPosterSticker.equals(_existingPosterSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterSticker(app.database.entity.BackgroundLayout).\n"
                            + " Expected:\n" + _infoPosterSticker + "\n"
                            + " Found:\n" + _existingPosterSticker);
                }
                // The group layout again, with splicingType. Because all group tables are checked
                // the same way, a migration that changes the shared columns must change all eight
                // group tables.
                final HashMap<String, TableInfo.Column> _columnsSplicingGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsSplicingGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoSplicingGroup = new TableInfo("SplicingGroup", _columnsSplicingGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingSplicingGroup = TableInfo.read(db, "SplicingGroup");
                if (!_infoSplicingGroup.equals(_existingSplicingGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingGroup(app.database.entity.LogoLayout).\n"
                            + " Expected:\n" + _infoSplicingGroup + "\n"
                            + " Found:\n" + _existingSplicingGroup);
                }
                // Sixteen entries. isSvg is checked here and in Sticker only, so a migration that
                // adds it must cover these two tables.
                final HashMap<String, TableInfo.Column> _columnsSplicingSticker = new HashMap<String, TableInfo.Column>(16);
                _columnsSplicingSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSplicingSticker.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoSplicingSticker = new TableInfo("SplicingSticker", _columnsSplicingSticker,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingSplicingSticker = TableInfo.read(db, "SplicingSticker");
                if (!_infoSplicingSticker.equals(_existingSplicingSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingSticker(app.database.entity.WatermarkLayout).\n"
                            + " Expected:\n" + _infoSplicingSticker + "\n"
                            + " Found:\n" + _existingSplicingSticker);
                }
                // Fifteen entries, with cutoutBackgroundType as the type column.
                final HashMap<String, TableInfo.Column> _columnsCutoutBackgroundGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsCutoutBackgroundGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackgroundGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCutoutBackgroundGroup = new TableInfo("CutoutBackgroundGroup", _columnsCutoutBackgroundGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCutoutBackgroundGroup = TableInfo.read(db, "CutoutBackgroundGroup");
                if (!_infoCutoutBackgroundGroup.equals(_existingCutoutBackgroundGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackgroundGroup(app.database.entity.ImageLayout).\n"
                            + " Expected:\n" + _infoCutoutBackgroundGroup + "\n"
                            + " Found:\n" + _existingCutoutBackgroundGroup);
                }
                // Nineteen entries. width and height are NOT NULL integers, unlike the nullable
                // TEXT thumbHigh beside them.
                final HashMap<String, TableInfo.Column> _columnsCutoutBackground = new HashMap<String, TableInfo.Column>(19);
                _columnsCutoutBackground.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("thumbHigh", new TableInfo.Column("thumbHigh", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutBackground.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCutoutBackground = new TableInfo("CutoutBackground", _columnsCutoutBackground,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCutoutBackground = TableInfo.read(db, "CutoutBackground");
                if (!_infoCutoutBackground.equals(_existingCutoutBackground)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackground(app.database.entity.TextLayout).\n"
                            + " Expected:\n" + _infoCutoutBackground + "\n"
                            + " Found:\n" + _existingCutoutBackground);
                }
                // Fifteen entries, with cutoutStencilType as the type column.
                final HashMap<String, TableInfo.Column> _columnsCutoutStencilGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsCutoutStencilGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencilGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCutoutStencilGroup = new TableInfo("CutoutStencilGroup", _columnsCutoutStencilGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCutoutStencilGroup = TableInfo.read(db, "CutoutStencilGroup");
                if (!_infoCutoutStencilGroup.equals(_existingCutoutStencilGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencilGroup(app.database.entity.PhotoLayout).\n"
                            + " Expected:\n" + _infoCutoutStencilGroup + "\n"
                            + " Found:\n" + _existingCutoutStencilGroup);
                }
                // Forty-one entries, the most of any table. The failure message prints both the
                // expected and the found layout in full, column by column.
                final HashMap<String, TableInfo.Column> _columnsCutoutStencil = new HashMap<String, TableInfo.Column>(41);
                _columnsCutoutStencil.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutThumbPath", new TableInfo.Column("cutoutThumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutThumbHigh", new TableInfo.Column("cutoutThumbHigh", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutCoverPath", new TableInfo.Column("cutoutCoverPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutBackgroundPath", new TableInfo.Column("cutoutBackgroundPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutX", new TableInfo.Column("cutoutX", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutY", new TableInfo.Column("cutoutY", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("isCutoutTransparent", new TableInfo.Column("isCutoutTransparent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("isBackgroundColor", new TableInfo.Column("isBackgroundColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutBackgroundColor", new TableInfo.Column("cutoutBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutWidth", new TableInfo.Column("cutoutWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutHeight", new TableInfo.Column("cutoutHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutScale", new TableInfo.Column("cutoutScale", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutFilterName", new TableInfo.Column("cutoutFilterName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutStrokePosition", new TableInfo.Column("cutoutStrokePosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutCoverLocalPath", new TableInfo.Column("cutoutCoverLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutBackgroundLocalPath", new TableInfo.Column("cutoutBackgroundLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutCoverName", new TableInfo.Column("cutoutCoverName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutBackgroundName", new TableInfo.Column("cutoutBackgroundName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutThumbName", new TableInfo.Column("cutoutThumbName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutThumbLocalPath", new TableInfo.Column("cutoutThumbLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("isCutoutCenter", new TableInfo.Column("isCutoutCenter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutStrokeColorPosition", new TableInfo.Column("cutoutStrokeColorPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutStrokeColor", new TableInfo.Column("cutoutStrokeColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("cutoutRotate", new TableInfo.Column("cutoutRotate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCutoutStencil.put("isCutoutShow", new TableInfo.Column("isCutoutShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCutoutStencil = new TableInfo("CutoutStencil", _columnsCutoutStencil,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCutoutStencil = TableInfo.read(db, "CutoutStencil");
                if (!_infoCutoutStencil.equals(_existingCutoutStencil)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencil(app.database.entity.StickerLayout).\n"
                            + " Expected:\n" + _infoCutoutStencil + "\n"
                            + " Found:\n" + _existingCutoutStencil);
                }
                // Fifteen entries, with mosaicType as the type column.
                final HashMap<String, TableInfo.Column> _columnsMosaicGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsMosaicGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("mosaicType", new TableInfo.Column("mosaicType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaicGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoMosaicGroup = new TableInfo("MosaicGroup", _columnsMosaicGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingMosaicGroup = TableInfo.read(db, "MosaicGroup");
                if (!_infoMosaicGroup.equals(_existingMosaicGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "MosaicGroup(app.database.entity.GifLayout).\n"
                            + " Expected:\n" + _infoMosaicGroup + "\n"
                            + " Found:\n" + _existingMosaicGroup);
                }
                // Seventeen entries. mosaicId is NOT NULL and mosaicHeightThumb may be NULL.
                final HashMap<String, TableInfo.Column> _columnsMosaic = new HashMap<String, TableInfo.Column>(17);
                _columnsMosaic.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("mosaicType", new TableInfo.Column("mosaicType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("mosaicHeightThumb", new TableInfo.Column("mosaicHeightThumb", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMosaic.put("mosaicId", new TableInfo.Column("mosaicId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoMosaic = new TableInfo("Mosaic", _columnsMosaic,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingMosaic = TableInfo.read(db, "Mosaic");
                if (!_infoMosaic.equals(_existingMosaic)) {
                    return new RoomOpenHelper.ValidationResult(false, "Mosaic(app.database.entity.FrameLayout2).\n"
                            + " Expected:\n" + _infoMosaic + "\n"
                            + " Found:\n" + _existingMosaic);
                }
                // Fifteen entries, with fontType as the type column.
                final HashMap<String, TableInfo.Column> _columnsFontGroup = new HashMap<String, TableInfo.Column>(15);
                _columnsFontGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("fontType", new TableInfo.Column("fontType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFontGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFontGroup = new TableInfo("FontGroup", _columnsFontGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFontGroup = TableInfo.read(db, "FontGroup");
                if (!_infoFontGroup.equals(_existingFontGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "FontGroup(app.database.entity.EmptyLayout).\n"
                            + " Expected:\n" + _infoFontGroup + "\n"
                            + " Found:\n" + _existingFontGroup);
                }
                // Seventeen entries. Font is the last table checked, so a mismatch here is
                // reported only when the fifteen tables before it all match.
                final HashMap<String, TableInfo.Column> _columnsFont = new HashMap<String, TableInfo.Column>(17);
                _columnsFont.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("fontType", new TableInfo.Column("fontType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("shopPosition", new TableInfo.Column("shopPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFont.put("fontName", new TableInfo.Column("fontName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFont = new TableInfo("Font", _columnsFont,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFont = TableInfo.read(db, "Font");
                if (!_infoFont.equals(_existingFont)) {
                    return new RoomOpenHelper.ValidationResult(false, "Font(app.database.entity.ShapeLayout).\n"
                            + " Expected:\n" + _infoFont + "\n"
                            + " Found:\n" + _existingFont);
                }
                // Reached only when all sixteen tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // The file name comes from the builder's configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory set on the builder, by default the framework one, makes the helper that
        // actually opens the file.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Names every entity table so that observers can watch any of them. There are no shadow tables
     * or views to map, since the schema has neither FTS tables nor views.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observing a table not named here throws, so a new table must be added to this list as
        // well.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Sticker", "StickerGroup", "FreeGroup", "FreeSticker", "PosterGroup", "PosterSticker", "SplicingGroup", "SplicingSticker", "CutoutBackgroundGroup", "CutoutBackground", "CutoutStencilGroup", "CutoutStencil", "MosaicGroup", "Mosaic", "FontGroup", "Font");
    }

    /**
     * Empties all sixteen tables but keeps their schema and the identity row in room_master_table.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All the deletes run in one transaction. If any of them fails, setTransactionSuccessful
        // is never reached and endTransaction rolls every table back.
        try {
            super.beginTransaction();
            // DELETE leaves each AUTOINCREMENT counter in sqlite_sequence. After clearing a table
            // whose highest id was 50, the next row inserted into it still gets 51.
            _db.execSQL("DELETE FROM `Sticker`");
            _db.execSQL("DELETE FROM `StickerGroup`");
            _db.execSQL("DELETE FROM `FreeGroup`");
            _db.execSQL("DELETE FROM `FreeSticker`");
            _db.execSQL("DELETE FROM `PosterGroup`");
            _db.execSQL("DELETE FROM `PosterSticker`");
            _db.execSQL("DELETE FROM `SplicingGroup`");
            _db.execSQL("DELETE FROM `SplicingSticker`");
            _db.execSQL("DELETE FROM `CutoutBackgroundGroup`");
            _db.execSQL("DELETE FROM `CutoutBackground`");
            _db.execSQL("DELETE FROM `CutoutStencilGroup`");
            _db.execSQL("DELETE FROM `CutoutStencil`");
            _db.execSQL("DELETE FROM `MosaicGroup`");
            _db.execSQL("DELETE FROM `Mosaic`");
            _db.execSQL("DELETE FROM `FontGroup`");
            _db.execSQL("DELETE FROM `Font`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction before the checkpoint and VACUUM run.
            super.endTransaction();
            // A full WAL checkpoint copies the write-ahead log back into the main file before
            // VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // When clearAllTables runs inside a caller's transaction, endTransaction leaves the
            // outer one open. VACUUM, which SQLite rejects inside a transaction, is then skipped,
            // and the file keeps its size.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Declares that the DAO needs no type converters. Room checks the converters given to the
     * builder against this map.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(StickerRepository.class, new ArrayList<Class<?>>(0));
        return _typeConvertersMap;
    }

    /**
     * No auto-migration specs are needed, because no auto-migrations are declared.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    /**
     * No auto-migrations, so every path to version 11 comes from Migration objects added to the
     * builder.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    /**
     * Double-checked: the unlocked read serves every call after the first, and the check inside
     * the lock stops two racing first calls from making two DAOs.
     */
    @Override
    public StickerRepository getDao() {
        if (_stickerRepository != null) {
            return _stickerRepository;
        }
        synchronized (this) {
            if (_stickerRepository == null) {
                // The DAO runs its queries through this database instance, so it shares the open
                // helper and the invalidation tracker above.
                _stickerRepository = new MaterialDaoImpl(this);
            }
            return _stickerRepository;
        }
    }
}
