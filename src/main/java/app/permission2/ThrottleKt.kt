/*
 * All callers share one timestamp, so any interval is measured from the last unthrottled call,
 * whoever made it.
 */
@file:JvmName("ThrottleKt")

package app.permission2

import java.util.concurrent.atomic.AtomicLong

private var lastActionMillis = AtomicLong(0)


// 距上次记录的时间小于 intervalMillis 时返回 true，否则记录当前时间并返回 false
fun isThrottled(intervalMillis: Long): Boolean {
    val now = System.currentTimeMillis()
    val lastTime = lastActionMillis.get()
    // The first call sees a gap measured from 0, so it records now and returns false.
    if (now - lastTime in 0L until intervalMillis) {
        return true
    } else {
        lastActionMillis.set(now)
        return false
    }
}

fun isThrottledDefault() = isThrottled(500)
