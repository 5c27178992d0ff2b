/*
 * Room migration from schema 7 to 8 that indexes period_start_time on workspec.
 */
package app.workmanager.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration that adds the index on `WorkSpec#period_start_time`.
 */
internal object Migration7To8 : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS lets the statement run without error when the index already exists.
        db.execSQL(
            """
    CREATE INDEX IF NOT EXISTS `index_WorkSpec_period_start_time` ON `workspec`(`period_start_time`)
    """
        )
    }
}
