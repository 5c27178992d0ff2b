// Stand-in for the TuSDK camera SDK's FileHelper (the SDK is not served here).
package org.lasque.tusdkpulse.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileHelper {
    private FileHelper() {
    }

    /**
     * Moves from to to, making to's folder and replacing a file there; where a plain rename can't
     * (another file system) it copies and deletes. False when from is missing or the move fails.
     */
    public static boolean rename(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        File dir = to.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        if (to.exists() && !to.delete()) {
            return false;
        }
        if (from.renameTo(to)) {
            return true;
        }
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return from.delete();
        } catch (IOException e) {
            return false;
        }
    }
}
