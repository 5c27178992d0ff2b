/*
 * Loads the LUT resource via LutBitmapLoader on Dispatchers.IO. Back in the caller's context, it
 * sets the loaded frame as the long "lut_frame" on the filter's native handle.
 */
package image.filter

import android.content.res.Resources
import app.curve.LutBitmapLoader
import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 设置LUT查找表
 */
suspend fun LookupTableFilter.setLutDrawable(
    resources: Resources,
    lutResId: Int
) {
    val bitmapInfo = withContext(Dispatchers.IO) { LutBitmapLoader(resources, lutResId) }
    GpuImageProcNativeBridge.setParameterLong(parameters.nativeHandle, "lut_frame", bitmapInfo.frame)
}
