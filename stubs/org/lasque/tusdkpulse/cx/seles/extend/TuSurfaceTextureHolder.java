// Stand-in for the TuSDK camera SDK's TuSurfaceTextureHolder (the SDK is not served here): what a
// camera draws its preview into: it asks the holder for the SurfaceTexture, tells it the frames'
// turn and size, and tells it each new frame.
package org.lasque.tusdkpulse.cx.seles.extend;

import android.graphics.SurfaceTexture;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;
import org.lasque.tusdkpulse.core.utils.image.ImageOrientation;

public interface TuSurfaceTextureHolder extends SurfaceTexture.OnFrameAvailableListener {
    SurfaceTexture requestSurfaceTexture();

    void setInputRotation(ImageOrientation orientation);

    void setInputSize(TuSdkSize size);
}
