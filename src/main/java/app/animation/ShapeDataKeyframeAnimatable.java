/*
 * Holds ShapeData keyframes but animates to Path: createAnimatable returns a new
 * ShapeKeyframeAnimation over the stored list, so keyframe type and output type differ.
 */
package app.animation;

import android.graphics.Path;

import com.airbnb.lottie.model.content.ShapeData;

import com.airbnb.lottie.animation.keyframe.ShapeKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public final class ShapeDataKeyframeAnimatable extends BaseAnimatableValue<ShapeData, Path> {

  public ShapeDataKeyframeAnimatable(List<Keyframe<ShapeData>> keyframes) {
    super(keyframes);
  }

  @Override
  public ShapeKeyframeAnimation createAnimatable() {
    return new ShapeKeyframeAnimation((List) value);
  }
}
