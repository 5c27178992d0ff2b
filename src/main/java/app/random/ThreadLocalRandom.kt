/*
 * Gives each calling thread its own java.util.Random for every inherited call.
 */
package app.random

import java.util.Random

class ThreadLocalRandom() : AbstractStorageRandom() {

    @JvmField
    val implStorage = RandomStorage()
    override fun getRandom(): Random = implStorage.get()

    /** Holds one [Random] per thread. */
    class RandomStorage : ThreadLocal<Random>() {
        // Runs once per thread, on its first get.
        override fun initialValue(): Random = Random()
    }

}
