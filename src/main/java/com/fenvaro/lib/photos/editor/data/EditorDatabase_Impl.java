/*
 * Backs the editor database with Room's runtime. createOpenHelper builds an open helper whose
 * delegate creates both tables and the master row, drops them on a destructive migration, checks
 * them against the expected schema after a migration and passes create and open events to
 * registered callbacks. The identity hash is written into room_master_table on creation and also
 * handed to RoomOpenHelper, which compares the two on open to spot a schema mismatch. onOpen
 * stores the database and starts the invalidation tracker over the two tables, and editorDao
 * lazily builds one shared EditorDaoImpl.
 */
package com.fenvaro.lib.photos.editor.data;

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

import app.cache.EditorDao;
import app.cache.EditorDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EditorDatabase on Room's runtime, written the way Room's annotation processor writes it: the
 * schema of version 3, its check after a migration, the invalidation tracker over both tables and
 * the DAO.
 */
public final class EditorDatabase_Impl extends EditorDatabase {
    /**
     * Stored in room_master_table and compared by RoomOpenHelper on open; a file holding a
     * different hash is treated as a different schema.
     */
    private static final String IDENTITY_HASH = "5b1f0d6c2a7e4e9b8c3d1a0f6e2b7c94";

    /**
     * Volatile, so a thread that sees it non-null in editorDao's unlocked check also sees the
     * fully built object.
     */
    private volatile EditorDao _editorDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper compares 3 with the file's user version to decide between creating,
        // migrating and recreating the tables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // IF NOT EXISTS lets this run on a file that already has the table; with
                // AUTOINCREMENT, ids of deleted rows are not handed out again.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Background` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `icon` TEXT, `highRes` TEXT, `groupName` TEXT, `type` TEXT, `localPath` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `BackgroundGroup` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `icon` TEXT)");
                // The table holds one row, id 42, carrying the hash; INSERT OR REPLACE keeps it a
                // single row however often this runs.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the two entity tables are dropped; on a destructive migration
                // RoomOpenHelper then runs createAllTables, which recreates them and rewrites the
                // master row.
                db.execSQL("DROP TABLE IF EXISTS `Background`");
                db.execSQL("DROP TABLE IF EXISTS `BackgroundGroup`");
                // The list is read into a local first, so the null check and the loop see the same
                // value; onCreate and onOpen do the same.
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set first, so the database counts as open before the tracker and
                // the callbacks run.
                mDatabase = db;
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
                // Room's FTS sync triggers are removed before migrations run; this schema declares
                // no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each column is given as name, SQL type, NOT NULL flag and primary-key position
                // (1 for _id, 0 otherwise), matching createAllTables; equals then compares this
                // with what TableInfo.read finds in the file.
                final HashMap<String, TableInfo.Column> _columnsBackground = new HashMap<String, TableInfo.Column>(7);
                _columnsBackground.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("highRes", new TableInfo.Column("highRes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackground.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoBackground = new TableInfo("Background", _columnsBackground,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingBackground = TableInfo.read(db, "Background");
                if (!_infoBackground.equals(_existingBackground)) {
                    // A false result makes Room refuse to open the database, with a message naming
                    // the table and its entity class and printing the expected and found shapes.
                    return new RoomOpenHelper.ValidationResult(false, "Background(background.CollageBackground).\n"
                            + " Expected:\n" + _infoBackground + "\n"
                            + " Found:\n" + _existingBackground);
                }
                final HashMap<String, TableInfo.Column> _columnsBackgroundGroup = new HashMap<String, TableInfo.Column>(3);
                _columnsBackgroundGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackgroundGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsBackgroundGroup.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _infoBackgroundGroup = new TableInfo("BackgroundGroup", _columnsBackgroundGroup,
                        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existingBackgroundGroup = TableInfo.read(db, "BackgroundGroup");
                if (!_infoBackgroundGroup.equals(_existingBackgroundGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "BackgroundGroup(background.CollageBackgroundHead).\n"
                            + " Expected:\n" + _infoBackgroundGroup + "\n"
                            + " Found:\n" + _existingBackgroundGroup);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH);
        // config.name names the file, and the factory from the database builder creates the
        // helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views, so only the two
        // table names are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Background", "BackgroundGroup");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the deletes and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs run in one transaction, so either both tables are emptied or neither
            // is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Background`");
            _db.execSQL("DELETE FROM `BackgroundGroup`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint and then VACUUM shrink the file;
            // VACUUM is skipped while an outer transaction is still open, because SQLite rejects
            // it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // EditorDao needs no type converters, so its list is empty.
        _typeConvertersMap.put(EditorDao.class, new ArrayList<Class<?>>(0));
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migrations, so upgrades depend only on the migrations or fallback set
        // on the builder.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public EditorDao editorDao() {
        // Once built, the DAO is returned without taking the lock; the synchronized block below
        // builds at most one instance.
        if (_editorDao != null) {
            return _editorDao;
        }
        synchronized (this) {
            if (_editorDao == null) {
                _editorDao = new EditorDaoImpl(this);
            }
            return _editorDao;
        }
    }
}
