/*
 * Holds float keyframes and hands the stored list to a new FloatKeyframeAnimation on each
 * createAnimatable call; AnimatableTransform uses it for rotation and skew.
 */
package app.animation;

import com.airbnb.lottie.animation.keyframe.FloatKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public final class FloatKeyframeAnimatable extends BaseAnimatableValue<Float, Float> {

  public FloatKeyframeAnimatable(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation<Float, Float> createAnimatable() {
    return new FloatKeyframeAnimation((List) value);
  }

}
