/*
 * Hosts the collage background panel, where the user picks a preset background page, a palette or
 * custom color, or a blurred custom image with a radius slider. Setup happens in order: onCreate
 * reads the editor style from the host activity, onViewCreated restores the panel from fragment
 * arguments and wires three horizontal lists, and later taps and slider moves push the choice to
 * the EditorView2 controller. Plain fields such as selectPosition, pageSelectPosition,
 * colorPosition, selectColor, customColor and customImage are the shared state that every mode
 * switch reads and rewrites. Cancel, confirm and onDestroyView close the panel through the editor
 * handle.
 */
package editor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import app.brush.Selection;
import app.brush.Vec3;
import app.cache.EditorViewModel;
import app.editor.contract.EditorHandle;
import app.editor.contract.EditorView2;
import app.editor.contract.VisibilityToggle;
import app.shape2.DensityUtils;
import editor.adapter.CollageBackgroundAdapter;
import editor.adapter.CollageBackgroundAdapter.OnBackgroundSelectListener;
import editor.adapter.CollageBackgroundHeadAdapter;
import editor.adapter.CollageBackgroundHeadAdapter.OnHeadSelectListener;
import editor.adapter.ColorAdapter;
import editor.adapter.ColorAdapter.ColorChangeListener;
import background.CollageBackground;
import background.CollageBackgroundHead;
import editor.model.CollageBackgroundListener;
import editor.state.EditorState;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the listener for its buttons, slider, tab list, background list
 * and color list, so one instance receives every input event.
 */
