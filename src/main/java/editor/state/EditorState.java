package editor.state;

/**
 * The background a collage shows, as the background panel last set it, and the confirmed copy
 * that the panel's confirm takes over.
 */
public final class EditorState {
    public int backgroundIndex;
    public int backgroundColor;
    public String backgroundPath;
    public int blurRadius;
    public boolean customImage;
    public int colorPosition;
    public int selectColor;

    public int savedBackgroundIndex;
    public int savedBackgroundColor;
    public String savedBackgroundPath;
    public int savedBlurRadius;
    public boolean savedCustomImage;
    public int savedColorPosition;
    public int savedSelectColor;
}
