/*
 * Builds the editor's Room database under a fixed file name and registers migrations that carry
 * version 1 and 2 schemas to version 3, where the sticker tables are gone and the Background and
 * BackgroundGroup tables exist. A static instance is shared with EditorViewModel, which creates it
 * on first use. getEditorDao hands out the database's DAO, or falls back to that shared instance
 * when this object holds no database. Each migration casts the given database to the framework
 * implementation and runs raw SQL.
 */
package app.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.data.EditorDatabase;

public final class EditorDatabaseProvider {

    public static final Migration12 MIGRATION_1_2 = new Migration12();
    /**
     * Shared provider, set lazily here and in EditorViewModel; its database is built from the
     * application context rather than the context passed in.
     */
    @SuppressLint("StaticFieldLeak")
    public static EditorDatabaseProvider instance;

    public EditorDatabase database;

    public EditorDatabaseProvider(Context context) {
        RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(),
                EditorDatabase.class, "photo-editor-db");
        builder.addMigrations(MIGRATION_1_2);
        // For each upgrade step, Room picks the registered migration that reaches farthest toward
        // the target, so a version-1 database takes Migration13 directly and a version-2 database
        // runs Migration23.
        builder.addMigrations(MIGRATION_1_3, MIGRATION_2_3);
        database = (EditorDatabase) builder.build();
    }

    public EditorDao getEditorDao() {
        // With a database present this only returns its DAO; otherwise it builds the shared
        // instance from the launcher's application context if none exists yet, then delegates to
        // it.
        if (database != null) {
            return database.editorDao();
        } else {
            Context context = PhotoEditorLauncher.appContext;
            if (instance == null && context != null) {
                instance = new EditorDatabaseProvider(context);
            }
            return instance.getEditorDao();
        }
    }

    static class Migration12 extends Migration {

        public Migration12() {
            super(1, 2);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase database1 = (FrameworkSQLiteDatabase) database;

            // New integer columns are NOT NULL with defaults so existing rows get a value: 1 for
            // downloaded and 0 for the other integer columns.
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN netType INTEGER NOT NULL DEFAULT 0");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN iconUrl TEXT");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN count INTEGER NOT NULL DEFAULT 0");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadCount INTEGER NOT NULL DEFAULT 0");

            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN payment INTEGER NOT NULL DEFAULT 0");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN paid INTEGER NOT NULL DEFAULT 0");
            database1.execSQL("ALTER TABLE StickerGroup ADD COLUMN versionCode Text");

            database1.execSQL("ALTER TABLE Sticker ADD COLUMN iconUrl TEXT");
            database1.execSQL("ALTER TABLE Sticker ADD COLUMN highResUrl TEXT");
            database1.execSQL("ALTER TABLE Sticker ADD COLUMN netType INTEGER NOT NULL DEFAULT 0");
            database1.execSQL("ALTER TABLE Sticker ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1");

            String sql = "ALTER TABLE Sticker ADD COLUMN versionCode Text";
            database1.execSQL(sql);

            // IF NOT EXISTS keeps this step from failing when the table is already present.
            sql = "CREATE TABLE IF NOT EXISTS 'Background' (" +
                    "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'name' TEXT," +
                    "'icon' TEXT," +
                    "'highRes' TEXT," +
                    "'groupName' TEXT," +
                    "'type' TEXT," +
                    "'localPath' TEXT" +
                    ")";
            database1.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS 'BackgroundGroup' (" +
                    "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'name' TEXT," +
                    "'icon' TEXT" +
                    ")";
            database1.execSQL(sql);
        }
    }

    public static final Migration13 MIGRATION_1_3 = new Migration13();

    static class Migration13 extends Migration {

        public Migration13() {
            super(1, 3);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase database1 = (FrameworkSQLiteDatabase) database;

            // Drops the sticker tables instead of altering them, then creates the same two
            // background tables as Migration12, so version 1 ends in the same state as going
            // through 1→2 and then 2→3.
            database1.execSQL("DROP TABLE Sticker");
            database1.execSQL("DROP TABLE StickerGroup");
            database1.execSQL("CREATE TABLE IF NOT EXISTS 'Background' (" +
                            "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                            "'name' TEXT," +
                            "'icon' TEXT," +
                            "'highRes' TEXT," +
                            "'groupName' TEXT," +
                            "'type' TEXT," +
                            "'localPath' TEXT" +
                            ")");
            database1.execSQL("CREATE TABLE IF NOT EXISTS 'BackgroundGroup' (" +
                            "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                            "'name' TEXT," +
                            "'icon' TEXT" +
                            ")");
        }
    }

    public static final Migration23 MIGRATION_2_3 = new Migration23();

    static class Migration23 extends Migration {

        public Migration23() {
            super(2, 3);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            FrameworkSQLiteDatabase database1 = (FrameworkSQLiteDatabase) database;

            // DROP TABLE without IF EXISTS raises an error when a table is absent, so this step
            // expects both sticker tables from version 2.
            String sql = "DROP TABLE Sticker";
            database1.execSQL(sql);

            sql = "DROP TABLE StickerGroup";
            database1.execSQL(sql);
        }
    }

}
