package session;

/**
 * Marks while a camera screen lives: CameraActivity starts it before its first lifecycle step and
 * stops it after its last. Starts and stops nest, so a second screen keeps the session open.
 */
public final class CameraSession {
    private static int openCount = 0;

    private CameraSession() {
    }

    public static synchronized void start() {
        openCount++;
    }

    public static synchronized void stop() {
        if (openCount > 0) {
            openCount--;
        }
    }

    public static synchronized boolean isActive() {
        return openCount > 0;
    }
}
