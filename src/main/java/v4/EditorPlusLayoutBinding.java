package v4;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of editor_plus_layout, the editor-plus layout, that its module's DataBinderMapperImpl maps. No file reads
 * a view or sets a variable of it, so it holds the root alone.
 */
public class EditorPlusLayoutBinding extends ViewDataBinding {

    public EditorPlusLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
