/*
 * Holds point keyframes and builds a new PointKeyframeAnimation over the stored list on each
 * createAnimatable call, one of two shown ways to animate a PointF.
 */
package app.animation;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.PointKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public final class PointFKeyframeAnimatable extends BaseAnimatableValue<PointF, PointF> {

  public PointFKeyframeAnimatable(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public BaseKeyframeAnimation<PointF, PointF> createAnimatable() {
    return new PointKeyframeAnimation((List) value);
  }
}
