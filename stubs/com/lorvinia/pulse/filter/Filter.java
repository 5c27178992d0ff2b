// Stand-in for the LorviNia "pulse" renderer's Filter (the renderer is not served here): a filter
// by name ("LorviniaImage", "TusdkBeautFaceV2", ...) with its config, enabled state and the
// properties set on it. It changes no pixels.
package com.lorvinia.pulse.filter;

import com.lorvinia.pulse.Config;
import com.lorvinia.pulse.utils.gl.GLContext;

import java.util.HashMap;
import java.util.Map;

public class Filter {
    private final GLContext context;
    private final String name;
    private final Map<String, Object> properties = new HashMap<>();
    private Config config;
    private boolean enable = true;

    public Filter(GLContext context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GLContext getContext() {
        return context;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /** The property last set under key, or null. */
    public Object getProperty(String key) {
        return properties.get(key);
    }
}
