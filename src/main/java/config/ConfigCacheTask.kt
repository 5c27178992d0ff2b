package config

import app.strings.StringsCache

/**
 * Keeps the shared cache for the next start. The strings themselves are downloaded by StringDownloadTask, which fills
 * StringsCache.strings, so this step has nothing of its own to do.
 */
class ConfigCacheTask(val cache: StringsCache) {
    fun execute() {}
}
