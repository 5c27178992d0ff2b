/*
 * Holds ShapeValue keyframes and builds a new ShapeKeyframeAnimation from the stored list on each
 * call, with keyframe and output type both ShapeValue.
 */
package app.animation;

import content.ShapeValue;

import keyframe.KeyframeAnimation;
import keyframe.ShapeKeyframeAnimation;

import values.Keyframe;

import java.util.List;

public final class ShapeKeyframeAnimatable extends BaseAnimatableValue<ShapeValue, ShapeValue> {

  public ShapeKeyframeAnimatable(List<Keyframe<ShapeValue>> keyframes) {
    super(keyframes);
  }

  @Override
  public KeyframeAnimation<ShapeValue, ShapeValue> createAnimatable() {
    return new ShapeKeyframeAnimation((List) value);
  }


}
