/*
 * Bundles the nine animatable parts of a transform into one ContentModel: anchor point, position,
 * scale, rotation, opacity, start opacity, skew, skew axis and rotation range. Each is a public
 * final field, set once in the constructor and then read directly by consumers. Any of the fields
 * may be null.
 */
package app.animation;

import android.graphics.PointF;

import com.airbnb.lottie.f0_2;

import content.ContentModel;

import drawing.Content;

import layer.Layer;

public final class AnimatableTransform implements ContentModel {

  public final AnchorPointAnimatable anchorPoint;

  public final AnimatableValue<PointF, PointF> position;

  public final ScalarKeyframeAnimatable scale;
  public final FloatKeyframeAnimatable rotation;

  public final IntegerListKeyframeAnimatable opacity;

  public final FloatKeyframeAnimatable startOpacity;

  public final FloatKeyframeAnimatable skew;
  public final FloatKeyframeAnimatable skewAxis;

  public final FloatKeyframeAnimatable rotationRange;

  @SuppressWarnings("WeakerAccess")
  public AnimatableTransform(
      AnchorPointAnimatable anchorPoint,
      AnimatableValue<PointF, PointF> position,
      ScalarKeyframeAnimatable scale,
      FloatKeyframeAnimatable rotation,
      IntegerListKeyframeAnimatable opacity,
      FloatKeyframeAnimatable startOpacity,
      FloatKeyframeAnimatable skew,
      FloatKeyframeAnimatable skewAxis,
      FloatKeyframeAnimatable rotationRange
      ) {
    this.anchorPoint = anchorPoint;
    this.position = position;
    this.scale = scale;
    this.rotation = rotation;
    this.opacity = opacity;
    this.startOpacity = startOpacity;
    this.skew = skew;
    this.skewAxis = skewAxis;
    this.rotationRange = rotationRange;
  }

  @SuppressWarnings("WeakerAccess")
  public AnimatableTransform() {
    // Passes null for all nine properties, so code that reads a field of an instance built this
    // way must handle null.
    this(null, null, null, null, null, null, null, null, null);
  }


  @Override
  public Content createContent(f0_2 drawable, Layer layer) {
    return null;
  }
}
