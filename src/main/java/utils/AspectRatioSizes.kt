package utils

import android.util.Size
import app.permission2.AspectRatioUtils
import camera.AspectRatio
import org.lasque.tusdkpulse.core.struct.TuSdkSize

/**
 * The largest size of the ratio that fits in maxBounds (see AspectRatioUtils.fitAspectRatio).
 */
fun Size.fitAspectRatio(targetRatio: AspectRatio, maxBounds: Size): Size =
    AspectRatioUtils.fitAspectRatio(this, targetRatio, maxBounds)

/**
 * The SDK size as an Android size, width and height swapped.
 */
fun TuSdkSize.toAndroidSize(): Size = AspectRatioUtils.toAndroidSize(this)

/**
 * The Android size as an SDK size, width and height swapped.
 */
fun Size.toTuSdkSize(): TuSdkSize = AspectRatioUtils.toLorviNiaSize(this)
