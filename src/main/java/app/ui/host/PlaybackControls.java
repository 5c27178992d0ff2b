package app.ui.host;

/**
 * Controls playback with a title, a playing state and release of its resources.
 */
public interface PlaybackControls {
    void release();
    void setTitle(String title);
    String getTitle();
    boolean isPlaying();
}
