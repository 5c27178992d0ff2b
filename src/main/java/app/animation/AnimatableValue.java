package app.animation;

import keyframe.KeyframeAnimation;

import values.Keyframe;

import java.util.List;

public interface AnimatableValue<K, A> {
  /**
   * Creates the keyframe animation for this value.
   */
  KeyframeAnimation<K, A> createAnimatable();

  List<Keyframe<K>> getKeyframes();
  /**
   * True when the value does not change over time.
   */
  boolean isStatic();
}
