/*
 * Builds the horizontal bar of editing categories for the photo editor and turns taps on it into
 * editor actions. onCreate reads the beauty and multiple-mode flags from the arguments and takes
 * the hosting activity as EditorView2. It then sizes the cells from the screen width and fills
 * categoryItems for the current editor mode. onViewCreated binds that list to a RecyclerView
 * through CategoryAdapter, and each CategoryViewHolder colours its row by comparing its position
 * with the shared selectedPosition and selectedState. A tap sends the item's id to the
 * PhotoEditorActivity reached through the category listener, then moves selectedPosition and
 * redraws the affected rows, while setSelection lets the click handler drive the highlight through
 * activity.categoryFragment.
 */
package editor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.Vec3;
import app.editor.contract.CategoryListener;
import app.editor.contract.EditorView2;
import app.editor.layer.SingleImageLayer;
import app.action.ActionLauncher;
import app.layer.document.EditorCallbackListener;
import app.layer.document.SecondaryPanelAnimator;
import app.service.ServiceHandle;
import app.shape2.DensityUtils;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.PhotoEditorCallbacks;
import com.fenvaro.lib.photos.editor.R;

import java.util.ArrayList;
import java.util.List;

public final class CategoryMainFragment extends Fragment {
    public RecyclerView categoryRecycler;
    public LinearLayoutCompat categoryLayout;
    /**
     * Raw list of CategoryItem objects whose order is the adapter order, so selectedPosition
     * indexes straight into it. It is filled once in onCreate and stays empty when the activity is
     * not an EditorView2.
     */
    public ArrayList categoryItems;
    /**
     * Comes from the "key_go_beauty" argument and controls only the beauty button, and only in
     * Single mode.
     */
    public boolean goBeauty=false;
    /**
     * Set only when the activity implements EditorView2. onViewCreated and the view holders read
     * it without a null check, so they need that host to be present.
     */
    public EditorView2 editorHost;
    public AppCompatRadioButton goBeautyButton;
    public CategoryAdapter categoryAdapter;
    public CategoryListener categoryListener;
    /**
     * Adapter position of the highlighted item, or -1 for none. In multiple mode it holds the tab
     * index passed to setSelection, which equals that item's position.
     */
    public int selectedPosition =-1;
    /**
     * Read only in multiple mode, where it becomes the selected state of every row's icon. The
     * click handler passes whether the multiple panel is shown.
     */
    public boolean selectedState=false;
    /**
     * Comes from the "key_new_multiple" argument. It picks both the item list and the row layout.
     */
    public boolean multipleMode =false;
    /**
     * Pixel width forced on each row, and onCreateViewHolder applies it only in Poster or Splicing
     * mode or in multiple mode. It stays 0 when there is no editorHost.
     */
    public int itemWidth;
    /**
     * One entry in the bar. onClick and bindItem pick behaviour by id rather than position, and
     * the ids are not contiguous (1 to 9, 16 to 25, 32 to 40).
     */
    public final class CategoryItem{
        public final int id;
        public final int titleRes;
        public final int iconRes;
        public final int fallbackTitleRes;

