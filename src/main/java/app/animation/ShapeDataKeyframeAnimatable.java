package app.animation;

import android.graphics.Path;

import content.ShapeData;

import keyframe.ShapeDataKeyframeAnimation;

import values.Keyframe;

import java.util.List;

/**
 * Keyframes hold ShapeData but the animation yields a Path, so the key and animated types differ.
 */
public final class ShapeDataKeyframeAnimatable extends BaseAnimatableValue<ShapeData, Path> {

  public ShapeDataKeyframeAnimatable(List<Keyframe<ShapeData>> keyframes) {
    super(keyframes);
  }

  @Override
  public ShapeDataKeyframeAnimation createAnimatable() {
    return new ShapeDataKeyframeAnimation((List) value);
  }
}
