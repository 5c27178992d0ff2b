package app.workmanager.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration that adds columns introduced for Expedited Workers in Work Manager.
 */
internal object Migration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing rows get 0 from the default, which SQLite needs to add a NOT NULL column.
        db.execSQL(
            "ALTER TABLE workspec " +
                "ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0"
        )
    }
}
