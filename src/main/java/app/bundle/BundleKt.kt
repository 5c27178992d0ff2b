/*
 * Declares a Bundle extension that only forwards to Bundle's own putBinder member method.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder

public fun Bundle.putBinder(key: String, value: IBinder?): Unit = this.putBinder(key, value)
