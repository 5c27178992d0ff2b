/*
 * Holds ScalarValue keyframes, the type AnimatableTransform uses for scale, and builds a new
 * ScalarKeyframeAnimation over the stored list on every createAnimatable call.
 */
package app.animation;

import keyframe.KeyframeAnimation;
import keyframe.ScalarKeyframeAnimation;

import values.Keyframe;
import values.ScalarValue;

import java.util.List;

public final class ScalarKeyframeAnimatable extends BaseAnimatableValue<ScalarValue, ScalarValue> {

    public ScalarKeyframeAnimatable(List<Keyframe<ScalarValue>> keyframes) {
        super(keyframes);
    }

    @Override
    public KeyframeAnimation<ScalarValue, ScalarValue> createAnimatable() {
        return new ScalarKeyframeAnimation((List) value);
    }
}
