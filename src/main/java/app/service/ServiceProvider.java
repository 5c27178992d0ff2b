package app.service;

/**
 * What the host app offers the shop and the editor, got through
 * {@link app.util.ArrayUtils#getServiceProvider()}; null there until the host registers one.
 */
public interface ServiceProvider {
    /** The host's service (the media picker's {@link app.action.ActionLauncher}), or null. */
    ServiceHandle getHandle();
}
