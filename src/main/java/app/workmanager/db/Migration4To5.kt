/*
 * Room migration from schema 4 to 5 that adds two integer columns to workspec.
 */
package app.workmanager.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration that adds columns introduced for ContentUri triggers in Work Manager.
 */
internal object Migration4To5 : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite requires a non-null default when adding a NOT NULL column, so each existing row
        // gets -1.
        db.execSQL(
            "ALTER TABLE workspec " +
                "ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1"
        )
        db.execSQL(
            "ALTER TABLE workspec " +
                "ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1"
        )
    }
}
