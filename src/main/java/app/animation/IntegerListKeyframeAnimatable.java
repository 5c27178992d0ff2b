/*
 * Integer keyframes animated through IntegerListKeyframeAnimation, the type AnimatableTransform
 * uses for opacity; each createAnimatable call creates a new animation.
 */
package app.animation;

import keyframe.IntegerListKeyframeAnimation;
import keyframe.KeyframeAnimation;

import values.Keyframe;

import java.util.List;

public final class IntegerListKeyframeAnimatable extends BaseAnimatableValue<Integer, Integer> {

  public IntegerListKeyframeAnimatable(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override
  public KeyframeAnimation<Integer, Integer> createAnimatable() {
    return new IntegerListKeyframeAnimation((List) value);
  }
}
