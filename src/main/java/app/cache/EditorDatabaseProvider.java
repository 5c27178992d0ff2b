package app.cache;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.activity.o_2;

import com.bumptech.glide.e_2;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.data.EditorDatabase;

import app.db.query.BaseDatabase;

import framework.FrameworkDatabaseConnection;

import migration.SchemaMigration;

import sqlite.DatabaseConnection;

/**
 * Owns the editor database. A shared instance is created lazily and kept in the static field.
 */
public final class EditorDatabaseProvider {

    public static final Migration12 MIGRATION_1_2 = new Migration12();
    @SuppressLint("StaticFieldLeak")
    public static EditorDatabaseProvider instance;

    public EditorDatabase database;

    public EditorDatabaseProvider(Context context) {
        BaseDatabase.Builder builder = e_2.h(context.getApplicationContext(),
                EditorDatabase.class, "photo-editor-db");
        // Both a direct 1→3 path and a 1→2→3 path are registered. Either one ends with Sticker and
        // StickerGroup dropped and both background tables present.
        builder.addMigrations(MIGRATION_1_2);
        // These static fields are declared later in the class, but they are initialised before any
        // constructor runs.
        builder.addMigrations(MIGRATION_1_3, MIGRATION_2_3);
        database = (EditorDatabase) builder.build();
    }

    /**
     * When database is null, this requires either an existing shared instance or a non-null
     * appContext.
     */
    public EditorDao getEditorDao() {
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

    /**
     * Version 1 to 2 adds network, download, payment and version columns to the sticker tables and
     * creates the background tables.
     */
    static class Migration12 extends SchemaMigration {

        public Migration12() {
            super(1, 2);
        }

        @Override
        public void migrate(DatabaseConnection database) {
            FrameworkDatabaseConnection database1 = (FrameworkDatabaseConnection) database;

            o_2.c(database1,
                    "ALTER TABLE StickerGroup ADD COLUMN netType INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE StickerGroup ADD COLUMN iconUrl TEXT",
                    "ALTER TABLE StickerGroup ADD COLUMN count INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE StickerGroup ADD COLUMN downloadCount INTEGER NOT NULL DEFAULT 0");

            // Existing rows get downloaded = 1, while netType, count, downloadCount, payment and
            // paid default to 0.
            o_2.c(database1,
                    "ALTER TABLE StickerGroup ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1",
                    "ALTER TABLE StickerGroup ADD COLUMN payment INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE StickerGroup ADD COLUMN paid INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE StickerGroup ADD COLUMN versionCode Text");

            o_2.c(database1,
                    "ALTER TABLE Sticker ADD COLUMN iconUrl TEXT",
                    "ALTER TABLE Sticker ADD COLUMN highResUrl TEXT",
                    "ALTER TABLE Sticker ADD COLUMN netType INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE Sticker ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1");

            String sql = "ALTER TABLE Sticker ADD COLUMN versionCode Text";
            database1.execute(sql);

            // IF NOT EXISTS keeps this from failing where the table is already present.
            sql = "CREATE TABLE IF NOT EXISTS 'Background' (" +
                    "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'name' TEXT," +
                    "'icon' TEXT," +
                    "'highRes' TEXT," +
                    "'groupName' TEXT," +
                    "'type' TEXT," +
                    "'localPath' TEXT" +
                    ")";
            database1.execute(sql);

            sql = "CREATE TABLE IF NOT EXISTS 'BackgroundGroup' (" +
                    "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'name' TEXT," +
                    "'icon' TEXT" +
                    ")";
            database1.execute(sql);
        }
    }

    public static final Migration13 MIGRATION_1_3 = new Migration13();

    /**
     * The direct 1 to 3 path drops the sticker tables outright, so their rows are lost rather than
     * carried through version 2.
     */
    static class Migration13 extends SchemaMigration {

        public Migration13() {
            super(1, 3);
        }

        @Override
        public void migrate(DatabaseConnection database) {
            FrameworkDatabaseConnection database1 = (FrameworkDatabaseConnection) database;

            o_2.c(database1,
                    "DROP TABLE Sticker",
                    "DROP TABLE StickerGroup",
                    "CREATE TABLE IF NOT EXISTS 'Background' (" +
                            "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                            "'name' TEXT," +
                            "'icon' TEXT," +
                            "'highRes' TEXT," +
                            "'groupName' TEXT," +
                            "'type' TEXT," +
                            "'localPath' TEXT" +
                            ")",
                    "CREATE TABLE IF NOT EXISTS 'BackgroundGroup' (" +
                            "'_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                            "'name' TEXT," +
                            "'icon' TEXT" +
                            ")");
        }
    }

    public static final Migration23 MIGRATION_2_3 = new Migration23();

    /**
     * Version 2 to 3 only drops tables. It relies on the background tables created during 1 to 2.
     */
    static class Migration23 extends SchemaMigration {

        public Migration23() {
            super(2, 3);
        }

        @Override
        public void migrate(DatabaseConnection database) {
            FrameworkDatabaseConnection database1 = (FrameworkDatabaseConnection) database;

            // Requires both tables to exist, since DROP TABLE without IF EXISTS raises an error
            // otherwise.
            String sql = "DROP TABLE Sticker";
            database1.execute(sql);

            sql = "DROP TABLE StickerGroup";
            database1.execute(sql);
        }
    }

}
