// Stand-in for the TuSDK camera SDK's AlbumHelper (the SDK is not served here): the file that a
// shot is saved to, in the camera album DCIM/Camera of the external storage, named by the
// delegate (or "IMG_<time stamp>.jpg").
package org.lasque.tusdkpulse.core.utils.image;

import android.os.Environment;

import org.lasque.tusdkpulse.core.utils.StringHelper;

import java.io.File;

public final class AlbumHelper {
    private static AlbumHelperDelegate delegate;

    private AlbumHelper() {
    }

    public static void setDelegate(AlbumHelperDelegate albumDelegate) {
        delegate = albumDelegate;
    }

    /** The camera album folder, DCIM/Camera under the external storage. */
    public static File getAlbumDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    }

    /** A new file in the camera album; with mkdirs the folder is made if missing. */
    public static File getAlbumFile(boolean mkdirs) {
        File dir = getAlbumDir();
        if (mkdirs && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, fileName());
    }

    /** A new file in the camera album as of Android 10, where the media store makes the folder. */
    public static File getAlbumFileAndroidQ() {
        return new File(getAlbumDir(), fileName());
    }

    private static String fileName() {
        AlbumHelperDelegate target = delegate;
        String name = target == null ? null : target.getAlbumFileName();
        return name != null ? name : "IMG_" + StringHelper.timeStampString() + ".jpg";
    }

    public interface AlbumHelperDelegate {
        String getAlbumFileName();
    }
}
