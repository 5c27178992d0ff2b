// Stand-in for the LorviNia "pulse" renderer's GLUtil (the renderer is not served here): with no
// EGL behind the stand-in there is never an EGL error to report.
package com.lorvinia.pulse.utils.gl;

public final class GLUtil {
    private GLUtil() {
    }

    public static void checkEglError(String op) {
    }
}
