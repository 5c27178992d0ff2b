/*
 * Looks up the home screen's views once in the constructor and wraps the two included tile layouts
 * in bindings of their own. Those child bindings do all the binding work: invalidateAll and
 * hasPendingBindings only forward to them, and executeBindings does nothing here. The constructor
 * tags root with this binding so the data binding library can find it from the view.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import camera.selfie.editor.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Binding of activity_main, the home screen: the app bar with its collapsing header, the two
 * included tile layouts, the shop container and the banner container. It has no variables.
 */
public class ActivityMainBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final CollapsingToolbarLayout collapsingLayout;

    @NonNull
    public final HomeDropDownTilesBinding dropDownLayout;

    @NonNull
    public final FrameLayout editShopContainer;

    @NonNull
    public final View headerBackground;

    @NonNull
    public final HomeMainTilesBinding mainLayout;

    /**
     * The 0 tells ViewDataBinding there are no observed local fields for this layout.
     */
    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        adContainer = root.findViewById(R.id.ad_container);
        appBar = root.findViewById(R.id.app_bar);
        collapsingLayout = root.findViewById(R.id.collapsing_layout);
        // The included layout's root is found by its include id and handed to a child binding,
        // which sets its own dataBinding tag on that view.
        dropDownLayout = new HomeDropDownTilesBinding(bindingComponent, root.findViewById(R.id.drop_down_layout));
        editShopContainer = root.findViewById(R.id.edit_shop_container);
        headerBackground = root.findViewById(R.id.header_background);
        mainLayout = new HomeMainTilesBinding(bindingComponent, root.findViewById(R.id.main_layout));
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }

    @Override
    protected void executeBindings() {
        // The included layouts bind themselves; this layout has no expressions.
    }

    @Override
    public void invalidateAll() {
        mainLayout.invalidateAll();
        dropDownLayout.invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending while either child binding still has a rebind queued.
        return mainLayout.hasPendingBindings() || dropDownLayout.hasPendingBindings();
    }
}