        public CategoryItem(int id, int titleRes,int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            // With this constructor the fallback title is always the same resource as titleRes.
            this.fallbackTitleRes = titleRes;
        }
    }
    /**
     * Outside multiple mode, clears the highlight. The rebind requested by notifyDataSetChanged
     * runs on the next layout pass, so the rows already see -1 even though it is assigned
     * afterwards. With no adapter and multiple mode off, nothing happens.
     */
    public final void resetSelection(){
        if (categoryAdapter!=null&&!multipleMode){
            categoryAdapter.notifyDataSetChanged();
            selectedPosition=-1;
        }else if (multipleMode){
            // In multiple mode the stored position and state are written back unchanged, so this
            // only redraws every row and keeps the highlight.
            setSelection(selectedPosition,selectedState);
        }

    }
    /**
     * Slides the tool bar down out of sight over duration ms (at once for 0), or back up when
     * hidden is false.
     */
    public final void hide(int duration, boolean hidden) {
        // getView is null before onCreateView and after the view is destroyed, and the call is
        // then ignored. Moving by the view's own height puts its top edge where its bottom was,
        // fully below its resting place.
        View view = getView();
        if (view != null) {
            view.animate().translationY(hidden ? view.getHeight() : 0.0F).setDuration(duration).start();
        }
    }
    /**
     * Stores both values and redraws every row. Before onViewCreated has created the adapter, the
     * values are not stored either.
     */
    public final void setSelection(int position,boolean selectedState){
        if (categoryAdapter!=null){
            this.selectedState=selectedState;
            selectedPosition=position;
            categoryAdapter.notifyDataSetChanged();
        }

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both flags keep their default of false.
        if (getArguments() != null) {
            goBeauty = getArguments().getBoolean("key_go_beauty");
            multipleMode =getArguments().getBoolean("key_new_multiple");

        }
        Object parent = getActivity();
        if (parent instanceof EditorView2) {
            editorHost=(EditorView2) parent;
            this.categoryListener = ((EditorView2) parent).getCategoryListener();
        }

        // Cell width comes from the full display width in pixels. For example, at 1080 px wide,
        // multiple mode gives 270, Splicing on SDK 24 or lower gives 360, and every other case
        // gives 216.
        WindowManager wm = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        if (editorHost!=null){
            if (multipleMode){
                itemWidth=width/4;
            }else {
                if (editorHost.getCurrentMode() == EditorView2.EditorMode.Splicing){
                    // Splicing gets stickers and text only above SDK 24, so its list has three
                    // items (splicing, adjust, filters) on SDK 24 and below and five above.
                    // Dividing by 3 or 5 makes those items fill the width exactly.
                    if (Build.VERSION.SDK_INT <=24){
                        itemWidth=width/3;
                    }else {
                        itemWidth=width/5;
                    }
                }else {
                    // This width only takes effect in Poster mode. Poster lists six items (poster,
                    // adjust, filters, stickers, draw, text), so at width/5 the bar scrolls by a
                    // little more than one cell.
                    itemWidth=width/5;
                }

            }
        }
        categoryItems = new ArrayList();
        // Every item is built on each call and only the ones for the current mode are added. Ids
        // 1, 2, 3, 25, 33, 34 and 37 are the panel toggles that bindItem and onClick treat
        // specially.
        CategoryItem layouts = new CategoryItem(1,R.string.layout_text, R.drawable.editor_ic_layouts);
        CategoryItem aspectRatio = new CategoryItem(2,R.string.editor_aspectRatio, R.drawable.editor_ic_aspect_ratio);
        CategoryItem border = new CategoryItem(3,R.string.editor_text_color_border, R.drawable.editor_ic_border);
        CategoryItem background = new CategoryItem(19, R.string.editor_background, R.drawable.editor_ic_background);
        CategoryItem stickers = new CategoryItem(5,R.string.fenvaro_stickers, R.drawable.pe_ic_sticker);
        CategoryItem crop = new CategoryItem(6,R.string.fenvaro_crop, R.drawable.pe_ic_clip);
        CategoryItem draw = new CategoryItem(7,R.string.imageDraw, R.drawable.pe_ic_draw);
        CategoryItem text = new CategoryItem(8,R.string.fenvaro_text, R.drawable.pe_ic_text);
        CategoryItem adjust = new CategoryItem(9,R.string.fenvaro_adjust, R.drawable.photo_ic_adjust);
        CategoryItem curve = new CategoryItem(16,R.string.curvesRGB, R.drawable.pe_ic_curves);
        CategoryItem filters = new CategoryItem(17,R.string.fenvaro_filters, R.drawable.pe_ic_filters);
        CategoryItem wb = new CategoryItem(18, R.string.editor_wb, R.drawable.pe_ic_wb);
        CategoryItem vignette = new CategoryItem(20, R.string.focus_text, R.drawable.pe_ic_vignette);
        CategoryItem focus = new CategoryItem(21, R.string.blur_text, R.drawable.pe_ic_focus);
        CategoryItem slider = new CategoryItem(22, R.string.smoother, R.drawable.ic_beauty_smooth);
        CategoryItem rosyWhiten = new CategoryItem(23,R.string.editor_skin_whiten_rosy, R.drawable.pe_ic_beauty);
        CategoryItem dualExpose = new CategoryItem(24,R.string.editor_dual_exposure, R.drawable.pe_ic_dualexpose);

        CategoryItem layoutsSecond = new CategoryItem(25,R.string.layout_text, R.drawable.editor_ic_layouts);
        CategoryItem backgroundSecond = new CategoryItem(32, R.string.editor_background, R.drawable.editor_ic_background);
        CategoryItem poster = new CategoryItem(33,R.string.editor_poster, R.drawable.editor_ic_poster_theme);
        CategoryItem splicing = new CategoryItem(34,R.string.intl_function_name_filmstrip, R.drawable.editor_ic_splicing_theme);
        CategoryItem cutout = new CategoryItem(35,R.string.editor_cutout, R.drawable.pe_ic_cutout);
        CategoryItem mosaic = new CategoryItem(36,R.string.editor_mosaic, R.drawable.pe_mosaic);

        // The four multiple-mode items share one fold selector drawable. bindItem shows it only on
        // the highlighted item and sets its selected state from selectedState.
        CategoryItem multipleLayout = new CategoryItem(37,R.string.layout_text, R.drawable.editor_multiple_fold_selector);
        CategoryItem multipleFilters = new CategoryItem(38,R.string.fenvaro_filters,  R.drawable.editor_multiple_fold_selector);
        CategoryItem multipleAdjust = new CategoryItem(39,R.string.fenvaro_adjust,  R.drawable.editor_multiple_fold_selector);
        CategoryItem multipleSticker = new CategoryItem(40,R.string.fenvaro_stickers,  R.drawable.editor_multiple_fold_selector);
        // With no editorHost the list stays empty and the adapter shows zero rows.
        if (editorHost!=null){
            if (multipleMode){
                categoryItems.add(multipleLayout);
                categoryItems.add(multipleFilters);
                categoryItems.add(multipleAdjust);
                categoryItems.add(multipleSticker);
            }else {
                // Mode-specific items come first, then the shared ones. For example, Collage ends
                // as layouts, border, background, adjust, filters, aspectRatio, stickers, draw,
                // text, and Free as layoutsSecond, backgroundSecond, adjust, filters, stickers,
                // draw, text.
                if(editorHost.getCurrentMode() == EditorView2.EditorMode.Collage) {
                    categoryItems.add(layouts);
                    categoryItems.add(border);
                    categoryItems.add(background);
                }else if (editorHost.getCurrentMode() == EditorView2.EditorMode.Free){
                    categoryItems.add(layoutsSecond);
                    categoryItems.add(backgroundSecond);
                }else if(editorHost.getCurrentMode() == EditorView2.EditorMode.Poster){
                    categoryItems.add(poster);
                }else if (editorHost.getCurrentMode() == EditorView2.EditorMode.Splicing){
                    categoryItems.add(splicing);
                }
                categoryItems.add(adjust);
                categoryItems.add(filters);
                if (editorHost.getCurrentMode() == EditorView2.EditorMode.Single){
                    categoryItems.add(crop);
                }
                if (editorHost.getCurrentMode() == EditorView2.EditorMode.Collage){
                    categoryItems.add(aspectRatio);
                }
                // Splicing never gets the draw item, and gets stickers and text only above SDK 24.
                // Every other mode gets all three.
                if (editorHost.getCurrentMode() == EditorView2.EditorMode.Splicing){
                    if (Build.VERSION.SDK_INT >24){
                        categoryItems.add(stickers);
                        categoryItems.add(text);
                    }
                }else {
                    categoryItems.add(stickers);
                    categoryItems.add(draw);
                    categoryItems.add(text);
                }
                // Single mode ends with fifteen items: adjust, filters, crop, stickers, draw,
                // text, then these nine.
                if (editorHost.getCurrentMode() == EditorView2.EditorMode.Single){
                    categoryItems.add(cutout);
                    categoryItems.add(mosaic);
                    categoryItems.add(slider);
                    categoryItems.add(rosyWhiten);
                    categoryItems.add(dualExpose);
                    categoryItems.add(focus);
                    categoryItems.add(vignette);

                    categoryItems.add(curve);
                    categoryItems.add(wb);
                }
            }

        }

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These views come from editor_fragment_category, which onCreateView inflated.
        categoryRecycler = view.findViewById(R.id.editor_categoryRecyclerView);
        goBeautyButton=view.findViewById(R.id.editor_go_beauty);
        categoryLayout=view.findViewById(R.id.ll_category_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.requireContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        // The white style tints only the bar's background here. Row colours are handled per
        // holder.
        if (editorHost.getBackgroundStyle()== EditorView2.BackgroundStyle.WHITE){
            categoryLayout.setBackgroundColor(this.getResources().getColor(R.color.editor_white));
        }
        // The adapter keeps this same list instance, so the click handler's
        // categoryItems.get(position) and the adapter see the same order.
        categoryAdapter = new CategoryAdapter(this.requireContext(), categoryItems);
        categoryRecycler.setAdapter(categoryAdapter);
        goBeautyButton.setOnClickListener(new ActionClickListener(this,0));
        // In modes other than Single the button keeps the visibility set in the layout.
        if (editorHost.getCurrentMode() == EditorView2.EditorMode.Single){
            goBeautyButton.setVisibility(goBeauty?View.VISIBLE: View.GONE);

        }
    
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.editor_fragment_category, container, false);
    }

