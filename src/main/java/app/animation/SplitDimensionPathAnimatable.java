/*
 * Describes a point whose x and y are driven by two separate float keyframe lists, and combines
 * them only when an animation is requested.
 */
package app.animation;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.SplitDimensionPathKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public final class SplitDimensionPathAnimatable implements AnimatableValue<PointF, PointF> {
  public final FloatKeyframeAnimatable xDimension;
  public final FloatKeyframeAnimatable yDimension;

  public SplitDimensionPathAnimatable(
      FloatKeyframeAnimatable xDimension, FloatKeyframeAnimatable yDimension) {
    this.xDimension = xDimension;
    this.yDimension = yDimension;
  }

  @Override
  public BaseKeyframeAnimation<PointF, PointF> createAnimatable() {
    // Each call builds fresh x and y animations and pairs them, so separate results share no
    // animation state.
    return new SplitDimensionPathKeyframeAnimation(xDimension.createAnimatable(), yDimension.createAnimatable());
  }

  @Override
  public List<Keyframe<PointF>> getKeyframes() {
    throw new UnsupportedOperationException(
        "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
  }

  @Override
  public boolean isStatic() {
    // Static only if both axes are static; a single moving axis makes the point move.
    return xDimension.isStatic() && yDimension.isStatic();
  }
}
