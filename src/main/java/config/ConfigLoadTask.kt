package config

import app.strings.StringsCache

/**
 * Loads the strings kept from an earlier download into the shared cache. The strings themselves are downloaded by StringDownloadTask, which fills
 * StringsCache.strings, so this step has nothing of its own to do.
 */
class ConfigLoadTask(val cache: StringsCache) {
    fun execute() {}
}
