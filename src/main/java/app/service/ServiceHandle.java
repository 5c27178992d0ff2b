package app.service;

/**
 * A service that a {@link ServiceProvider} hands out; callers cast it to the role they need, such as
 * {@link app.action.ActionLauncher}.
 */
public interface ServiceHandle {
}
