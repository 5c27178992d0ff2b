// Stand-in for the TuSDK camera SDK's ExifHelper (the SDK is not served here): writes the SDK's EXIF
// tags into a JPEG file with AndroidX's ExifInterface.
package org.lasque.tusdkpulse.core.utils.image;

import org.lasque.tusdkpulse.core.exif.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public final class ExifHelper {
    private ExifHelper() {
    }

    /** Sets each tag of exif in the JPEG file; false when there is nothing to write or it fails. */
    public static boolean writeExifInterface(ExifInterface exif, File file) {
        if (exif == null || file == null || !file.exists()) {
            return false;
        }
        try {
            androidx.exifinterface.media.ExifInterface target = new androidx.exifinterface.media.ExifInterface(file);
            for (Map.Entry<String, String> tag : exif.getTags().entrySet()) {
                target.setAttribute(tag.getKey(), tag.getValue());
            }
            target.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
