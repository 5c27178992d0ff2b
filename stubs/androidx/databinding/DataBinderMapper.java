// Stand-in for the databinding runtime's DataBinderMapper (androidx.databinding, not served here): what a
// module's generated DataBinderMapperImpl answers, a binding for a layout id and the mappers it depends on.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /**
     * The binding of the layout {@code layoutId} whose root is {@code view}, or null when this mapper
     * doesn't know the layout.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /**
     * The binding of a layout whose root is a merge, given its top views.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /**
     * The mappers of the modules that this module depends on.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
