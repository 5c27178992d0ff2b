package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/** Binding of cam13_editor_nor_top_bar, the editor's normal top bar, that its module's DataBinderMapperImpl maps. */
public class Cam13EditorNorTopBarBinding extends RootOnlyBinding {

    public Cam13EditorNorTopBarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
