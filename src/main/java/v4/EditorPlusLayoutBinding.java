package v4;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import databinding.RootOnlyBinding;

/** Binding of editor_plus_layout, the editor-plus layout, that its module's DataBinderMapperImpl maps. */
public class EditorPlusLayoutBinding extends RootOnlyBinding {

    public EditorPlusLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
