package config

import app.strings.StringsCache

/**
 * Brings the shared cache up to date with the server. The strings themselves are downloaded by StringDownloadTask, which fills
 * StringsCache.strings, so this step has nothing of its own to do.
 */
class ConfigSyncTask(val cache: StringsCache) {
    fun execute() {}
}
