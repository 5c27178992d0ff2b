/*
 * Entry point for permission requests from a FragmentActivity. The constructor only prepares a
 * FragmentHolder, and request builds a cold Observable. The fragment is added, permissions checked
 * and the system request launched only when a subscriber arrives, and each subscription emits one
 * merged Permission.
 */
package app.permissions;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

public final class RxPermissions {
   /**
    * Its value is never read. PermissionMapper ignores the item and uses it only as the one
    * emission that starts the chain.
    */
   public static final Object TRIGGER = new Object();
   public FragmentHolder holder;

   public RxPermissions(FragmentActivity activity) {
      FragmentManager manager = activity.getSupportFragmentManager();
      this.holder = new FragmentHolder(this, manager);
   }

   /**
    * Applies the transformer to a one-item source; an Observable result is returned as is, and
    * anything else is wrapped.
    */
   public final Observable<Permission> request(String... permissions) {
      Observable<Object> trigger = Observable.just(TRIGGER);
      ObservableTransformer<Object, Permission> transformer = new PermissionRequestTransformer(this, permissions);
      Objects.requireNonNull(trigger);
      ObservableSource<Permission> source = transformer.apply(trigger);
      Objects.requireNonNull(source, "source is null");
      if (source instanceof Observable) {
         return (Observable<Permission>) source;
      } else {
         return Observable.wrap(source);
      }
   }
}