    /**
     * Binds CategoryItem entries to CategoryViewHolder rows. It reads multipleMode, itemWidth and
     * editorHost from the enclosing fragment.
     */
    public final class CategoryAdapter extends RecyclerView.Adapter {
        public final List<CategoryItem> items;
        public final LayoutInflater inflater;

        public CategoryAdapter(@NonNull Context context, List<CategoryItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any exception from binding is logged and swallowed, so a row whose resource cannot
            // be loaded is left partly bound instead of stopping the list.
            CategoryItem item = items.get(position);
            try {
                CategoryViewHolder.bindItem((CategoryViewHolder) holder,item);
            }catch (Exception e){
                Log.e("CategoryMainFragment","resources not found");
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // viewType is ignored. The row layout depends only on the fragment's mode, so every
            // row in one bar uses the same layout.
            if (multipleMode){
                view = inflater.inflate(R.layout.editor_category_multiple_item, parent, false);
            }else {
                view = inflater.inflate(R.layout.editor_category_item, parent, false);
            }
            // The fixed width replaces the width from the layout's params, which exist because the
            // row was inflated against parent.
            if (editorHost.getCurrentMode() == EditorView2.EditorMode.Poster||editorHost.getCurrentMode() == EditorView2.EditorMode.Splicing||multipleMode){
                view.getLayoutParams().width=itemWidth;
            }
            return new CategoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * The holder listens for clicks on the whole row. All selection state lives in the enclosing
     * fragment, reached through getOuter.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;
        public CategoryViewHolder(@NonNull View view) {
            super(view);
            this.titleView = view.findViewById(R.id.editor_categoryItemText);
            iconView=view.findViewById(R.id.editor_categoryItemIcon);
            view.setOnClickListener(this);
            // In the white style, the icon tint and title colour are set once when the holder is
            // created. bindItem then overwrites them for white-style rows outside multiple mode.
            if (getOuter().editorHost.getBackgroundStyle()== EditorView2.BackgroundStyle.WHITE){
                iconView.setColorFilter(getOuter().getResources().getColor(R.color.editor_white_mode_icon_color));
                titleView.setTextColor(getOuter().getResources().getColor(R.color.editor_white_mode_color));
            }

        }
        /**
         * Sets the title and icon, then styles the row by comparing the holder's adapter position
         * with the fragment's selectedPosition. Multiple mode and normal mode use different rules.
         */
        public static void bindItem(CategoryViewHolder holder, CategoryItem item) {
            holder.titleView.setText(item.titleRes);
            try {
                holder.iconView.setImageResource(item.iconRes);
            }catch (Exception e){
                holder.iconView.setImageDrawable(null);
            }
            int position = holder.getAdapterPosition();
            // In multiple mode only the highlighted row shows its icon. INVISIBLE keeps the icon's
            // space so the titles stay aligned, and the title colour marks the highlight.
            if (holder.getOuter().multipleMode){
                if (position == holder.getOuter().selectedPosition){
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(ContextCompat.getColor(holder.getOuter().requireContext(),R.color.editor_colorPrimaryText));
                }else {
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.titleView.setTextColor(ContextCompat.getColor(holder.getOuter().requireContext(),R.color.editor_colorCategoryText));
                }
                // Every row gets the same selected state, but the icon is visible only on the
                // highlighted row.
                holder.iconView.setSelected(holder.getOuter().selectedState);
            }
            else {
                boolean selected = holder.getOuter().selectedPosition == position;
                // The row view's selected state is set for every row, so a selected-state drawable
                // in the row layout follows the highlight.
                holder.itemView.setSelected(selected);
                if(holder.getOuter().selectedPosition == position){
                    // A highlighted panel toggle gets the default text colour and, in the white
                    // style, the theme tint on its icon. Any other highlighted item is coloured
                    // the same way as an unselected row.
                    if (item.id == 1||item.id == 3||item.id ==2||item.id ==25||item.id==33||item.id==34||item.id==37||item.id==38||item.id==39||item.id==40){
                        holder.titleView.setTextColor(holder.getOuter().getResources().getColor(R.color.editor_colorDefaultText));
                        if (holder.getOuter().editorHost.getBackgroundStyle()== EditorView2.BackgroundStyle.WHITE){
                            holder.iconView.setColorFilter(holder.getOuter().getResources().getColor(R.color.editor_theme_color));
                        }
                    }else {
                        if (holder.getOuter().editorHost.getBackgroundStyle()== EditorView2.BackgroundStyle.WHITE){
                            holder.iconView.setColorFilter(holder.getOuter().getResources().getColor(R.color.editor_white_mode_color_two));
                            holder.titleView.setTextColor(holder.getOuter().getResources().getColor(R.color.editor_white_mode_color_two));
                        }else {
                            holder.titleView.setTextColor(holder.getOuter().getResources().getColor(R.color.editor_colorCategoryText));
                        }
                    }

                }else {
                    // Unselected rows use the second white-mode colour for both icon and title in
                    // the white style, and the category text colour otherwise.
                    if (holder.getOuter().editorHost.getBackgroundStyle()== EditorView2.BackgroundStyle.WHITE){
                        holder.iconView.setColorFilter(holder.getOuter().getResources().getColor(R.color.editor_white_mode_color_two));
                        holder.titleView.setTextColor(holder.getOuter().getResources().getColor(R.color.editor_white_mode_color_two));
                    }else {
                        holder.titleView.setTextColor(holder.getOuter().getResources().getColor(R.color.editor_colorCategoryText));
                    }

                }
            }

        }

        @Override
        public void onClick(View v) {
            // This runs before the canClick test, so even a rejected tap marks the category as
            // clicked and hides the guide animation.
            if (getOuter().categoryListener!=null){
                // The listener is cast to PhotoEditorCallbacks here and throughout, so any other
                // CategoryListener implementation would throw a ClassCastException on the first
                // tap.
                PhotoEditorActivity activity = ((PhotoEditorCallbacks) getOuter().categoryListener).activity;
                activity.isCategoryClicked = true;
                activity.loadingAnimation.setVisibility(View.GONE);
            }
            if(DensityUtils.canClick(200)) {
                // If the keyboard is shown, or canClick returns false, the tap does nothing
                // except fall through to clearing isKeyboardShown at the end. A tap made while the
                // keyboard is up is spent on that, and the next tap acts normally.
                if (getOuter().categoryListener == null || !((PhotoEditorCallbacks) getOuter().categoryListener).activity.isKeyboardShown) {
                    // getAdapterPosition gives -1 when the holder no longer maps to an adapter
                    // row. No action is then dispatched.
                    int position = this.getAdapterPosition();
                    if (position != -1 && getOuter().categoryListener != null) {
                        PhotoEditorCallbacks callbacks = (PhotoEditorCallbacks) getOuter().categoryListener;
                        PhotoEditorActivity activity = callbacks.activity;

                        // The item is looked up by position in the fragment's list, which is the
                        // list the adapter shows.
                        CategoryItem item = (CategoryItem) getOuter().categoryItems.get(position);
                        // The multiple mode's filters, adjust and stickers items work through its
                        // panel: the first of them tapped makes it, as the layout item does.
                        if (item.id >= 38 && item.id <= 40 && activity.animatedPanel == null) {
                            callbacks.showMultipleLayout();
                        }
                        // Each id opens its editor. Panel toggles (1, 2, 3, 25, 37) call the same
                        // method both to open and to close, which the second switch below relies
                        // on.
                        switch (item.id) {
                            case 1:
                                callbacks.showLayouts();
                                break;
                            case 2:
                                callbacks.showAspectRatio();
                                break;
                            case 3:
                                callbacks.showBorder();
                                break;
                            case 4: {
                                ServiceHandle serviceHandle = activity.serviceHandle;
                                if (serviceHandle != null) {
                                    ((ActionLauncher) serviceHandle).launch(activity, null, 1);
                                }
                                break;
                            }
                            case 5:
                                // The sticker panel opens only when prepareLayout returns true.
                                // Otherwise the tap just goes on to the selection handling.
                                if (DensityUtils.prepareLayout(activity, activity.editorName, activity.intentAction,
                                        activity.intentUri, activity.intentFrom, activity.downloadTipTitle, activity.imageUris,
                                        activity.downloadTipContent, activity.pendingIndex, activity.saveFormat.toString(),
                                        activity.jumpAppTipTitle, activity.isCollage)) {
                                    activity.showStickerFragment(null);
                                }
                                break;
                            case 6:
                                activity.showCrop();
                                break;
                            case 7:
                                activity.showDraw();
                                break;
                            case 8:
                                PhotoEditorActivity.showText(activity);
                                break;
                            case 9:
                                activity.showAdjust();
                                break;
                            case 16:
                                // The assignment both records the new fragment as currentFragment
                                // and passes it to showCategoryFragment.
                                activity.showCategoryFragment(activity.currentFragment = new CurveEditorFragment());
                                break;
                            case 17:
                                activity.showFilter();
                                break;
                            case 18:
                                activity.showCategoryFragment(activity.currentFragment = new WhiteBalanceFragment());
                                break;
                            case 19: {
                                // An open float fragment is removed before the background panel
                                // takes its place.
                                if (activity.floatFragment != null) {
                                    FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                                    transaction.remove(activity.floatFragment);
                                    transaction.commit();
                                }
                                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.categoryFragment);
                                // The compare button's visibility is recorded before it is hidden
                                // at the end of this case. The recorded value would always be
                                // false if these two steps were swapped.
                                activity.wasCompareVisible = activity.contrastButton.getVisibility() == View.VISIBLE;
                                BackgroundFragment backgroundFragment = new BackgroundFragment();
                                // Saved background settings are passed in so the panel reopens in
                                // its last state. The colour vector's x, y and z travel as moveX,
                                // moveY and hue.
                                if (activity.backgroundState != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("blurRadius", activity.backgroundState.blurRadius);
                                    bundle.putBoolean("isCustomImage", activity.backgroundState.isCustomImage);
                                    bundle.putInt("selectPosition", activity.backgroundState.selectPosition);
                                    bundle.putBoolean("isShowColor", activity.backgroundState.isShowColor);
                                    bundle.putInt("pageSelectPosition", activity.backgroundState.pageSelectPosition);
                                    bundle.putInt("colorPosition", activity.backgroundState.colorPosition);
                                    bundle.putInt("selectColor", activity.backgroundState.selectColor);
                                    bundle.putBoolean("isCustomColor", activity.backgroundState.isCustomColor);
                                    Vec3 colorVector = activity.backgroundState.colorVector;
                                    if (colorVector != null) {
                                        bundle.putFloat("moveX", colorVector.x);
                                        bundle.putFloat("moveY", colorVector.y);
                                        bundle.putFloat("hue", colorVector.z);
                                    }
                                    backgroundFragment.setArguments(bundle);
                                }
                                activity.backgroundFragment = backgroundFragment;
                                activity.currentFragment = backgroundFragment;
                                activity.showCategoryFragment(backgroundFragment);
                                activity.contrastButton.setVisibility(View.GONE);
                                break;
                            }
                            case 20: {
                                VignetteFragment vignetteFragment = new VignetteFragment();
                                activity.currentFragment = vignetteFragment;
                                activity.showCategoryFragment(vignetteFragment);
                                break;
                            }
                            case 21:
                                activity.showFocus();
                                break;
                            case 22:
                                activity.showSmooth();
                                break;
                            case 23:
                                activity.showCategoryFragment(activity.currentFragment = new RosyWhitenFragment());
                                break;
                            case 24:
                                activity.showDualExposure();
                                break;
                            case 25:
                                callbacks.showSecondLayout();
                                break;
                            case 32: {
                                // The new fragment is stored on the activity before the arguments
                                // are filled so that the later steps read the same instance
                                // through activity.editFragment.
                                activity.editFragment = new FreeBackgroundFragment2();
                                activity.currentFragment = activity.editFragment;
                                // The same pattern applies here. layoutSelectPosition and
                                // isImmersiveStatusBar come from the activity, not from
                                // backgroundState.
                                if (activity.backgroundState != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("freeBgPosition", activity.backgroundState.selectPosition);
                                    bundle.putInt("freeColorPosition", activity.backgroundState.colorPosition);
                                    bundle.putString("freePath", activity.backgroundState.imagePath);
                                    bundle.putBoolean("isShowColor", activity.backgroundState.isShowColor);
                                    bundle.putBoolean("isCustomImage", activity.backgroundState.isCustomImage);
                                    bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
                                    bundle.putInt("freeRadius", activity.backgroundState.blurRadius);
                                    bundle.putBoolean("isCustomColor", activity.backgroundState.isCustomColor);
                                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                                    Vec3 colorVector = activity.backgroundState.colorVector;
                                    if (colorVector != null) {
                                        bundle.putFloat("moveX", colorVector.x);
                                        bundle.putFloat("moveY", colorVector.y);
                                        bundle.putFloat("hue", colorVector.z);
                                    }
                                    activity.editFragment.setArguments(bundle);
                                }
                                FreeBackgroundFragment2 freeBackgroundFragment = activity.editFragment;
                                // Scaling the editor view is turned off, and the container is made
                                // visible at alpha 0 before the fragment is added into it.
                                activity.editorView.setCanScale(false);
                                activity.freeFragmentLayout.setAlpha(0.0F);
                                activity.freeFragmentLayout.setVisibility(View.VISIBLE);
                                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                                transaction.add(R.id.editor_free_fragment_layout, freeBackgroundFragment);
                                transaction.commit();
                                activity.animateToolbar2(false);
                                // slide the free background panel in over the height of the bottom layout
                                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, activity.bottomContainer2.getHeight() * 1.0F);
                                animator.setDuration(activity.bottomContainer2.getHeight());
                                animator.addUpdateListener(new SecondaryPanelAnimator(activity));
                                animator.start();
                                activity.redoButton.setVisibility(View.GONE);
                                activity.undoButton.setVisibility(View.GONE);
                                activity.contrastButton.setVisibility(View.GONE);
                                break;
                            }
                            case 33:
                                // Poster and splicing are switched on here and switched off only
                                // by the second switch below, when another item is tapped while
                                // one of them is highlighted.
                                callbacks.setPosterEnabled(true);
                                break;
                            case 34:
                                callbacks.setSplicingEnabled(true);
                                break;
                            case 35: {
                                // With useCutoutLib set, the case ends after getCropBitmap and
                                // CutoutFragment is not shown.
                                if (activity.useCutoutLib) {
                                    if (activity.serviceHandle != null) {
                                        SingleImageLayer imageLayer = activity.bitmapTask;
                                        if (imageLayer != null) {
                                            imageLayer.getCropBitmap();
                                        }
                                    }
                                    break;
                                }
                                // The bitmap and whether the fragment owns it (a crop copy) are
                                // set before show(). When imageLayer is null the fragment opens
                                // without a source bitmap.
                                CutoutFragment cutoutFragment = new CutoutFragment();
                                activity.cutoutFragment = cutoutFragment;
                                SingleImageLayer imageLayer = activity.bitmapTask;
                                if (imageLayer != null) {
                                    Bitmap bitmap = imageLayer.getCropBitmap();
                                    boolean transparent = activity.bitmapTask.cropBitmapCreated;
                                    cutoutFragment.setBitmap(bitmap);
                                    cutoutFragment.setOwnsBitmap(transparent);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("SaveType", 3);
                                activity.cutoutFragment.setArguments(bundle);
                                activity.cutoutFragment.show(activity.getSupportFragmentManager(), "CutoutFragment");
                                CutoutFragment shownFragment = activity.cutoutFragment;
                                // The callback listener is set on the same instance that was just
                                // passed to show().
                                EditorCallbackListener callbackListener = new EditorCallbackListener(activity);
                                shownFragment.setCallbackListener(callbackListener);
                                break;
                            }
                            case 36:
                                activity.showMosaic();
                                break;
                            case 37:
                                callbacks.showMultipleLayout();
                                break;
                            case 38: {
                                EditorMainFragment multipleFragment = activity.animatedPanel;
                                if (multipleFragment != null) {
                                    if (multipleFragment.currentTab == 1) {
                                        // The flag is flipped and its new value is passed on. A
                                        // second tap on the item whose tab 1 is already current
                                        // therefore hides the panel, and a third tap shows it
                                        // again.
                                        activity.animateToolbar2(activity.isMultiplePanelShown ^= true);
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isPanelExpanded = false;
                                            activity.redoButton.setVisibility(View.GONE);
                                            activity.undoButton.setVisibility(View.GONE);
                                            activity.contrastButton.setVisibility(View.GONE);
                                        } else {
                                            activity.closeFloatFragments();
                                        }
                                    } else {
                                        // Switching from another edit type always ends with the
                                        // panel shown. animatePanel runs only when the panel was
                                        // hidden.
                                        activity.closeFloatFragments();
                                        activity.uiHandler.sendEmptyMessageDelayed(10, 200L);
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isMultiplePanelShown = true;
                                            activity.animatedPanel.animatePanel(500, true);
                                        }
                                    }
                                    // In multiple mode the filters item sits at position 1 (layout
                                    // 0, filters 1, adjust 2, sticker 3), so the tab index doubles
                                    // as the highlighted adapter position. selectedState then
                                    // records whether the panel is shown.
                                    activity.categoryFragment.setSelection(1, activity.isMultiplePanelShown);
                                    activity.animatedPanel.selectTab(1);
                                }
                                break;
                            }
                            case 39: {
                                EditorMainFragment multipleFragment = activity.animatedPanel;
                                if (multipleFragment != null) {
                                    if (multipleFragment.currentTab == 2) {
                                        activity.animateToolbar2(activity.isMultiplePanelShown ^= true);
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isPanelExpanded = false;
                                            activity.redoButton.setVisibility(View.GONE);
                                            activity.undoButton.setVisibility(View.GONE);
                                            activity.contrastButton.setVisibility(View.GONE);
                                        } else {
                                            activity.closeFloatFragments();
                                        }
                                    } else {
                                        activity.closeFloatFragments();
                                        activity.uiHandler.sendEmptyMessageDelayed(10, 200L);
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isMultiplePanelShown = true;
                                            activity.animatedPanel.animatePanel(500, true);
                                        }
                                    }
                                    // Adjust works like filters, with tab and position 2.
                                    activity.categoryFragment.setSelection(2, activity.isMultiplePanelShown);
                                    activity.animatedPanel.selectTab(2);
                                }
                                break;
                            }
                            case 40: {
                                if (activity.animatedPanel != null) {
                                    // The sticker tab hides redo and undo on every tap, whether or
                                    // not it toggles the panel.
                                    activity.redoButton.setVisibility(View.GONE);
                                    activity.undoButton.setVisibility(View.GONE);
                                    EditorMainFragment multipleFragment = activity.animatedPanel;
                                    if (multipleFragment.currentTab == 3) {
                                        activity.animateToolbar2(activity.isMultiplePanelShown ^= true);
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isPanelExpanded = false;
                                        } else {
                                            // When the panel reopens on its own tab, the sticker
                                            // panel is shown again.
                                            activity.showStickerFragment(null);
                                        }
                                    } else {
                                        // The panel is opened before the sticker panel is shown.
                                        if (!activity.isMultiplePanelShown) {
                                            activity.isMultiplePanelShown = true;
                                            multipleFragment.animatePanel(500, true);
                                        }
                                        activity.showStickerFragment(null);
                                    }
                                    // Position 3 is the sticker item in the multiple list.
                                    activity.categoryFragment.setSelection(3, activity.isMultiplePanelShown);
                                    activity.animatedPanel.selectTab(3);
                                }
                                break;
                            }
                        }
                        // On the first tap of a layout, aspect ratio, border or second-layout item
                        // with nothing highlighted, the item is only highlighted and the method
                        // returns. Its panel was already opened by the switch above.
                        boolean singleRadio =item.id ==2||item.id ==3||item.id ==1||item.id ==25;
                        if (singleRadio){
                            if (getOuter().selectedPosition == -1){
                                getOuter().selectedPosition = position;
                                if (getOuter().categoryAdapter!=null){
                                    getOuter().categoryAdapter.notifyItemChanged(position);
                                }
                                return;
                            }
                        }
                        // Poster, splicing and the multiple layout item are always first in their
                        // lists, so writing 0 highlights the tapped row itself. Only that row is
                        // redrawn.
                        if (item.id==34||item.id ==33||item.id ==37){
                            getOuter().selectedPosition = 0;
                            if (getOuter().categoryAdapter!=null){
                                getOuter().categoryAdapter.notifyItemChanged(position);
                            }
                            return;
                        }
                        // With a previous selection, tapping the same item clears it and tapping
                        // another item moves it. In multiple mode the switch above has already
                        // moved selectedPosition through setSelection whenever animatedPanel
                        // exists, so lastItem is then the tapped item.
                        if (getOuter().selectedPosition != -1) {
                            int lastPosition = getOuter().selectedPosition;
                            CategoryItem lastItem = (CategoryItem) getOuter().categoryItems.get(lastPosition);
                            // close the panel of the previously selected toggle item
                            if (item.id!=lastItem.id){
                                switch (lastItem.id){
                                    case 1:
                                        callbacks.showLayouts();
                                        break;
                                    case 2:
                                        callbacks.showAspectRatio();
                                        break;
                                    case 3:
                                        callbacks.showBorder();
                                        break;
                                    case 25:
                                        callbacks.showSecondLayout();
                                        break;
                                    case 33:
                                        callbacks.setPosterEnabled(false);
                                        break;
                                    case 34:
                                        callbacks.setSplicingEnabled(false);
                                        break;
                                    case 37:
                                        callbacks.showMultipleLayout();
                                        break;
                                }
                            }
                            // In multiple mode the highlight was already set and redrawn by
                            // setSelection in the switch, so it is left as it is.
                            if (!getOuter().multipleMode){
                                getOuter().selectedPosition = -1;
                                if (getOuter().categoryAdapter!=null){
                                    getOuter().categoryAdapter.notifyItemChanged(lastPosition);
                                }
                                // A different item takes the highlight, while tapping the
                                // highlighted item clears it. So an item that is not a toggle is
                                // highlighted only when something else was highlighted before.
                                if (item.id!=lastItem.id){
                                    getOuter().selectedPosition=position;
                                    if (getOuter().categoryAdapter!=null){
                                        getOuter().categoryAdapter.notifyItemChanged(position);
                                    }
                                }
                                return;

                            }

                        }
                        // Every dispatched tap returns before the end of the method, so the
                        // keyboard flag below is cleared only for taps that dispatched nothing.
                        return;
                    }
                    // Reached when there is no listener or the position is -1. The method returns
                    // before the keyboard flag is cleared.
                    if (getOuter().categoryAdapter!=null){
                        getOuter().categoryAdapter.notifyItemChanged(position);
                    }
                    return;
                }
            }
            // Reached when canClick fails or the keyboard was shown.
            if (getOuter().categoryListener != null) {
                ((PhotoEditorCallbacks) getOuter().categoryListener).activity.isKeyboardShown = false;
            }
        }


        /**
         * Gives the nested holder access to the fragment that owns the shared selection state, the
         * item list and the adapter.
         */
        private CategoryMainFragment getOuter() {
            return CategoryMainFragment.this;
        }
    }
}
