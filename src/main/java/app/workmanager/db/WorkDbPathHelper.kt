package app.workmanager.db

import androidx.work.Logger

/**
 * Common strings used by Database helpers.
 */
internal object WorkDbPathHelper {
    /**
     * Log tag for the database path helpers, carrying the Logger prefix.
     */
    val TAG = Logger.tagWithPrefix("WrkDbPathHelper")

    /**
     * Suffixes of the additional files that belong to a database.
     */
    val SUFFIXES =
        arrayOf(
            "-journal", // Rollback journal
            "-shm", // WAL shared memory file
            "-wal" // WAL file
        )
}
