package camera;

/**
 * The preview ratios the camera offers, long side to short side. min is the ratio's value; Wide
 * stands for any screen-filling ratio of 2:1 or more.
 */
public enum AspectRatio {
    OneOne(1f),
    FourThree(4f / 3f),
    ThreeTwo(3f / 2f),
    SixteenNine(16f / 9f),
    Wide(2f);

    public final float min;

    AspectRatio(float min) {
        this.min = min;
    }

    /**
     * The largest ratio whose value is at most longSide:shortSide (the arguments may come in
     * either order): 1920 by 1080 gives SixteenNine, 2400 by 1080 gives Wide.
     */
    public static AspectRatio of(int a, int b) {
        int longSide = Math.max(a, b);
        int shortSide = Math.min(a, b);
        if (shortSide <= 0) {
            return OneOne;
        }
        float value = (float) longSide / shortSide;
        AspectRatio best = OneOne;
        for (AspectRatio ratio : values()) {
            if (ratio.min <= value + 0.01f && ratio.min > best.min) {
                best = ratio;
            }
        }
        return best;
    }
}
