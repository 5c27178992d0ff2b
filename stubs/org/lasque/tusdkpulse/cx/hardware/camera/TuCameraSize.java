// Stand-in for the TuSDK camera SDK's camera sizes (the SDK is not served here): the preview size,
// width by height as the app sees it (portrait: 720 by 1280 until set).
package org.lasque.tusdkpulse.cx.hardware.camera;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

public class TuCameraSize {
    private final Runnable onChanged;
    private TuSdkSize previewSize = TuSdkSize.create(720, 1280);

    /** onChanged runs after each new preview size (the camera passes it on to its holder). */
    public TuCameraSize(Runnable onChanged) {
        this.onChanged = onChanged;
    }

    public void setPreviewSize(TuSdkSize size) {
        if (size != null && size.width > 0 && size.height > 0 && !size.equals(previewSize)) {
            previewSize = size.copy();
            if (onChanged != null) {
                onChanged.run();
            }
        }
    }

    public TuSdkSize getPreviewSize() {
        return previewSize.copy();
    }
}
