package utils;

import app.shape2.DensityUtils;

/**
 * Drops taps that follow the last accepted one too closely: the app's one tap clock,
 * DensityUtils.canClick, shared by every caller.
 */
public final class ClickThrottle {
    private static final long FAST_CLICK_MS = 500L;

    private ClickThrottle() {
    }

    public static boolean isFastClick() {
        return isClickedWithin(FAST_CLICK_MS);
    }

    /**
     * True when the last accepted tap was less than intervalMs ago. Otherwise this tap is
     * accepted and its time kept.
     */
    public static boolean isClickedWithin(long intervalMs) {
        return !DensityUtils.canClick(intervalMs);
    }
}
