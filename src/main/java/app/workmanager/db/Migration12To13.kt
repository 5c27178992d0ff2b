package app.workmanager.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Migration that backfills null network types and content URI triggers.
 */
internal object Migration12To13 : Migration(12, 13) {
    /**
     * Only rows that are still null change, and values already set are kept, so running this twice
     * gives the same result.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // Backfilling required_network_type.
        db.execSQL("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")
        // Backfilling content_uri_trigger.
        db.execSQL("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
