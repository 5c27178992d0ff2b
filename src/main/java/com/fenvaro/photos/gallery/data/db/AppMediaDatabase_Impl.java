/*
 * Gives Room the schema and wiring of the app's media database: createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and checks the tables and forwards its hooks to the
 * callbacks registered on the builder. RoomOpenHelper chooses which hooks run: a new file gets
 * createAllTables and then onCreate, an older version gets onPreMigrate, the builder's migrations,
 * onValidateSchema and onPostMigrate, and each open ends in onOpen. createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables each name the same
 * seven tables, so adding or renaming one means changing all five together with IDENTITY_HASH.
 * getMediaDao hands out a single DAO per database object.
 */
package com.fenvaro.photos.gallery.data.db;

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

import app.data.media.MediaDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AppMediaDatabase on Room's runtime, written the way Room's annotation processor writes it: the
 * schema of version 6 (the tables that migration12..migration56 leave), its check after a
 * migration, the invalidation tracker over all seven tables and the DAO.
 */
public final class AppMediaDatabase_Impl extends AppMediaDatabase {
    /**
     * Written into room_master_table when the tables are created, and compared by RoomOpenHelper
     * with the stored value on each open. A file holding another value is refused with an
     * exception rather than read under the wrong schema, so this string must change whenever the
     * CREATE TABLE statements or the checks in onValidateSchema change.
     */
    private static final String IDENTITY_HASH = "c3a9e1f07b5d4a2e9f6c8b1d0e7a4f52";

    /**
     * Built on first use by getMediaDao; it is volatile so that a thread that sees it non-null
     * outside the lock also sees the finished object.
     */
    private volatile MediaDataSource _mediaDataSource;

