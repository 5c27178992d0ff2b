// Stand-in for the LorviNia "pulse" renderer's GLContext (the renderer is not served here, and no
// EGL runs under Robolectric): holds a context's state, an EGL handle number and whether it is
// current, with no EGL behind it.
package com.lorvinia.pulse.utils.gl;

import java.util.concurrent.atomic.AtomicLong;

public class GLContext {
    private static final AtomicLong HANDLES = new AtomicLong();

    private long eglContext;
    private long sharedContext;
    private boolean current;

    /** Makes the context, sharing with the one of that handle (0: none); false once made. */
    public boolean createForRender(long sharedEglContext) {
        if (eglContext != 0L) {
            return false;
        }
        eglContext = HANDLES.incrementAndGet();
        sharedContext = sharedEglContext;
        return true;
    }

    public boolean makeCurrent() {
        current = eglContext != 0L;
        return current;
    }

    public void unMakeCurrent() {
        current = false;
    }

    public void destroy() {
        current = false;
        eglContext = 0L;
    }

    /** The context's handle, 0 before createForRender and after destroy. */
    public long getEglContext() {
        return eglContext;
    }

    public long getSharedContext() {
        return sharedContext;
    }

    public boolean isCurrent() {
        return current;
    }
}
