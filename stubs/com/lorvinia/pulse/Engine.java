// Stand-in for the LorviNia "pulse" renderer's Engine (the renderer is not served here): the one
// engine, with its main GL context and log level. No GL runs behind it.
package com.lorvinia.pulse;

import com.lorvinia.pulse.utils.gl.GLContext;

public final class Engine {
    private static final Engine INSTANCE = new Engine();

    private final GLContext mainGLContext = new GLContext();
    private int logLevel;

    private Engine() {
        mainGLContext.createForRender(0L);
    }

    public static Engine getInstance() {
        return INSTANCE;
    }

    public GLContext getMainGLContext() {
        return mainGLContext;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
