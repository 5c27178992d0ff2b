package core;

import app.media.MediaTab;

import java.util.List;

/**
 * What the camera screen reads from the camera module's engine when it is built.
 */
public interface EngineCore {
    List<MediaTab> getCameraModes();

    List<Integer> getWatermarkIds();
}
