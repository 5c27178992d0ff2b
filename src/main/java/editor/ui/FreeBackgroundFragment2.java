/*
 * Runs the editor's background-picking panel. The user can choose a solid color (thumbnail 0, from
 * the color strip or the custom color picker), a background image from the thumbnail list or the
 * shop activity, or a custom image with a blur radius. Initial state comes from the fragment
 * arguments in onViewCreated. A TextStyle snapshot of that state is kept so that Cancel can hand
 * it back through EditorListener.onRestore. Changes from the adapters, the seek bar, the picker
 * popup and the shop result are all sent to the EditorListener taken from the host activity.
 * onCreate must run first because it resolves the host and the theme colors that onViewCreated
 * applies.
 */
package editor.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.TextStyle;
import app.brush.Vec3;
import app.database.dao.DownloadDbManager;
import app.database.dao.MaterialDaoImpl;
import app.database.dao.StickerRepository;
import app.database.dao.StickerViewModel;
import app.database.entity.MaskLayout;
import app.editor.contract.EditorListener;
import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.VisibilityToggle;
import editor.adapter.ColorAdapter;
import editor.adapter.FreeItemAdapter;

import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click, thumbnail, color and seek bar listener for its own views, and as the
 * VisibilityToggle that turns the blur panel on and off.
 */
public class FreeBackgroundFragment2 extends Fragment implements View.OnClickListener, FreeItemAdapter.OnFreeSelectedListener, ColorAdapter.ColorChangeListener, SeekBar.OnSeekBarChangeListener, VisibilityToggle {

    public LinearLayout mainLayout, topLayout, bgLayout, bottomLayout, blurLayout, colorLayout;
    public AppCompatImageView shopButton, customButton, dragHandle, blurButton, customColorButton, customColorSelect;
    public AppCompatTextView titleView, radiusValue, customColorBorder;
    public AppCompatTextView radiusLabel;
    public AppCompatSeekBar radiusSeekBar;
    public RecyclerView thumbRecycler, colorRecycler;
    public AppCompatImageButton cancelButton, okButton;

    /**
     * Set only when the activity implements EditorView2; when it is null, no listener is fetched
     * and no callbacks reach the editor.
     */
    public EditorView2 host;
    public FreeItemAdapter thumbAdapter;
    public ColorAdapter colorAdapter;
    public EditorListener listener;

    /**
     * True while the lower panel is slid into view; the drag handle flips it after starting the
     * matching animation.
     */
    public boolean panelExpanded = true;
    /**
     * Color value sent with onSelectionChanged. It is -1 when no preset color is chosen, and it
     * takes the picker's alpha after a custom color is picked.
     */
    public int selectedIndex = -1;
    /**
     * Shared with thumbAdapter by reference; index 0 is handled as the solid-color entry and every
     * other index as an image whose fileName is its path.
     */
    public ArrayList<MaskLayout> items = new ArrayList<>();
    /**
     * selectedPosition indexes items (0 means color, -1 means none); colorPosition indexes the
     * ColorAdapter, where -1 means a custom picked color and 1 is the reset default.
     */
    public int selectedPosition = -1, colorPosition = 1;

    public ValueAnimator slideAnimator;
    /**
     * Picker state handed to ColorPickerPopup, built from the moveX, moveY and hue arguments and
     * replaced by whatever the popup returns.
     */
    public Vec3 colorState;
    /**
     * Snapshot of the state at view creation, passed to onRestore when the user cancels.
     */
    public TextStyle freeState;

    /**
     * Set by Cancel so that onDestroyView does not report onDismissed a second time.
     */
    public boolean cancelled = false;
    /**
     * Marks that the last shop result chose an image, so the next onResume skips its missing-file
     * check once and then clears the flag.
     */
    public boolean fromShop = false;
    public boolean customImage = false;
    /**
     * Blur radius for custom images, shared by the seek bar and the label; defaults to 5.
     */
    public int radius = 5;

    public StickerRepository downloader;

