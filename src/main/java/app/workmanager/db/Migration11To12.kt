package app.workmanager.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration that adds the out-of-quota policy column.
 */
internal object Migration11To12 : Migration(11, 12) {
    /**
     * SQLite rejects adding a NOT NULL column to existing rows unless a non-null default is given.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // The column has a default value, so no backfilling is needed.
        db.execSQL(
            "ALTER TABLE workspec " +
                "ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0"
        )
    }
}
