package camera;

import android.content.Context;

import camera.selfie.editor.R;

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

    /**
     * The ratio that a "WxH" size has exactly, for instance FourThree for "1440x1080"; null for
     * any other size and for a token not of that form.
     */
    public static AspectRatio of(String size) {
        if (!size.matches("[1-9][0-9]*x[1-9][0-9]*")) {
            return null;
        }
        String[] sides = size.split("x");
        int a = Integer.parseInt(sides[0]);
        int b = Integer.parseInt(sides[1]);
        float value = (float) Math.max(a, b) / Math.min(a, b);
        for (AspectRatio ratio : values()) {
            if (Math.abs(ratio.min - value) < 0.01f) {
                return ratio;
            }
        }
        return null;
    }

    /**
     * The name the settings show after a picture size: "4:3", or "Full screen" for Wide.
     */
    public String getTitle(Context context) {
        switch (this) {
            case OneOne:
                return context.getString(R.string.settings_ratio_one_one);
            case FourThree:
                return context.getString(R.string.settings_ratio_four_three);
            case ThreeTwo:
                return context.getString(R.string.settings_ratio_three_two);
            case SixteenNine:
                return context.getString(R.string.settings_ratio_sixteen_nine);
            default:
                return context.getString(R.string.settings_ratio_wide);
        }
    }
}
