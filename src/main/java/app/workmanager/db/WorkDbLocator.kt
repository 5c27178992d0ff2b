package app.workmanager.db

import android.content.Context

import java.io.File

/**
 * Resolves the no-backup files directory.
 */
internal object WorkDbLocator {
    /**
     * Files in this directory are excluded from Android automatic backup.
     */
    fun getNoBackupDirectory(context: Context): File {
        return context.noBackupFilesDir
    }
}
