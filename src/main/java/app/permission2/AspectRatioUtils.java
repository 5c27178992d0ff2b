/*
 * Computes the largest size of a chosen aspect ratio that fits inside given bounds, and converts
 * sizes between Android Size and TuSdkSize. Fixed ratios ignore the source size, while Wide keeps
 * the source's own proportions. The two conversions transpose width and height in opposite
 * directions.
 */
package app.permission2;

import android.util.Size;

import org.lasque.tusdkpulse.core.struct.TuSdkSize;

import camera.AspectRatio;

public final class AspectRatioUtils {
    /**
     * For a fixed ratio it first keeps the full bounds width and derives the height, then falls
     * back to the full height with a derived width; all arithmetic is integer and truncates.
     * Example: bounds 1000x500 with FourThree give 750 > 500, so the result is 666x500. If neither
     * candidate fits, or the ratio has no branch, maxBounds itself is returned.
     */
    public static Size fitAspectRatio(Size src, AspectRatio targetRatio, Size maxBounds) {
        int minDim = Math.min(maxBounds.getWidth(), maxBounds.getHeight());
        int maxDim = Math.max(maxBounds.getWidth(), maxBounds.getHeight());
        switch (targetRatio) {
            case OneOne:
                // A square on the shorter side; for example, bounds of 1080x1920 give 1080x1080.
                return new Size(minDim, minDim);
            case ThreeTwo: {
                int w1 = maxBounds.getWidth() * 2 / 3;
                int h1 = maxBounds.getHeight() * 3 / 2;
                if (w1 <= maxBounds.getHeight()) return new Size(maxBounds.getWidth(), w1);
                if (h1 <= maxBounds.getWidth()) return new Size(h1, maxBounds.getHeight());
                break;
            }
            case FourThree: {
                int w1 = maxBounds.getWidth() * 3 / 4;
                int h1 = maxBounds.getHeight() * 4 / 3;
                if (w1 <= maxBounds.getHeight()) return new Size(maxBounds.getWidth(), w1);
                if (h1 <= maxBounds.getWidth()) return new Size(h1, maxBounds.getHeight());
                break;
            }
            case SixteenNine: {
                int w1 = maxBounds.getWidth() * 9 / 16;
                int h1 = maxBounds.getHeight() * 16 / 9;
                if (w1 <= maxBounds.getHeight()) return new Size(maxBounds.getWidth(), w1);
                if (h1 <= maxBounds.getWidth()) return new Size(h1, maxBounds.getHeight());
                break;
            }
            case Wide: {
                // wide = keep aspect of src inside maxBounds while respecting both bounds
                int hByW = maxBounds.getWidth() * src.getHeight() / src.getWidth();
                // Both of src's dimensions are divisors in these two lines, so a zero width or
                // height throws ArithmeticException.
                int wByH = maxBounds.getHeight() * src.getWidth() / src.getHeight();
                if (hByW <= maxBounds.getHeight()) return new Size(maxBounds.getWidth(), hByW);
                if (wByH <= maxBounds.getWidth()) return new Size(wByH, maxBounds.getHeight());
                break;
            }
            default:
                break;
        }
        return maxBounds;
    }

    public static TuSdkSize toLorviNiaSize(Size size) {
        // Note the swap: width := height, height := width
        return TuSdkSize.create(size.getHeight(), size.getWidth());
    }

    public static Size toAndroidSize(TuSdkSize t) {
        // Reverse swap to keep the round-trip identity
        return new Size(t.height, t.width);
    }
}
