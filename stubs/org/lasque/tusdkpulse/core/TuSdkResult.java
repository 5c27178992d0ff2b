// Stand-in for the TuSDK camera SDK's TuSdkResult (the SDK is not served here): a shot's bitmap,
// its EXIF tags and, once saved to the album, its row.
package org.lasque.tusdkpulse.core;

import android.graphics.Bitmap;

import org.lasque.tusdkpulse.core.exif.ExifInterface;
import org.lasque.tusdkpulse.core.utils.sqllite.ImageSqlInfo;

public class TuSdkResult {
    public Bitmap image;
    public ExifInterface metadata;
    public ImageSqlInfo imageSqlInfo;
}