    /**
     * Called by RoomDatabase while it is being initialised; the returned helper opens the file
     * only on first access, so none of the delegate hooks below run until then.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // 6 is the schema version: a file at a lower version has to pass through the builder's
        // migrations up to 6 before use. Without such a path, Room either throws or, when the
        // builder allows destructive fallback, drops and recreates every table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // ImageItem keeps MediaStore-named columns (datetaken, _size, _data, bucket_id and
                // so on) next to the app's own: favorite, private with privatePath, recycled with
                // recycledDate and recycleBinPath, the address parts, orientation, clickTimes,
                // label and four date-text columns. AUTOINCREMENT stops SQLite from handing out an
                // _id again after its row is deleted. Each column's type, NOT NULL and DEFAULT
                // here must equal its entry in onValidateSchema, or a file created here would fail
                // a later check.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ImageItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `orientation` INTEGER NOT NULL, `clickTimes` INTEGER NOT NULL DEFAULT 0, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // VideoItem carries the same columns except that duration and resolution take the
                // place of orientation, so a video row stored here has no orientation; clickTimes
                // keeps DEFAULT 0 as in the image table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `VideoItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `duration` INTEGER NOT NULL, `resolution` TEXT, `clickTimes` INTEGER NOT NULL DEFAULT 0, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // FeaturedImageItem has the ImageItem columns plus featuredYear, with clickTimes
                // declared NOT NULL and without a DEFAULT. Column order in the statement doesn't
                // matter to the check, which looks columns up by name, and the missing default is
                // mirrored by a null default for clickTimes in onValidateSchema.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FeaturedImageItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `clickTimes` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `featuredYear` TEXT, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // FeaturedVideoItem has the VideoItem columns plus featuredYear, 35 in all, again
                // with clickTimes lacking a default.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FeaturedVideoItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `clickTimes` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT, `featuredYear` TEXT, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // CacheImageItem has the same 33 column names as ImageItem; clickTimes, here
                // without a DEFAULT, is the only declaration that differs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CacheImageItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `clickTimes` INTEGER NOT NULL, `orientation` INTEGER NOT NULL, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // CacheVideoItem mirrors VideoItem in the same way: 34 columns, with clickTimes
                // lacking a default.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CacheVideoItem` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `datetaken` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `title` TEXT, `_display_name` TEXT, `mime_type` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `_size` INTEGER NOT NULL, `_data` TEXT, `bucket_id` INTEGER NOT NULL, `bucket_display_name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `favorite` INTEGER NOT NULL, `private` INTEGER NOT NULL, `privatePath` TEXT, `recycled` INTEGER NOT NULL, `recycledDate` INTEGER NOT NULL, `recycleBinPath` TEXT, `address` TEXT, `admin` TEXT, `locality` TEXT, `thoroughfare` TEXT, `countryName` TEXT, `clickTimes` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `resolution` TEXT, `label` TEXT, `mediaYear` TEXT, `mediaMonth` TEXT, `mediaDay` TEXT, `mediaTimelineMonth` TEXT)");
                // TopAlbum keys its rows on bucket_id itself, so it holds at most one row per
                // bucket, with its _data path and add_time; both integer columns default to 0,
                // which onValidateSchema expects as the text "0".
                db.execSQL("CREATE TABLE IF NOT EXISTS `TopAlbum` (`bucket_id` INTEGER PRIMARY KEY NOT NULL DEFAULT 0, `_data` TEXT, `add_time` INTEGER NOT NULL DEFAULT 0)");
                // The identity table is created along with the tables on a new file; dropAllTables
                // leaves it in place, so after a destructive rebuild IF NOT EXISTS skips it.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row, so the hash is
                // overwritten rather than duplicated; the hash is bound as an argument rather than
                // spliced into the SQL.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used only for destructive fallback: every row in all seven tables is lost, and
                // then each registered callback gets onDestructiveMigration; RoomOpenHelper calls
                // createAllTables afterwards to rebuild the tables empty.
                db.execSQL("DROP TABLE IF EXISTS `ImageItem`");
                db.execSQL("DROP TABLE IF EXISTS `VideoItem`");
                db.execSQL("DROP TABLE IF EXISTS `FeaturedImageItem`");
                db.execSQL("DROP TABLE IF EXISTS `FeaturedVideoItem`");
                db.execSQL("DROP TABLE IF EXISTS `CacheImageItem`");
                db.execSQL("DROP TABLE IF EXISTS `CacheVideoItem`");
                db.execSQL("DROP TABLE IF EXISTS `TopAlbum`");
                // mCallbacks is read into a local once, so the null check and the loop see the
                // same list; a null list simply skips the notifications.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file and hands the callbacks the same
                // handle, so their onCreate sees empty tables.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase has to be set first, because the invalidation tracker and the
                // callbacks that follow work through this handle.
                mDatabase = db;
                // Prepares the change-tracking state on this connection so that queries observing
                // the seven tables can be told about writes; it runs on every open, not only after
                // creation.
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes the triggers Room keeps for FTS content tables before migrations alter
                // tables; this schema declares no FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Left empty because, with no FTS tables, there are no sync triggers to restore after
            // the migrations.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Builds the expected description of each table and compares it with TableInfo.read,
            // which reads the file's columns, foreign keys and indices. Tables are checked in the
            // order written here, and the first mismatch ends the check with false and a message,
            // which RoomOpenHelper turns into an exception naming that table. Because the check
            // stops at the first failure, a migration that breaks two tables reports only the
            // earlier one.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // 33 is only the map's starting capacity, equal to the column count.
                // TableInfo.Column takes the name, the declared type, NOT NULL, the position in
                // the primary key (0 for none), the default SQL text and where the description
                // came from. Room compares the type by SQLite affinity, so a migration may write
                // INT or BIGINT where INTEGER stands here.
                final HashMap<String, TableInfo.Column> _columnsImageItem = new HashMap<String, TableInfo.Column>(33);
                // _id is the only key column, at position 1. AUTOINCREMENT is not among the things
                // TableInfo reads, so the check doesn't see whether a migrated table kept it.
                _columnsImageItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Throughout these maps, every INTEGER and REAL column is NOT NULL and every TEXT
                // column is nullable; a migration that adds a column has to keep that nullability,
                // because the check compares it.
                _columnsImageItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // clickTimes expects the default "0", the text of DEFAULT 0 in CREATE TABLE, so a
                // migration that adds this column to ImageItem must declare the same default.
                _columnsImageItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The expected table has no foreign keys and no indices; since TableInfo.read also
                // collects the file's own, a migration that creates an index on this table would
                // make the two unequal.
                final TableInfo _infoImageItem = new TableInfo("ImageItem", _columnsImageItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // A table missing from the file reads back with no columns, so it fails here with
                // an empty Found part.
                final TableInfo _existingImageItem = TableInfo.read(db, "ImageItem");
                // Returning here skips the remaining tables; the message gives the table, the
                // entity class and both descriptions.
                if (!_infoImageItem.equals(_existingImageItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "ImageItem(com.fenvaro.photos.gallery.data.bean.ImageItem).\n"
                            + " Expected:\n" + _infoImageItem + "\n"
                            + " Found:\n" + _existingImageItem);
                }
                // 34 entries: the ImageItem set without orientation, plus duration and resolution;
                // clickTimes expects the default "0", as it does for images.
                final HashMap<String, TableInfo.Column> _columnsVideoItem = new HashMap<String, TableInfo.Column>(34);
                _columnsVideoItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // duration is a required integer for every row of this table, while resolution,
                // the other video-only column, may be null.
                _columnsVideoItem.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVideoItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoVideoItem = new TableInfo("VideoItem", _columnsVideoItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingVideoItem = TableInfo.read(db, "VideoItem");
                // The same early return as for images applies: a VideoItem mismatch hides any
                // problem in the tables checked after it.
                if (!_infoVideoItem.equals(_existingVideoItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoItem(com.fenvaro.photos.gallery.data.bean.VideoItem).\n"
                            + " Expected:\n" + _infoVideoItem + "\n"
                            + " Found:\n" + _existingVideoItem);
                }
                // 34 entries: the image columns plus featuredYear.
                final HashMap<String, TableInfo.Column> _columnsFeaturedImageItem = new HashMap<String, TableInfo.Column>(34);
                _columnsFeaturedImageItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Unlike in the ImageItem and VideoItem maps, clickTimes carries a null default in
                // the featured and cache tables, matching their CREATE TABLE statements.
                _columnsFeaturedImageItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // featuredYear is nullable text, so a featured row can be stored without a year.
                _columnsFeaturedImageItem.put("featuredYear", new TableInfo.Column("featuredYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedImageItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFeaturedImageItem = new TableInfo("FeaturedImageItem", _columnsFeaturedImageItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFeaturedImageItem = TableInfo.read(db, "FeaturedImageItem");
                if (!_infoFeaturedImageItem.equals(_existingFeaturedImageItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "FeaturedImageItem(com.fenvaro.photos.gallery.data.bean.FeaturedImageItem).\n"
                            + " Expected:\n" + _infoFeaturedImageItem + "\n"
                            + " Found:\n" + _existingFeaturedImageItem);
                }
                // 35 entries: the video columns plus featuredYear, with clickTimes again lacking a
                // default.
                final HashMap<String, TableInfo.Column> _columnsFeaturedVideoItem = new HashMap<String, TableInfo.Column>(35);
                _columnsFeaturedVideoItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("featuredYear", new TableInfo.Column("featuredYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFeaturedVideoItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoFeaturedVideoItem = new TableInfo("FeaturedVideoItem", _columnsFeaturedVideoItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingFeaturedVideoItem = TableInfo.read(db, "FeaturedVideoItem");
                if (!_infoFeaturedVideoItem.equals(_existingFeaturedVideoItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "FeaturedVideoItem(com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem).\n"
                            + " Expected:\n" + _infoFeaturedVideoItem + "\n"
                            + " Found:\n" + _existingFeaturedVideoItem);
                }
                // 33 entries with the same names as ImageItem, differing only in the null default
                // of clickTimes. Each table has its own map, so a column added to one of the image
                // tables needs an entry in that table's map only.
                final HashMap<String, TableInfo.Column> _columnsCacheImageItem = new HashMap<String, TableInfo.Column>(33);
                _columnsCacheImageItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheImageItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCacheImageItem = new TableInfo("CacheImageItem", _columnsCacheImageItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCacheImageItem = TableInfo.read(db, "CacheImageItem");
                if (!_infoCacheImageItem.equals(_existingCacheImageItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "CacheImageItem(com.fenvaro.photos.gallery.data.bean.CacheImageItem).\n"
                            + " Expected:\n" + _infoCacheImageItem + "\n"
                            + " Found:\n" + _existingCacheImageItem);
                }
                // 34 entries matching VideoItem's names, with clickTimes lacking a default.
                final HashMap<String, TableInfo.Column> _columnsCacheVideoItem = new HashMap<String, TableInfo.Column>(34);
                _columnsCacheVideoItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("_size", new TableInfo.Column("_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("private", new TableInfo.Column("private", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("privatePath", new TableInfo.Column("privatePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("recycled", new TableInfo.Column("recycled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("recycledDate", new TableInfo.Column("recycledDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("recycleBinPath", new TableInfo.Column("recycleBinPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("admin", new TableInfo.Column("admin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("locality", new TableInfo.Column("locality", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("thoroughfare", new TableInfo.Column("thoroughfare", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("countryName", new TableInfo.Column("countryName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("clickTimes", new TableInfo.Column("clickTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("mediaYear", new TableInfo.Column("mediaYear", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("mediaMonth", new TableInfo.Column("mediaMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("mediaDay", new TableInfo.Column("mediaDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCacheVideoItem.put("mediaTimelineMonth", new TableInfo.Column("mediaTimelineMonth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoCacheVideoItem = new TableInfo("CacheVideoItem", _columnsCacheVideoItem,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingCacheVideoItem = TableInfo.read(db, "CacheVideoItem");
                if (!_infoCacheVideoItem.equals(_existingCacheVideoItem)) {
                    return new RoomOpenHelper.ValidationResult(false, "CacheVideoItem(com.fenvaro.photos.gallery.data.bean.CacheVideoItem).\n"
                            + " Expected:\n" + _infoCacheVideoItem + "\n"
                            + " Found:\n" + _existingCacheVideoItem);
                }
                // Three columns: bucket_id, the key at position 1, and add_time both expect the
                // default "0" as in CREATE TABLE, and _data is nullable.
                final HashMap<String, TableInfo.Column> _columnsTopAlbum = new HashMap<String, TableInfo.Column>(3);
                _columnsTopAlbum.put("bucket_id", new TableInfo.Column("bucket_id", "INTEGER", true, 1, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsTopAlbum.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTopAlbum.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoTopAlbum = new TableInfo("TopAlbum", _columnsTopAlbum,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingTopAlbum = TableInfo.read(db, "TopAlbum");
                if (!_infoTopAlbum.equals(_existingTopAlbum)) {
                    // The message names app.gallery.model.SortableKey as the class behind
                    // TopAlbum, unlike the other six tables, whose class carries the table's name.
                    return new RoomOpenHelper.ValidationResult(false, "TopAlbum(app.gallery.model.SortableKey).\n"
                            + " Expected:\n" + _infoTopAlbum + "\n"
                            + " Found:\n" + _existingTopAlbum);
                }
                // Reached only when all seven tables match; RoomOpenHelper then runs onPostMigrate
                // and stores the identity hash.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // config.name is passed through unchanged, so a builder that gives no name keeps the
        // database in memory; the open callback above is attached to the helper that the builder's
        // factory creates.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because the schema has no FTS shadow tables and no views.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the tables named here can be observed; a table added to the schema but left out
        // would never notify queries watching it of changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ImageItem", "VideoItem", "FeaturedImageItem", "FeaturedVideoItem", "CacheImageItem", "CacheVideoItem", "TopAlbum");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        // getWritableDatabase opens the file if it isn't open yet, which can first run creation or
        // migrations.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The seven DELETEs share one transaction; if any of them throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls back the
            // ones already run.
            super.beginTransaction();
            // DELETE keeps each table's AUTOINCREMENT counter, so rows inserted after a clear
            // continue numbering past the highest _id used before.
            _db.execSQL("DELETE FROM `ImageItem`");
            _db.execSQL("DELETE FROM `VideoItem`");
            _db.execSQL("DELETE FROM `FeaturedImageItem`");
            _db.execSQL("DELETE FROM `FeaturedVideoItem`");
            _db.execSQL("DELETE FROM `CacheImageItem`");
            _db.execSQL("DELETE FROM `CacheVideoItem`");
            _db.execSQL("DELETE FROM `TopAlbum`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint copies the committed deletes into the main file; the cursor
            // that query returns is closed at once, because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already
            // holds one, and the deletes then commit with the outer transaction; otherwise VACUUM
            // rebuilds the file and frees the emptied pages.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Lists the DAO with an empty list, because MediaDataSource_Impl needs no type converter
        // instances from the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MediaDataSource.class, new ArrayList<Class<?>>(0));
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed, as there are no auto-migrations.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // An empty list, so every version step has to come from a Migration given to the builder.
        return Arrays.asList();
    }

    @Override
    public MediaDataSource getMediaDao() {
        // Fast path without the lock once the DAO exists.
        if (_mediaDataSource != null) {
            return _mediaDataSource;
        }
        synchronized (this) {
            // Checked again inside the lock, so two threads that both saw null build only one DAO,
            // tied to this database.
            if (_mediaDataSource == null) {
                _mediaDataSource = new MediaDataSource_Impl(this);
            }
            return _mediaDataSource;
        }
    }
}
