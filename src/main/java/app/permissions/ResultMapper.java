package app.permissions;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

public final class ResultMapper implements Function<List<Permission>, ObservableSource<Permission>> {
   @Override
   public final ObservableSource<Permission> apply(List<Permission> list) {
      // An empty batch yields an empty Observable; otherwise all results merge into one Permission.
      return list.isEmpty() ? Observable.empty() : Observable.just(new Permission(list));
   }
}
