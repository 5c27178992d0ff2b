package app.util;

import app.service.ServiceProvider;

/**
 * Holds the host app's service provider for the shop and the editor.
 */
public final class ArrayUtils {
    /** Set by the host app; null while no host registered one. */
    public static ServiceProvider serviceProvider;

    private ArrayUtils() {
    }

    public static ServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
