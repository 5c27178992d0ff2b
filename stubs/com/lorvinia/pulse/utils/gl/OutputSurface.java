// Stand-in for the LorviNia "pulse" renderer's OutputSurface (the renderer is not served here): the
// SurfaceTexture (and Surface) that a camera or decoder draws into. With no GL behind it, drawing
// a frame into a texture draws nothing and answers 0 (no GL error).
package com.lorvinia.pulse.utils.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class OutputSurface {
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private GLContext context;

    /** Makes the surface in that context; false when it is already made. */
    public boolean create(GLContext glContext) {
        if (surfaceTexture != null) {
            return false;
        }
        context = glContext;
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
        return true;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public Surface getSurface() {
        return surface;
    }

    public GLContext getContext() {
        return context;
    }

    /** Waits for the next frame; a frame is always there. */
    public void awaitNewImage() {
    }

    /** Draws the latest frame into texture at width by height; 0, or -1 before create. */
    public int drawImageTo(int texture, int width, int height) {
        return surfaceTexture == null ? -1 : 0;
    }

    /** As drawImageTo, for a view of viewWidth by viewHeight. */
    public int drawImageTo(int texture, int viewWidth, int viewHeight, int width, int height) {
        return drawImageTo(texture, width, height);
    }

    public int drawBlankImageTo(int texture, int width, int height) {
        return drawImageTo(texture, width, height);
    }

    public void release() {
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surface = null;
        surfaceTexture = null;
    }
}
