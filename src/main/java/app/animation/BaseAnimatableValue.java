/*
 * Base for animatable values, holding one payload in value whose kind is set by the constructor
 * used and recorded in type. Keyframe-list instances (type 0) read value as that list in
 * getKeyframes, isStatic and the subclasses' createAnimatable, so those calls expect type 0. The
 * view form keeps only a weak reference, so this object does not keep the view alive.
 */
package app.animation;

import com.airbnb.lottie.value.Keyframe;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseAnimatableValue<K, A> implements AnimatableValue<K, A> {

  // Holds a keyframe list (type 0), a string (type 1) or a weak view reference (type 2).
  public final Object value;
  public final int type;

  public BaseAnimatableValue(android.view.View view) {
    type = 2;
    value = new WeakReference<>(view);
  }

  public BaseAnimatableValue(String value) {
    type = 1;
    this.value = value;
  }

  public BaseAnimatableValue(List<Keyframe<K>> keyframes) {
    type = 0;
    value = keyframes;
  }

  @Override
  public List<Keyframe<K>> getKeyframes() {
    return (List) value;
  }

  @Override
  public boolean isStatic() {
    // Static when there are no keyframes, or exactly one that reports itself static; two keyframes
    // give false even if their values match.
    return ((List)value).isEmpty() || (((List)value).size() == 1 && ((Keyframe) ((List)value).get(0)).isStatic());
  }

  public final android.view.ViewTreeObserver getViewTreeObserver() {
      android.view.View target = (android.view.View) ((WeakReference) value).get();
      // Returns null both when the view has been garbage-collected and when its observer is no
      // longer alive, so callers see a single failure case.
      if(target == null) {
          return null;
      } else {
          android.view.ViewTreeObserver viewTreeObserver = target.getViewTreeObserver();
          if(viewTreeObserver != null && viewTreeObserver.isAlive()) {
              return viewTreeObserver;
          }
          return null;
      }
  }

  @Override
  public String toString() {
      switch (type) {
          case 0:
               {
                  StringBuilder sb = new StringBuilder();
                  if (!((List)value).isEmpty()) {
                      sb.append("values=");
                      sb.append(java.util.Arrays.toString(((List)value).toArray()));
                  }
                  return sb.toString();
              }
          default:
              return super.toString();
      }
  }
}
