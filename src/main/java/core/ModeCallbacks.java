package core;

import java.util.ArrayList;

/**
 * The watermark ids of the camera's watermark panel, in the engine's order.
 */
public final class ModeCallbacks extends ArrayList<Integer> {
    public ModeCallbacks(EngineCore engine) {
        super(engine.getWatermarkIds());
    }
}
