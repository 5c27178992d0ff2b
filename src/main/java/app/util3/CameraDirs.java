/*
 * Holds the path of the Camera folder inside the public DCIM directory, computed once at class
 * load.
 */
package app.util3;

import android.os.Environment;

public final class CameraDirs {
    public static final String cameraPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString() + "/Camera";

    static {
        String.valueOf(cameraPath.toLowerCase().hashCode());
    }

}
