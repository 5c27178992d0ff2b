package app.camera.callbacks;

import android.view.View;

import com.fenvaro.camera.MainActivity;
import com.fenvaro.lib.photos.editor.widget.EditorColorPickerView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import feature.FeatureLauncher;
import feature.FeatureProvider;

import featureimpl.DefaultFeatureLauncher;

import providers.ShapeProvider;

import app.permission2.PermissionHelper;

public final class ColorPickerHandler implements PermissionHelper.PermissionCallback, EditorColorPickerView.OnViewActionListener, m0.j_2 {
    public final Object target;

    public ColorPickerHandler(Object target) {
        this.target = target;
    }

    /**
     * The result comes entirely from the drag handle's d().
     */
    @Override
    public final boolean a(View view) {
        BottomSheetDragHandleView dragHandleView = (BottomSheetDragHandleView) this.target;
        return dragHandleView.d();
    }

    /**
     * Runs after the permission is granted and opens launcher page 0. Nothing happens if the
     * provider or launcher is null.
     */
    @Override
    public final void onComplete() {
        MainActivity mainActivity = (MainActivity) this.target;
        FeatureProvider provider = ShapeProvider.getInstance();
        if (provider != null) {
            FeatureLauncher featureLauncher = provider.getLauncher();
            if (featureLauncher != null) {
                ((DefaultFeatureLauncher) featureLauncher).open(mainActivity, 0);
            }
        }
    }
}
