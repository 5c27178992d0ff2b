package model;

import app.brush.Vec3;

/**
 * The collage background panel's last choices: the panel reopens with them, and a cancel puts the
 * background layer back to them.
 */
public final class BackgroundState {
    public int blurRadius;
    public boolean isCustomImage;
    public int selectPosition;
    public boolean isShowColor;
    public int pageSelectPosition;
    public int colorPosition;
    public int selectColor;
    public boolean isCustomColor;
    public Vec3 colorVector;
    public String imagePath;
    public boolean colorMode;
    public boolean blurMode;
    public int imagePosition;
    public int color;
}
