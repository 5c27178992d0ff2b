package app.animation;

import keyframe.IntegerKeyframeAnimation;
import keyframe.KeyframeAnimation;

import values.Keyframe;

import java.util.List;

/**
 * Wraps integer keyframes. Each call to createAnimatable builds a new animation.
 */
public final class IntegerKeyframeAnimatable extends BaseAnimatableValue<Integer, Integer> {

  public IntegerKeyframeAnimatable(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override
  public KeyframeAnimation<Integer, Integer> createAnimatable() {
    return new IntegerKeyframeAnimation((List) value);
  }
}
