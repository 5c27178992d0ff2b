package providers;

import app.media.MediaTab;
import com.fenvaro.tucamera.R;
import core.EngineCore;

import java.util.Arrays;
import java.util.List;

/**
 * The camera module's set-up, handed out by the app's ShapeProvider: which capture modes the mode
 * strip offers, in order, and which watermarks the watermark panel lists.
 */
public class Engine implements EngineCore {
    /**
     * The watermark id that stands for the date text rather than a drawable.
     */
    public static final int DATE_WATERMARK_ID = 20211027;

    @Override
    public List<MediaTab> getCameraModes() {
        return Arrays.asList(MediaTab.EDIT, MediaTab.CAMERA, MediaTab.VIDEO);
    }

    @Override
    public List<Integer> getWatermarkIds() {
        // an image watermark first (a shot starts on the first), then the date text
        return Arrays.asList(R.drawable.camera_watermark_logo, DATE_WATERMARK_ID);
    }
}