public class BackgroundFragment extends Fragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, OnHeadSelectListener, OnBackgroundSelectListener,
        VisibilityToggle, ColorChangeListener {

    public RelativeLayout bottomTabLayout;
    public ImageView cancelButton;
    public ImageView confirmButton;
    public AppCompatImageView colorButton;
    public RecyclerView tabRecycler;
    public RecyclerView backgroundRecycler;
    public RecyclerView colorRecycler;
    public AppCompatImageView customButton;
    public RelativeLayout mainLayout;
    public AppCompatTextView titleText;
    public AppCompatSeekBar radiusSeekBar;
    public AppCompatTextView radiusValueText;
    public LinearLayout blurLayout;
    public AppCompatTextView backgroundText;
    public AppCompatImageView blurButton;
    public LinearLayout colorLayout;
    public AppCompatImageView customColorButton;
    public AppCompatImageView customColorSelected;
    public AppCompatTextView customColorBorder;
    public CollageBackgroundHeadAdapter tabAdapter;
    /**
     * Index of the selected tab, with -1 meaning no tab; it stays at 0 when no arguments arrive,
     * but a bundle without the key gives -1.
     */
    public int selectPosition = DEFAULT_POSITION;
    /**
     * Set by cancel and confirm so that onDestroyView does not run the close sequence a second
     * time.
     */
    public boolean closed = false;
    /**
     * True while blur or custom image mode is active; color and page picks reset it to false.
     */
    public boolean customImage = false;
    public List<CollageBackgroundHead> layerItems;
    public int blurRadius = 5;
    public static final int DEFAULT_POSITION = 0;
    public ColorAdapter colorAdapter;
    public RequestBuilder glideManager;
    public EditorView2 editorController;
    public CollageBackgroundAdapter backgroundAdapter;
    public boolean showColor = false;
    public EditorViewModel viewModel;
    public String selectedId;
    public CollageBackgroundListener editorCallback;
    /**
     * Filled from the first non-null list of backgrounds the repository emits, and scanned by
     * clearPageSelection.
     */
    public ArrayList pageItems = new ArrayList<>();
    public int pageSelectPosition = -1;
    /**
     * Palette index of the chosen color; -1 marks a color taken from the custom picker instead of
     * the palette.
     */
    public int colorPosition = 1;
    public int selectColor = -1;
    public EditorView2.BackgroundStyle theme = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * These defaults hold unless onCreate finds the WHITE style and loads the matching resource
     * colors.
     */
    public int themeIconColor = Color.BLACK;
    public int themeBackgroundColor = Color.WHITE;
    public boolean customColor = false;
    /**
     * Stays null when the fragment has no arguments, and is then passed to ColorPickerPopup as
     * is.
     */
    public Vec3 backgroundParams;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_background, container, false);
    }

    /**
     * Requires onCreate to have run first, which Android guarantees, because the editorController,
     * theme and theme colors it set are read here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        cancelButton = view.findViewById(R.id.editor_bg_cancel);
        confirmButton = view.findViewById(R.id.editor_bg_confirm);
        colorButton = view.findViewById(R.id.editor_background_color);
        tabRecycler = view.findViewById(R.id.editor_backgroundTab);
        backgroundRecycler = view.findViewById(R.id.editor_background_recycler);
        colorRecycler = view.findViewById(R.id.editor_background_color_recycler);
        customButton = view.findViewById(R.id.editor_background_custom);
        mainLayout = view.findViewById(R.id.editor_collage_background_main);
        titleText = view.findViewById(R.id.editor_collage_background_title);
        radiusSeekBar = view.findViewById(R.id.editor_background_seekBar);
        radiusValueText = view.findViewById(R.id.editor_background_value);
        blurLayout = view.findViewById(R.id.ll_background_blur);
        backgroundText = view.findViewById(R.id.editor_background_text);
        blurButton = view.findViewById(R.id.editor_background_blur);
        colorLayout = view.findViewById(R.id.editor_background_color_layout);
        customColorButton = view.findViewById(R.id.editor_background_custom_color);
        customColorSelected = view.findViewById(R.id.editor_background_custom_color_select);
        customColorBorder = view.findViewById(R.id.editor_background_custom_color_select_border);
        bottomTabLayout = view.findViewById(R.id.editor_bg_bottom_tab);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        blurButton.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        customColorBorder.setOnClickListener(this);
        // Every value is read only when arguments exist; otherwise the field defaults stay, and
        // backgroundParams stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            blurRadius = arguments.getInt("blurRadius", 5);
            customImage = arguments.getBoolean("isCustomImage");
            selectPosition = arguments.getInt("selectPosition", -1);
            showColor = arguments.getBoolean("isShowColor");
            pageSelectPosition = arguments.getInt("pageSelectPosition", -1);
            colorPosition = arguments.getInt("colorPosition", 1);
            selectColor = arguments.getInt("selectColor", -1);
            customColor = arguments.getBoolean("isCustomColor", false);
            float x = arguments.getFloat("moveX", 0f);
            // Missing keys give a default triple of 0, 1 and 360, stored as x, y and z.
            float y = arguments.getFloat("moveY", 1f);
            float angle = arguments.getFloat("hue", 360f);
            backgroundParams = new Vec3();
            backgroundParams.x = x;
            backgroundParams.y = y;
            backgroundParams.z = angle;
        }
        // When the controller reports itself enabled, the bottom tab row is collapsed to zero
        // height and the main area is fixed at 106 dp, which leaves only the list region on
        // screen.
        if (editorController != null && editorController.isEnabled()) {
            if (bottomTabLayout != null && mainLayout != null) {
                ViewGroup.LayoutParams layoutParams = bottomTabLayout.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                    params.height = 0;
                    bottomTabLayout.setLayoutParams(params);
                }
                ViewGroup.LayoutParams layoutParams2 = mainLayout.getLayoutParams();
                if (layoutParams2 instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams2;
                    params.height = DensityUtils.dpToPx(requireContext(), 106f);
                    mainLayout.setLayoutParams(params);
                }
            }
        }
        viewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        // The slider listener is already attached, so this call can reach onProgressChanged, which
        // writes the same value back into blurRadius.
        radiusSeekBar.setProgress(blurRadius);
        radiusValueText.setText(blurRadius + "");
        glideManager = Glide.with(getActivity()).asDrawable().apply(new RequestOptions());
        colorAdapter = new ColorAdapter(getActivity());
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        ((SimpleItemAnimator) colorRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.colorListener = this;
        LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        backgroundAdapter = new CollageBackgroundAdapter(getActivity(), glideManager);
        backgroundRecycler.setLayoutManager(backgroundLayoutManager);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.selectListener = this;
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        tabAdapter = new CollageBackgroundHeadAdapter(getActivity(), glideManager);
        tabRecycler.setLayoutManager(layoutManager);
        tabRecycler.setAdapter(tabAdapter);
        tabAdapter.listener = this;
        final EditorViewModel collageViewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        // Observed with the view lifecycle owner, so updates stop after onDestroyView and start
        // again if the view is recreated.
        collageViewModel.getEditorRepository().getBackgrounds().observe(getViewLifecycleOwner(), collageBackgrounds -> {
            if (collageBackgrounds != null) {
                backgroundAdapter.setData(collageBackgrounds);
                // Applied after each new list so the chosen background stays marked when data
                // changes.
                backgroundAdapter.setSelectId(selectedId);
                // The size check fills pageItems only once, so later emissions do not add
                // duplicate entries.
                if (pageItems.size() == 0) {
                    pageItems.addAll(collageBackgrounds);
                }
            }
        });
        FragmentActivity activity = getActivity();
        if (activity instanceof CollageBackgroundListener) {
            backgroundAdapter.listener = (CollageBackgroundListener) activity;
        }
        // Restores blur mode: the page list is hidden and the blur controls are shown; the else
        // branch shows the page list instead.
        if (customImage) {
            backgroundRecycler.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            tabAdapter.setSelected(selectPosition);
            backgroundAdapter.selectPosition(pageSelectPosition);
            colorLayout.setVisibility(View.GONE);
        } else {
            tabAdapter.setSelected(selectPosition);
            backgroundRecycler.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            blurButton.setSelected(false);
        }
        // Theme tinting runs only for styles other than DEFAULT; in DEFAULT the drawables keep the
        // colors set in the layout.
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            mainLayout.setBackgroundColor(themeBackgroundColor);
            cancelButton.setColorFilter(themeIconColor);
            confirmButton.setColorFilter(themeIconColor);
            titleText.setTextColor(themeIconColor);
            colorLayout.setBackgroundColor(themeBackgroundColor);
            backgroundText.setTextColor(themeIconColor);
            radiusValueText.setTextColor(themeIconColor);
            colorButton.setColorFilter(themeIconColor);
            Drawable thumb = radiusSeekBar.getThumb();
            if (thumb != null) {
                thumb.setColorFilter(themeIconColor, PorterDuff.Mode.SRC_ATOP);
            }
            Drawable progressDrawable = radiusSeekBar.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(themeIconColor, PorterDuff.Mode.SRC_ATOP);
            }
            tintIcon(blurButton, customImage);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_origin);
            if (drawable != null) {
                drawable.setColorFilter(themeIconColor, PorterDuff.Mode.SRC_ATOP);
                customButton.setImageDrawable(drawable);
            }
        }
        // Runs after the customImage branch, so color mode wins when both flags arrive true. A
        // stored custom color forces colorPosition to -1, which removes the palette highlight and
        // shows the custom color chip as selected.
        if (showColor) {
            toggleVisibility(colorLayout);
            backgroundRecycler.setVisibility(View.GONE);
            colorButton.setSelected(true);
            colorButton.setVisibility(View.VISIBLE);
            tintIcon(colorButton, true);
            if (customColor) {
                colorPosition = -1;
            }
            colorAdapter.setSelected(colorPosition);
            updateCustomColorState(customColor);
        }
    }

    /**
     * Takes the first path from the selection result, wraps it as a background of type "photo",
     * and passes it to the activity callback. A non-OK result, a null intent or an empty list
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> selectedImages = data.getStringArrayListExtra("key-select-paths");
                if (selectedImages != null && !selectedImages.isEmpty()) {
                    String photoPath = selectedImages.get(0);
                    CollageBackground background = new CollageBackground(0, photoPath, null, null, null, "photo", photoPath);
                    if (editorCallback != null) editorCallback.onBackgroundAdded(background);
                }
            }
        }
    }

    /**
     * Runs before any view exists, so the host activity's interfaces are cached here for use
     * during view setup.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorView2) {
            editorController = (EditorView2) activity;
        }
        if (activity instanceof CollageBackgroundListener) {
            editorCallback = (CollageBackgroundListener) activity;
        }
        if (editorController != null) {
            theme = editorController.getBackgroundStyle();
        }
        if (theme == EditorView2.BackgroundStyle.WHITE) {
            themeIconColor = getResources().getColor(R.color.editor_white_mode_color);
            themeBackgroundColor = getResources().getColor(R.color.editor_white);
        }
    }

    /**
     * When the view goes away without cancel or confirm, it runs the cancel sequence, but only
     * while the controller reports itself not enabled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!closed) {
            if (editorController != null) {
                if (!editorController.isEnabled()) {
                    editorController.showFragment(this);
                    EditorHandle handle = editorController.getFilterState();
                    if (handle != null) ((PhotoEditorActivity.EditorHandleImpl) handle).close();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel shows the fragment through the controller and closes the editor handle; no state
        // is copied to the saved fields.
        if (id == R.id.editor_bg_cancel) {
            closed = true;
            if (editorController != null) {
                editorController.showFragment(this);
                EditorHandle handle = editorController.getFilterState();
                if (handle != null) ((PhotoEditorActivity.EditorHandleImpl) handle).close();
            }
        } else if (id == R.id.editor_bg_confirm) {
            // Confirm sets closed first so that the following onDestroyView skips its own close
            // path.
            closed = true;
            if (editorController != null) {
                editorController.showFragment(this);
                EditorHandle handle = editorController.getFilterState();
                if (handle != null) {
                    PhotoEditorActivity activity = ((PhotoEditorActivity.EditorHandleImpl) handle).getEditorActivity();
                    EditorState state = activity.editorState;
                    // keep the current values as the confirmed ones
                    if (state != null) {
                        // The current background index, color, path, blur radius, custom image
                        // flag, color position and selected color become the saved ones, seven
                        // fields in all.
                        state.savedBackgroundIndex = state.backgroundIndex;
                        state.savedBackgroundColor = state.backgroundColor;
                        state.savedBackgroundPath = state.backgroundPath;
                        state.savedBlurRadius = state.blurRadius;
                        state.savedCustomImage = state.customImage;
                        state.savedColorPosition = state.colorPosition;
                        state.savedSelectColor = state.selectColor;
                    }
                    // The compare button is hidden only when it was not showing before this
                    // panel opened.
                    if (!activity.wasCompareVisible) {
                        activity.contrastButton.setVisibility(View.GONE);
                        activity.wasCompareVisible = false;
                    }
                    // Reached only when the filter handle is not null; with no controller or no
                    // handle, confirm just sets closed.
                    activity.backgroundListener.onClose();
                }
            }
        } else if (id == R.id.editor_background_color) {
            showColor = true;
            customImage = false;
            // Reopening color mode after a custom pick (colorPosition -1) must show the custom
            // color chip again, so customColor is restored from it.
            if (colorPosition == -1) {
                customColor = true;
            }
            showColorMode(true);
            selectPosition = -1;
            if (editorController != null)
                editorController.setImageSize(-1, pageSelectPosition);
            tabAdapter.setSelected(selectPosition);
            if (editorController != null)
                editorController.setScrollPosition(selectColor, colorPosition);
            clearPageSelection();
        } else if (id == R.id.editor_background_custom) {
            if (editorController != null)
                editorController.dismiss();
            backgroundRecycler.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            if (colorAdapter != null) colorAdapter.setSelected(-1);
            blurButton.setSelected(true);
            tintIcon(blurButton, true);
            colorButton.setSelected(false);
            tintIcon(colorButton, false);
            if (editorController != null)
                editorController.setImageSize(selectPosition, pageSelectPosition);
        } else if (id == R.id.editor_background_blur) {
            showColor = false;
            selectPosition = -1;
            if (blurButton.isSelected()) {
                blurButton.setSelected(false);
                blurLayout.setVisibility(View.GONE);
                tintIcon(blurButton, false);
            } else {
                blurButton.setSelected(true);
                blurLayout.setVisibility(View.VISIBLE);
                backgroundRecycler.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                colorButton.setSelected(false);
                tintIcon(colorButton, false);
                tintIcon(blurButton, true);
            }
            if (editorController != null) {
                editorController.setImageSize(selectPosition, pageSelectPosition);
                editorController.setTab(blurRadius);
            }
            tabAdapter.setSelected(selectPosition);
            customImage = true;
            clearPageSelection();
        } else if (id == R.id.editor_background_custom_color || id == R.id.editor_background_custom_color_select_border) {
            ColorPickerPopup pickerDialog = new ColorPickerPopup(getActivity(), backgroundParams, theme);
            pickerDialog.listener = new ColorPickerPopup.ColorListener() {
                @Override
                public void onColorPicked(int color, Vec3 vec3) {
                    if (editorController != null) {
                        backgroundParams = vec3;
                        colorPosition = -1;
                        selectColor = color;
                        customImage = false;
                        editorController.setItem(color, vec3);
                        clearPageSelection();
                        // Passing -1 removes the highlight from every palette item, since the
                        // chosen color is not in the palette.
                        colorAdapter.setSelected(colorPosition);
                        customColor = true;
                        updateCustomColorState(true);
                    }
                }

                @Override
                public void onDismiss() {

                }
            };
            pickerDialog.show();
        }
    }

    /**
     * Updates the number shown on every step, and does not check fromUser, so changes set in code
     * update blurRadius as well.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        blurRadius = progress;
        radiusValueText.setText(progress + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The controller receives the radius once, when the finger lifts, not on each step of a drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editorController != null)
            editorController.setTab(blurRadius);
    }

    /**
     * Both modes first hide the blur panel. Color mode then shows the custom chip to match
     * customColor, flips the color row and highlights colorPosition; the other mode brings back
     * the page list and removes the custom color marker.
     */
    public void showColorMode(boolean isColorMode) {
        blurLayout.setVisibility(View.GONE);
        blurButton.setSelected(false);
        tintIcon(blurButton, false);
        if (isColorMode) {
            if (customColor) {
                updateCustomColorState(true);
            } else {
                updateCustomColorState(false);
            }
            // Flips rather than sets, so the result depends on the current visibility; calling it
            // twice in a row hides the color row again.
            toggleVisibility(colorLayout);
            backgroundRecycler.setVisibility(View.GONE);
            colorButton.setSelected(true);
            tintIcon(colorButton, true);
            colorAdapter.setSelected(colorPosition);
        } else {
            colorLayout.setVisibility(View.GONE);
            backgroundRecycler.setVisibility(View.VISIBLE);
            tintIcon(colorButton, false);
            colorButton.setSelected(false);
            updateCustomColorState(false);
        }
    }

    /**
     * Selected icons get the theme accent color and others get themeIconColor, and only outside
     * the DEFAULT style; in DEFAULT this call does nothing.
     */
    public void tintIcon(final AppCompatImageView imageView, boolean isTheme) {
        if (theme != EditorView2.BackgroundStyle.DEFAULT) {
            if (isTheme) {
                imageView.setColorFilter(getResources().getColor(R.color.editor_theme_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(themeIconColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Hiding never turns off an active custom image. For example, with customImage true,
     * setVisible(false) leaves it true and the blur panel stays shown; with customImage false, the
     * flag simply takes the value of isVisible.
     */
    @Override
    public void setVisible(boolean isVisible) {
        // hiding does not clear an active custom image
        if (isVisible || !customImage) {
            customImage = isVisible;
        }
        if (customImage) {
            showColor = false;
            blurLayout.setVisibility(View.VISIBLE);
            blurButton.setSelected(true);
            tintIcon(blurButton, true);
            selectPosition = -1;
            if (tabAdapter != null) tabAdapter.setSelected(selectPosition);
            clearPageSelection();
        } else {
            // Without image mode, the panel goes back to the color row or to the page list with
            // its stored page and tab, according to showColor.
            if (showColor) {
                toggleVisibility(colorLayout);
                backgroundRecycler.setVisibility(View.GONE);
                colorButton.setSelected(true);
                tintIcon(colorButton, true);
                colorAdapter.setSelected(colorPosition);
            } else {
                backgroundAdapter.selectPosition(pageSelectPosition);
                backgroundRecycler.setVisibility(View.VISIBLE);
                tabAdapter.setSelected(selectPosition);
            }
            blurLayout.setVisibility(View.GONE);
            blurButton.setSelected(false);
            tintIcon(blurButton, false);
        }
    }

    public void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onColorConfirmed(int position, int color, String colorHex) {

    }

    /**
     * A palette pick replaces any custom color: the position and color are stored, image mode
     * ends, the controller gets both values and the custom chip goes back to its unselected look.
     */
    @Override
    public void onColorPreviewed(int color, int position) {
        colorPosition = position;
        selectColor = color;
        customImage = false;
        if (editorController != null)
            editorController.setScrollPosition(selectColor, colorPosition);
        clearPageSelection();
        updateCustomColorState(false);
    }

    /**
     * The custom color button and the selected chip with its border are shown one at a time, never
     * together.
     */
    public void updateCustomColorState(boolean selected) {
        if (selected) {
            customColorButton.setVisibility(View.GONE);
            customColorSelected.setVisibility(View.VISIBLE);
            customColorBorder.setVisibility(View.VISIBLE);
        } else {
            customColorButton.setVisibility(View.VISIBLE);
            customColorSelected.setVisibility(View.GONE);
            customColorBorder.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the index to -1 on each entry whose label equals selectedId, so that page no longer
     * counts as chosen once a color or image mode is picked.
     */
    public void clearPageSelection() {
        for (int i = 0; i < pageItems.size(); i++) {
            Selection backgroundLayer = (Selection) pageItems.get(i);
            if (backgroundLayer.label.equals(selectedId)) backgroundLayer.index = -1;
        }
    }
}
