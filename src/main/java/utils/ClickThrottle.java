package utils;

import android.os.SystemClock;

/**
 * Drops taps that follow the last accepted one too closely. One clock is shared by every caller.
 */
public final class ClickThrottle {
    private static final long FAST_CLICK_MS = 500L;
    private static long lastClickTime = 0L;

    private ClickThrottle() {
    }

    public static boolean isFastClick() {
        return isClickedWithin(FAST_CLICK_MS);
    }

    /**
     * True when the last accepted tap was less than intervalMs ago. Otherwise this tap is
     * accepted and its time kept.
     */
    public static synchronized boolean isClickedWithin(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
