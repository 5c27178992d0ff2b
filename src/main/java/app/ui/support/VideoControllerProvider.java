/*
 * Single-method interface through which a caller obtains a PlaybackController.
 */
package app.ui.support;

import playback.PlaybackController;

public interface VideoControllerProvider {
    PlaybackController getVideoController();
}
