package app.animation;

import keyframe.FloatKeyframeAnimation;
import keyframe.KeyframeAnimation;

import values.Keyframe;

import java.util.List;

/**
 * Wraps float keyframes. createAnimatable returns a new animation on every call.
 */
public final class FloatKeyframeAnimatable extends BaseAnimatableValue<Float, Float> {

  public FloatKeyframeAnimatable(List<Keyframe<Float>> keyframes) {
    super(keyframes);
  }

  @Override
  public KeyframeAnimation<Float, Float> createAnimatable() {
    return new FloatKeyframeAnimation((List) value);
  }

}
