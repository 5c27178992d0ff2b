package toolbar;

/**
 * One progress change of an IndicatorSeekBar, handed to {@link ToolbarListener#onIntensityChanged}.
 */
public final class ToolbarProgress {
    public final int progress;

    public ToolbarProgress(int progress) {
        this.progress = progress;
    }
}
