package config

import app.strings.StringsCache

/**
 * Readies the shared strings cache for the other three tasks. The strings themselves are downloaded by StringDownloadTask, which fills
 * StringsCache.strings, so this step has nothing of its own to do.
 */
class ConfigInitTask(val cache: StringsCache) {
    fun execute() {}
}
