/*
 * Wraps a list of color keyframes; each createAnimatable call builds a new ColorKeyframeAnimation
 * over the list object the base class stores.
 */
package app.animation;

import keyframe.ColorKeyframeAnimation;
import keyframe.KeyframeAnimation;

import model.ColorData;

import values.Keyframe;

import java.util.List;

public final class ColorKeyframeAnimatable extends BaseAnimatableValue<ColorData, ColorData> {

    public ColorKeyframeAnimatable(List<Keyframe<ColorData>> keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation createAnimatable() {
        return new ColorKeyframeAnimation((List) value);
    }
}
