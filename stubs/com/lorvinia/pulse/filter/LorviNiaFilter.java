// Stand-in for the LorviNia "pulse" renderer's filter registry (the renderer is not served here):
// register makes the renderer's filters known; the stand-in's filters need no registration, so
// it only records that it was called.
package com.lorvinia.pulse.filter;

public final class LorviNiaFilter {
    private static volatile boolean registered;

    private LorviNiaFilter() {
    }

    public static void register() {
        registered = true;
    }

    public static boolean isRegistered() {
        return registered;
    }
}
