package toolbar;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;

/**
 * Listener of an {@link IndicatorSeekBar}: every progress change, and the start and end of a drag.
 */
public interface ToolbarListener {

    /**
     * Called for each change of the progress, by a drag or by setProgress.
     */
    void onIntensityChanged(ToolbarProgress progress);

    /**
     * Called when a finger goes down on the bar.
     */
    default void onIndicatorTouch(IndicatorSeekBar seekBar) {
    }

    /**
     * Called when the finger leaves the bar.
     */
    default void onProgressStopped(IndicatorSeekBar seekBar) {
    }
}
