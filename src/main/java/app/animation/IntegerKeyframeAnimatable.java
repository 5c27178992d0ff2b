/*
 * Holds integer keyframes and builds a new IntegerKeyframeAnimation over the stored list on every
 * createAnimatable call; static checks and keyframe access come from BaseAnimatableValue.
 */
package app.animation;

import com.airbnb.lottie.animation.keyframe.IntegerKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public final class IntegerKeyframeAnimatable extends BaseAnimatableValue<Integer, Integer> {

  public IntegerKeyframeAnimatable(List<Keyframe<Integer>> keyframes) {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation<Integer, Integer> createAnimatable() {
    return new IntegerKeyframeAnimation((List) value);
  }
}
