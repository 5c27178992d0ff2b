package app.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * How much the device can hold, which sets the editor's working image sizes.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * 0 for a device with a small heap (128 MB or less per app), 1 up to 256 MB, 2 up to 512 MB,
     * 3 above.
     */
    public static int getDeviceLevel(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager.getLargeMemoryClass();
        if (memoryClass <= 128) {
            return 0;
        } else if (memoryClass <= 256) {
            return 1;
        } else if (memoryClass <= 512) {
            return 2;
        }
        return 3;
    }
}