    public String freePath;
    /**
     * Holds a shop path that does not match any listed thumbnail, or matches index 0.
     */
    public String lastPath;
    public boolean showColor;

    public boolean customColor = false;

    public BackgroundStyle editorTheme = BackgroundStyle.DEFAULT;
    public int themeColor = Color.BLACK, themeBgColor = Color.WHITE;
    public boolean immersiveStatusBar = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_free_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mainLayout = view.findViewById(R.id.free_main);
        topLayout = view.findViewById(R.id.ll_free_top);
        bgLayout = view.findViewById(R.id.ll_free_bg);
        shopButton = view.findViewById(R.id.editor_free_shop);
        customButton = view.findViewById(R.id.editor_free_custom);
        thumbRecycler = view.findViewById(R.id.editor_free_recycler);
        dragHandle = view.findViewById(R.id.iv_free_drag);
        colorRecycler = view.findViewById(R.id.editor_free_color_recycler);
        bottomLayout = view.findViewById(R.id.editor_free_bottom);
        titleView = view.findViewById(R.id.editor_free_title);
        blurLayout = view.findViewById(R.id.ll_free_blur);
        radiusSeekBar = view.findViewById(R.id.editor_free_seekBar);
        radiusLabel = view.findViewById(R.id.editor_free_text);
        radiusValue = view.findViewById(R.id.editor_free_value);
        blurButton = view.findViewById(R.id.editor_free_blur);
        RelativeLayout coverTop = view.findViewById(R.id.rl_free_cover_top);
        cancelButton = view.findViewById(R.id.editor_freeCancel);
        okButton = view.findViewById(R.id.editor_freeOk);

        colorLayout = view.findViewById(R.id.editor_free_color_layout);
        customColorButton = view.findViewById(R.id.editor_free_custom_color);
        customColorSelect = view.findViewById(R.id.editor_free_custom_color_select);
        customColorBorder = view.findViewById(R.id.editor_free_custom_color_select_border);

        shopButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dragHandle.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);

        customColorButton.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);

        Bundle bundle = getArguments();

        if (bundle != null) {
            freePath = bundle.getString("freePath");
            colorPosition = bundle.getInt("freeColorPosition");
            // Matches the incoming path against items; if items is still empty at this point, the
            // result is -1.
            selectedPosition = findPathIndex(freePath);
            showColor = bundle.getBoolean("isShowColor");
            customImage = bundle.getBoolean("isCustomImage");
            radius = bundle.getInt("freeRadius", 5);
            immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            // A custom image has no list path, so the path is dropped while the radius is kept for
            // the blur panel.
            if (customImage) {
                freePath = null;
            }

            customColor = bundle.getBoolean("isCustomColor", false);

            // Missing keys default to x 0, y 1 and hue 360, and these seed the color picker.
            float moveX = bundle.getFloat("moveX", .0f);
            float moveY = bundle.getFloat("moveY", 1f);
            float hue = bundle.getFloat("hue", 360f);
            colorState = new Vec3();
            colorState.z = hue;
            colorState.y = moveY;
            colorState.x = moveX;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);

        thumbRecycler.setLayoutManager(layoutManager);
        thumbAdapter = new FreeItemAdapter(requireActivity(), items);
        // Theme values are copied before the adapter is attached so that the first bind already
        // uses them.
        thumbAdapter.mode = editorTheme;
        thumbAdapter.textColor = themeColor;
        thumbRecycler.setAdapter(thumbAdapter);
        thumbAdapter.listener = this;

        if (host != null) {
            listener = host.getEditorListener();
        }

        // Calling the factory's create directly builds a fresh StickerViewModel each time instead
        // of taking one from a ViewModelStore.
        StickerViewModel model = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()).create(StickerViewModel.class);

        // Observing with the view lifecycle owner stops updates once this view is destroyed.
        model.getFreeStickers().observe(getViewLifecycleOwner(), new ItemsObserver(this));

        // Kept for onResume, which casts it to MaterialDaoImpl to update entries whose files are
        // missing.
        downloader = DownloadDbManager.getInstance(requireActivity()).getDao();

        // inflate colors
        RecyclerView.LayoutManager colorLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);

        colorRecycler.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter(requireActivity());
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.colorListener = this;

        thumbAdapter.setSelectedPosition(selectedPosition);

        // The color strip belongs only to thumbnail 0, so it is hidden for any other selection,
        // including -1.
        if (selectedPosition != 0) {
            colorLayout.setVisibility(View.GONE);
        }

        // With a custom color, -1 leaves no preset highlighted in the strip.
        if (customColor) {
            colorPosition = -1;
        }
        colorAdapter.setSelected(colorPosition);

        // String concatenation keeps setText from treating the int as a resource id.
        radiusValue.setText("" + radius);
        radiusSeekBar.setProgress(radius);

        if (customImage) {
            blurButton.setSelected(true);
            blurLayout.setVisibility(View.VISIBLE);
        }

        setCustomColorVisible(customColor);

        // Must run after the color adapter exists, because freeColorIndex is looked up through it.
        freeState = new TextStyle();
        freeState.customImage = customImage;
        freeState.freePosition = selectedPosition;
        freeState.radius = radius;
        freeState.path = freePath;
        freeState.showColor = showColor;
        freeState.freeColorPosition = colorPosition;
        freeState.freeColorIndex = colorAdapter.getSelectedColor(colorPosition);

        // Non-default themes recolor buttons, backgrounds, text and the seek bar; the blur icon is
        // tinted according to whether a custom image is active.
        if (editorTheme != BackgroundStyle.DEFAULT) {
            int colorId = getResources().getColor(R.color.editor_white_mode_free_bg_color);
            okButton.setColorFilter(themeColor);
            cancelButton.setColorFilter(themeColor);
            shopButton.setColorFilter(colorId);
            customButton.setColorFilter(colorId);
            bottomLayout.setBackgroundColor(themeBgColor);
            titleView.setTextColor(themeColor);
            bgLayout.setBackgroundColor(themeBgColor);
            topLayout.setBackgroundColor(themeBgColor);
            colorRecycler.setBackgroundColor(themeBgColor);
            radiusLabel.setTextColor(themeColor);
            radiusValue.setTextColor(themeColor);
            Drawable thumb = radiusSeekBar.getThumb();
            if (null != thumb) {
                thumb.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }

            Drawable progress = radiusSeekBar.getProgressDrawable();
            if (null != progress) {
                progress.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
            tintIcon(blurButton, customImage);
            dragHandle.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragHandle.setImageResource(R.drawable.editor_drag_default);
        }
    }

    public void setColorLayoutVisible(boolean visible) {
        if (visible) {
            colorLayout.setVisibility(View.VISIBLE);
        } else {
            colorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first index whose fileName equals path; a null or empty path
     * never matches and gives -1, as does an unknown path.
     */
    public int findPathIndex(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(path) && path.equals(items.get(i).fileName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel gives the saved snapshot back to the editor before dismissing; the cancelled flag
        // stops onDestroyView from reporting the dismissal again.
        if (id == R.id.editor_freeCancel) {
            cancelled = true;
            if (host != null) {
                host.showFragment(this);
            }
            if (listener != null) {
                listener.onRestore(freeState);
                listener.onDismissed();
            }
        } else if (id == R.id.editor_freeOk) {
            cancelled = false;
            if (host != null) {
                host.showFragment(this);
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (id == R.id.editor_free_shop) {
            if (requireActivity() != null) {
                // shop
                if (listener != null) {
                    listener.onRequestShop();
                }
                Intent intent = new Intent(requireActivity(), FreeBackgroundActivity.class);
                intent.putExtra("selectPosition", selectedPosition);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                startActivityForResult(intent, 33, null);
                requireActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.editor_free_custom) { // custom bg image
            colorLayout.setVisibility(View.GONE);
            if (listener != null) {
                listener.onCustomRequested();
            }
            customImage = true;
        } else if (id == R.id.iv_free_drag) {
            if (panelExpanded) {
                if (bgLayout != null) {
                    int slideHeight = 0;
                    if (colorLayout.getVisibility() == View.VISIBLE) {
                        slideHeight += bgLayout.getHeight() + colorLayout.getHeight();
                    } else if (blurLayout.getVisibility() == View.VISIBLE) {
                        slideHeight += bgLayout.getHeight() + blurLayout.getHeight();
                    } else {
                        slideHeight = bgLayout.getHeight();
                    }
                    // While collapsed, thumbnails, colors, shop and custom buttons stop responding
                    // so hidden controls cannot be triggered.
                    colorAdapter.selectable = false;
                    thumbAdapter.selectable = false;
                    shopButton.setClickable(false);
                    customButton.setClickable(false);
                    // Animates from 0 to slideHeight over 500 ms; each frame is handled by
                    // TranslationUpdateListener2.
                    slideAnimator = ValueAnimator.ofFloat(0, slideHeight * 1.f);
                    slideAnimator.setDuration(500L);
                    slideAnimator.addUpdateListener(new TranslationUpdateListener2(this));
                    slideAnimator.start();
                    panelExpanded = false;
                }
            } else {
                if (bgLayout != null) {
                    int slideHeight = 0;
                    if (colorLayout.getVisibility() == View.VISIBLE) {
                        slideHeight += bgLayout.getHeight() + colorLayout.getHeight();
                    } else if (blurLayout.getVisibility() == View.VISIBLE) {
                        slideHeight += bgLayout.getHeight() + blurLayout.getHeight();
                    } else {
                        slideHeight = bgLayout.getHeight();
                    }
                    colorAdapter.selectable = true;
                    thumbAdapter.selectable = true;
                    shopButton.setClickable(true);
                    customButton.setClickable(true);
                    slideAnimator = ValueAnimator.ofFloat(slideHeight * 1.f, 0);
                    slideAnimator.setDuration(500L);
                    slideAnimator.addUpdateListener(new TranslationAnimatorListener(this));
                    slideAnimator.start();
                    panelExpanded = true;
                }
            }
            // The handle's selected state mirrors the collapsed state so that its drawable can
            // change.
            dragHandle.setSelected(!panelExpanded);
        } else if (id == R.id.editor_free_blur) {
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);
                tintIcon(blurButton, false);

            } else {
                blurButton.setSelected(true);
                tintIcon(blurButton, true);
                blurLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
                thumbAdapter.setSelectedPosition(-1);
            }
            if (listener != null) {
                listener.onRadiusChanged(radius);
            }
        } else if (id == R.id.editor_free_custom_color || id == R.id.editor_free_custom_color_select_border) {
            ColorPickerPopup dialog = new ColorPickerPopup(requireActivity(), colorState, editorTheme);
            dialog.listener = new ColorPickerPopup.ColorListener() {
                @Override
                public void onColorPicked(int alpha, Vec3 colorState) {
                    if (host != null) {
                        FreeBackgroundFragment2.this.colorState = colorState;
                        colorPosition = -1;
                        selectedIndex = alpha;
                        if (listener != null) {
                            listener.onCustomColorPicked(selectedIndex, colorPosition, FreeBackgroundFragment2.this.colorState);
                        }
                        colorAdapter.setSelected(colorPosition);
                        customColor = true;
                        setCustomColorVisible(true);
                    }
                }

                @Override
                public void onDismiss() {

                }
            };
            dialog.show();
        }
    }

    /**
     * Only non-default themes tint: the theme color when selected, the muted background color
     * otherwise. The default theme leaves the icon as it is.
     */
    public void tintIcon(AppCompatImageView iconView, boolean select) {
        if (editorTheme != BackgroundStyle.DEFAULT) {
            int iconColor;
            if (select) {
                iconColor = getResources().getColor(R.color.editor_theme_color);
            } else {
                iconColor = getResources().getColor(R.color.editor_white_mode_free_bg_color);
            }
            iconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Swaps the plus button for the selected swatch and its border when a custom color is active,
     * and back otherwise.
     */
    public void setCustomColorVisible(boolean visible) {
        if (visible) {
            customColorButton.setVisibility(View.GONE);
            customColorSelect.setVisibility(View.VISIBLE);
            customColorBorder.setVisibility(View.VISIBLE);
        } else {
            customColorButton.setVisibility(View.VISIBLE);
            customColorSelect.setVisibility(View.GONE);
            customColorBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Any thumbnail pick ends custom-image mode and closes the blur panel before the position is
     * applied.
     */
    @Override
    public void onFreeItemSelected(int position) {
        customImage = false;
        selectedPosition = position;
        blurLayout.setVisibility(View.GONE);
        blurButton.setSelected(false);
        tintIcon(blurButton, false);

        // An empty list or an out-of-range position changes nothing beyond the blur reset above.
        if (items != null && items.size() > 0 && position < items.size()) {
            switch (position) {
                // Color entry: with a custom color, colorPosition is -1 and the adapter is told to
                // highlight nothing. With a preset other than 1, selectedIndex is refreshed from
                // the adapter; at position 1 it is left unchanged.
                case 0:// color
                    if (customColor) {
                        colorPosition = -1;
                    }
                    showColor = true;
                    setColorLayoutVisible(true);
                    if (colorPosition != 1 && colorAdapter != null) {
                        if (!customColor) {
                            selectedIndex = colorAdapter.getSelectedColor(colorPosition);
                        }
                        colorAdapter.setSelected(colorPosition);
                    }
                    if (listener != null) {
                        listener.onSelectionChanged(selectedIndex, colorPosition);
                    }
                    break;
                // Image entry: the path is read and reported only when a listener is attached.
                default:// free bg
                    showColor = false;
                    setColorLayoutVisible(false);
                    if (listener != null) {
                        freePath = items.get(position).fileName;
                        listener.onPathSelected(freePath, position);
                    }
                    break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requireActivity throws if the fragment is no longer attached, so a late result does not
        // touch the views.
        requireActivity();

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 33) {
                // Under RESULT_OK, data is expected to be non-null.
                freePath = data.getStringExtra("freePath");
                int intExtra = data.getIntExtra("freePosition", 0);
                // A position of -1 with no path means the shop picked the color option. The panel
                // goes back to thumbnail 0 with preset 1, and selectedIndex is cleared unless a
                // custom color is active.
                if (intExtra == -1 && TextUtils.isEmpty(freePath)) {
                    fromShop = false;
                    selectedPosition = 0;
                    thumbAdapter.setSelectedPosition(selectedPosition);
                    colorPosition = 1;
                    if (!customColor) {
                        selectedIndex = -1;
                    }

                    colorAdapter.setSelected(colorPosition);
                    showColor = true;
                    setColorLayoutVisible(true);

                    if (listener != null) {
                        listener.onSelectionChanged(selectedIndex, colorPosition);
                    }

                } else {
                    blurButton.setSelected(false);
                    blurLayout.setVisibility(View.GONE);
                    customImage = false;
                    fromShop = true;
                    selectedPosition = findPathIndex(freePath);
                    // An unknown path (-1) or index 0 is kept in lastPath and shown as position 0.
                    // For example, a path not in the list gives -1, which becomes 0.
                    if (selectedPosition <= 0) {
                        lastPath = freePath;
                        selectedPosition = 0;
                    }
                    // The position is highlighted and scrolled to only when it lies inside items.
                    if (thumbAdapter != null && selectedPosition < items.size()) {
                        thumbAdapter.setSelectedPosition(selectedPosition);
                        thumbRecycler.smoothScrollToPosition(selectedPosition);
                    }
                    showColor = false;

                    // Position 0 here also resets the color preset to 1, even though the strip
                    // stays hidden because showColor is false.
                    if (selectedPosition == 0) {
                        colorPosition = 1;
                        if (!customColor) {
                            selectedIndex = -1;
                        }
                        if (colorAdapter != null) {
                            colorAdapter.setSelected(colorPosition);
                        }
                    }
                    setColorLayoutVisible(showColor);

                    if (listener != null) {
                        listener.onPathSelected(freePath, selectedPosition);
                    }

                }
            }
        }
    }

    /**
     * The first argument is stored as the color value (selectedIndex) and the second as the strip
     * position; any preset pick ends custom color mode.
     */
    @Override
    public void onColorPreviewed(int pos, int index) {
        colorPosition = index;
        selectedIndex = pos;

        if (listener != null) {
            listener.onSelectionChanged(pos, index);
        }

        customColor = false;
        setCustomColorVisible(false);
    }

    @Override
    public void onColorConfirmed(int pos, int index, String color) {

    }

    /**
     * Resolves the host and theme before any view exists; only WHITE changes the theme colors, and
     * other non-default styles keep black on white.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = requireActivity();
        if (activity instanceof EditorView2) {
            host = (EditorView2) activity;
        }
        if (host != null) {
            editorTheme = host.getBackgroundStyle();
        }

        if (editorTheme == BackgroundStyle.WHITE) {
            themeColor = getResources().getColor(R.color.editor_white_mode_color);
            themeBgColor = getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only for a real image selection (position above 0 and inside items) that did not just
     * come from the shop. Each type-2 item whose file is gone is updated on a background thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (items != null && selectedPosition < items.size() && !fromShop && selectedPosition > 0) {
            boolean needDowngrade = false;
            for (int i = 0; i < items.size(); i++) {
                MaskLayout layout = items.get(i);
                String path = layout.fileName;
                if (!TextUtils.isEmpty(path) && layout.freeType == 2 && !new File(path).exists()) {
                    // Runs once per missing item; the DAO update happens off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloader != null) {
                                ((MaterialDaoImpl) downloader).updateFreeSticker(layout);
                            }
                        }
                    }).start();
                    // The check covers every item, but only a missing selected item forces the
                    // fallback.
                    if (i == selectedPosition) {
                        needDowngrade = true;
                    }
                }
            }
            // The fallback to the color entry is skipped while a custom image is shown.
            // selectedPosition becomes 0 even without a listener, but the preset, strip and
            // highlight reset only when a listener exists.
            if (needDowngrade && !customImage) {
                selectedPosition = 0;
                if (listener != null) {
                    if (!customColor) {
                        selectedIndex = -1;
                    }
                    colorPosition = 1;
                    listener.onSelectionChanged(selectedIndex, colorPosition);
                    if (colorAdapter != null) {
                        colorAdapter.setSelected(colorPosition);
                    }

                    showColor = true;
                    if(colorRecycler != null){
                        setColorLayoutVisible(true);
                    }

                    if (thumbAdapter != null) {
                        thumbAdapter.setSelectedPosition(selectedPosition);
                    }
                }
            }
        } else {
            // Clears the one-shot shop flag so that the next resume checks files again.
            fromShop = false;
        }
    }

    /**
     * A running slide is cancelled so it cannot update views that no longer exist. Dismissal is
     * reported here unless Cancel already did it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            slideAnimator = null;
        }

        if (!cancelled) {
            if (host != null) {
                host.showFragment(this);
            }

            if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Updates the value label on every step; the listener hears of the radius only when the drag
     * ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        radius = progress;
        radiusValue.setText(radius + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onRadiusChanged(radius);
        }
    }

    /**
     * The VisibilityToggle callback drives custom-image mode: it selects the blur button, shows
     * the blur panel and tints the icon, or reverses all three.
     */
    @Override
    public void setVisible(boolean visible) {
        customImage = visible;
        if (visible) {
            blurButton.setSelected(true);
            blurLayout.setVisibility(View.VISIBLE);
            tintIcon(blurButton, true);
        } else {
            blurButton.setSelected(false);
            blurLayout.setVisibility(View.GONE);
            tintIcon(blurButton, false);
        }
    }
}
