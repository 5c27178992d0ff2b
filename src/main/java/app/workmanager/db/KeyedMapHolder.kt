/*
 * Keeps one StartStopToken per WorkGenerationalId in an insertion-ordered map. Every access goes
 * through a single private lock, so callers on different threads see one consistent map.
 * getOrCreate makes tokens on demand, and the remove methods return what they took out.
 */
package app.workmanager.db

import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId

import java.util.LinkedHashMap

/**
 * Thread-safe, ID-keyed store backed by a MutableMap.
 */
internal class KeyedMapHolder {
    private val lock = Any()
    private val map: MutableMap<WorkGenerationalId, StartStopToken> = LinkedHashMap()

    fun getOrCreate(id: WorkGenerationalId): StartStopToken {
        synchronized(lock) {
            // The first call for an id creates its token; later calls with the same id return that
            // same token.
            return map.getOrPut(id) { StartStopToken(id) }
        }
    }

    fun containsId(id: WorkGenerationalId): Boolean {
        synchronized(lock) {
            return map.containsKey(id)
        }
    }

    fun removeById(id: WorkGenerationalId): StartStopToken? {
        synchronized(lock) {
            return map.remove(id)
        }
    }

    /**
     * Returns the tokens of every generation with this workSpecId, in insertion order, or an empty
     * list if none match.
     */
    fun removeAllByWorkSpecId(workSpecId: String): List<StartStopToken> {
        synchronized(lock) {
            val matchingRecords: MutableMap<WorkGenerationalId, StartStopToken> =
                LinkedHashMap()
            val iterator = map.entries.iterator()
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                if (key.workSpecId == workSpecId) {
                    matchingRecords[key] = value
                }
            }
            // Matching entries are collected first and removed in a second pass.
            for (id in matchingRecords.keys) {
                // Removing in this separate loop avoids changing the map while its iterator is
                // live, which would throw ConcurrentModificationException.
                map.remove(id)
            }
            return matchingRecords.values.toList()
        }
    }
}
