package core;

import app.media.MediaTab;

import java.util.ArrayList;

/**
 * The capture modes of the camera's mode strip, in the engine's order.
 */
public final class ModeItems extends ArrayList<MediaTab> {
    public ModeItems(EngineCore engine) {
        super(engine.getCameraModes());
    }
}
