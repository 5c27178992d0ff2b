package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of cam13_editor_nor_top_bar, the editor's normal top bar, that its module's DataBinderMapperImpl maps. No file reads
 * a view or sets a variable of it, so it holds the root alone.
 */
public class Cam13EditorNorTopBarBinding extends ViewDataBinding {

    public Cam13EditorNorTopBarBinding(DataBindingComponent bindingComponent, View root) {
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
