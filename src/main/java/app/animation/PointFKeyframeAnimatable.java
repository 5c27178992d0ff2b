package app.animation;

import android.graphics.PointF;

import keyframe.KeyframeAnimation;
import keyframe.PointFKeyframeAnimation;

import values.Keyframe;

import java.util.List;

/**
 * Wraps PointF keyframes. Each call to createAnimatable builds a new PointFKeyframeAnimation.
 */
public final class PointFKeyframeAnimatable extends BaseAnimatableValue<PointF, PointF> {

  public PointFKeyframeAnimatable(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public KeyframeAnimation<PointF, PointF> createAnimatable() {
    return new PointFKeyframeAnimation((List) value);
  }
}
