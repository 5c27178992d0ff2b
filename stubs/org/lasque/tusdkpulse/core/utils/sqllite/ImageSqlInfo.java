// Stand-in for the TuSDK camera SDK's ImageSqlInfo (the SDK is not served here): a saved image's
// media store row: its id, content Uri and file path.
package org.lasque.tusdkpulse.core.utils.sqllite;

import android.net.Uri;

public class ImageSqlInfo {
    public long id;
    public Uri uri;
    public String path;
}
