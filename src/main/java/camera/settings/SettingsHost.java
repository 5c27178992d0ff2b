/*
 * Wraps a CameraSettingsFragment so the fragment can pass itself as a dialog listener.
 */
package camera.settings;

public final class SettingsHost {
    public final CameraSettingsFragment fragment;

    public SettingsHost(CameraSettingsFragment fragment) {
        this.fragment = fragment;
    }
}
