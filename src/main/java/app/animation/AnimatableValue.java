package app.animation;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public interface AnimatableValue<K, A> {
  /**
   * Creates the keyframe animation for this value.
   */
  BaseKeyframeAnimation<K, A> createAnimatable();

  List<Keyframe<K>> getKeyframes();
  /**
   * True when the value does not change over time.
   */
  boolean isStatic();
}
