package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of cam13_editor_pin_top_bar, the editor's pinned top bar, that its module's DataBinderMapperImpl maps. */
public class Cam13EditorPinTopBarBinding extends RootOnlyBinding {

    public Cam13EditorPinTopBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
