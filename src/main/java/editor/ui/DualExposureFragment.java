/*
 * Runs the dual exposure panel of the photo editor. The user picks a second image, chooses one of
 * seven blend modes from a horizontal list of previews, sets a strength, and can erase or redraw
 * parts of the blend with a brush. onCreate reads the host's theme and edit history and starts
 * LoadBitmapTask, which scales the source image, loads the picked image through Glide and draws
 * one preview per blend mode for the adapter. Picking an image in onActivityResult builds a blend
 * layer on the host activity, plus a doodle layer when the host has an image task, and the radio
 * group then drives that doodle layer's brush. OK packs the blend sticker's geometry, blend mode
 * and strokes into a CropOptions, pushes a new edit session and posts message 1 to
 * ExposureHandler, which closes the panel on the main thread; cancel and view teardown restore the
 * host's earlier items instead.
 */
package editor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import editor.adapter.DualExposureAdapter;
import app.editor.contract.EditorView2;
import app.editor.contract.DualExposureCallback;
import app.editor.contract.ItemProvider;
import app.database.entity.GroupLayout;
import app.editor.layer.DualExposureLayer;
import app.editor.layer.DoodleLayer;
import app.editor.item.BlendSticker;
import app.editor.item.DoodleSticker;
import app.sticker.StickerData;
import app.sticker.StickerDrawable;
import app.task.Task;
import app.editor.EditItem;
import app.editor.EditHistory;
import app.editor.EditSession;
import app.brush.BitmapStyle;
import crop.CropOptions;
import app.action.ActionLauncher;
import app.service.ServiceProvider;
import app.service.ServiceHandle;
import app.util.ArrayUtils;
import app.shape2.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that is also its own click, radio group, adapter and seek bar listener, so every
 * control in the layout routes back into the methods below. It relies on its activity being both
 * an EditorView2 and a PhotoEditorActivity: onCreate reads host state only through the interface,
 * while image picking, eraser, reset and OK cast getActivity() to PhotoEditorActivity directly.
 */
public class DualExposureFragment extends Fragment
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DualExposureAdapter.DualExposureListener, SeekBar.OnSeekBarChangeListener {
    public RecyclerView modeRecycler;
    public DualExposureAdapter adapter;
    /**
     * Preview entries, one per blend mode, rebuilt by LoadBitmapTask on each run; the adapter is
     * constructed with this same list and is refilled from it in onPostExecute.
     */
    public ArrayList<BitmapStyle> items = new ArrayList<>();
    public EditorView2 hostActivity;
    /**
     * Blend strength on a 0 to 255 scale, also stored as the quality of exposureParams. The start
     * value 204 equals what onProgressChanged derives from the 80 set on the strength bar: 80 *
     * 255 / 100 = 204.
     */
    public int strength = 204;
    /**
     * Raw progress of the size bar, shown in the value text while the brush panel is open.
     */
    public int sizeValue = 50;
    /**
     * Brush size in pixels, derived as dpToPx(progress / 3); sent to the editor listener when the
     * brush panel opens and on each size change.
     */
    public int sizeRadius = 10;
    /**
     * Base image for the previews. It is public and is not assigned elsewhere in this class;
     * LoadBitmapTask replaces it with a copy scaled to fit 200 by 200 pixels.
     */
    public Bitmap sourceBitmap;
    /**
     * Center crop plus rounded corners at a dualExposureSize square, applied when LoadBitmapTask
     * loads the picked image.
     */
    public RequestOptions glideOptions;
    public RequestBuilder<Bitmap> glideRequest;
    /**
     * Edge length in pixels that the picked image is resized to by Glide's override.
     */
    public int dualExposureSize;
    /**
     * Corner radius passed to RoundedCorners, read from a dimension in onCreate.
     */
    public int blurRadius = 0;
    /**
     * Posts the closing step after OK; created in onViewCreated and emptied of pending messages in
     * onDestroy.
     */
    public ExposureHandler handler;
    /**
     * Labels of the seven blend modes, index-aligned with xfermodes; its length sets how many
     * previews LoadBitmapTask builds.
     */
    public String[] modeNames;
    /**
     * Host theme. Anything other than DEFAULT switches views to foregroundColor tints, and WHITE
     * also loads the white mode colors in onCreate.
     */
    public EditorView2.BackgroundStyle themeStyle = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Default colors for text, background, seek bar thumb and track; onCreate replaces all four
     * for the WHITE theme.
     */
    public int foregroundColor = Color.BLACK;
    public int themeBackgroundColor = Color.WHITE;
    public int thumbColor = Color.BLACK;
    public int progressColor = Color.BLACK;
    /**
     * Host callback for bottom bar, editing state, strength, brush size and mode. It is taken from
     * the host in onCreate and cleared in onDestroyView, so each use checks for null.
     */
    public DualExposureCallback editorListener;
    public AppCompatImageView dualExposureButton;
    public AppCompatImageView exposureAdjustButton;
    public AppCompatImageButton cancelButton;
    public AppCompatImageButton okButton;
    public RadioGroup modeGroup;
    public LinearLayout operateLayout;
    public AppCompatRadioButton eraserRadio;
    public AppCompatRadioButton drawRadio;
    public AppCompatRadioButton resetRadio;
    public AppCompatSeekBar strengthSeekBar;
    public AppCompatSeekBar sizeSeekBar;
    public AppCompatTextView strengthValueText;
    public AppCompatImageView replaceImage;
    public AppCompatTextView replaceTitle;
    /**
     * Cover shown until an image is picked; hidden when selectedPath is set or a non-default theme
     * is used.
     */
    public View coverView;
    /**
     * 1 for eraser, 2 for draw; handed as the brush mode to the doodle sticker or to the editor
     * listener.
     */
    public int editMode = 1;
    /**
     * Blend mode per preview, aligned with modeNames. Index 0 is null, so Paint.setXfermode clears
     * the mode and the normal preview draws with plain source-over blending.
     */
    public Xfermode[] xfermodes = new Xfermode[]{
            null,
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.ADD),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
    };
    /**
     * Result handed to the edit session on OK: it collects strength as quality, the picked image
     * path, and the sticker geometry, blend mode and strokes.
     */
    public CropOptions exposureParams = new CropOptions();
    /**
     * Path of the picked image; set in onActivityResult, and LoadBitmapTask loads the mask only
     * when it is non-null.
     */
    public String selectedPath;
    public ProgressBar loadingBar;
    /**
     * Host edit history; OK pushes a new double exposure session onto it.
     */
    public EditHistory exposureSession;
    public View replaceCoverView;
    /**
     * Picked image as loaded by Glide in LoadBitmapTask, drawn onto each preview and shown as the
     * replace button background.
     */
    public Bitmap replaceBitmap;
    /**
     * Shared paint for drawing the picked image onto previews; alpha 230 of 255, about 90 percent,
     * leaves it slightly translucent.
     */
    public Paint paint;
    /**
     * This is set by both cancel and OK, each of which already restores or saves state itself. onDestroyView
     * then skips the restore that it would otherwise do on teardown.
     */
    public boolean cancelled = false;
    /**
     * Index into items of the mode reported as selected; reset to 0 after each preview load.
     */
    public int selectedIndex = 0;
    public BitmapStyle selectedItem;
    public LottieAnimationView lottieView;
    public AppCompatTextView tipText;
    public LinearLayout adjustLayout;
    /**
     * Sessions handed to the paint state's filterItems on OK.
     */
    public ArrayList pendingOperations = new ArrayList<>();
    /**
     * Layers of the host's current session, added in onCreate and reused as overlays by the
     * session created on OK.
     */
    public ArrayList exposureTags = new ArrayList<>();
    public ConstraintLayout mainLayout;
    /**
     * 0 while the strength panel is shown, 1 while the brush panel is shown; reported to the
     * editor listener along with the edit mode.
     */
    public int adjustTarget = 0;
    /**
     * Set once an image has been picked; until then the adjust button only shows a toast.
     */
    public boolean adjustReady = false;
    public AppCompatTextView titleText;
    public AppCompatTextView strengthLabel;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_dual_exposure, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        modeRecycler = view.findViewById(R.id.editor_dual_exposure_recycler);
        dualExposureButton = view.findViewById(R.id.editor_dual_exposure);
        exposureAdjustButton = view.findViewById(R.id.editor_exposure_adjust);
        cancelButton = view.findViewById(R.id.editor_dualExposureCancel);
        okButton = view.findViewById(R.id.editor_dualExposureOk);
        modeGroup = view.findViewById(R.id.rg_dual_exposure);
        operateLayout = view.findViewById(R.id.editor_dual_operate);
        eraserRadio = view.findViewById(R.id.rb_dual_exposure_eraser);
        drawRadio = view.findViewById(R.id.rb_dual_exposure_draw);
        resetRadio = view.findViewById(R.id.rb_dual_exposure_reset);
        strengthSeekBar = view.findViewById(R.id.editor_dual_exposure_seek_bar);
        sizeSeekBar = view.findViewById(R.id.editor_dual_size_seek_bar);
        strengthValueText = view.findViewById(R.id.editor_dual_exposure_strength);
        replaceImage = view.findViewById(R.id.editor_dual_exposure_replace);
        replaceTitle = view.findViewById(R.id.editor_dual_exposure_replace_title);
        coverView = view.findViewById(R.id.editor_dual_exposure_cover);
        loadingBar = view.findViewById(R.id.editor_dual_exposure_progressBar);
        lottieView = view.findViewById(R.id.editor_dual_exposure_lottie);
        tipText = view.findViewById(R.id.editor_dual_exposure_tip);
        replaceCoverView = view.findViewById(R.id.editor_dual_exposure_replace_cover);
        adjustLayout = view.findViewById(R.id.editor_dual_exposure_adjust);
        mainLayout = view.findViewById(R.id.editor_dual_exposure_main);
        strengthLabel = view.findViewById(R.id.editor_dual_exposure_strength_text);
        titleText = view.findViewById(R.id.editor_dual_exposure_title);
        modeGroup.setOnCheckedChangeListener(this);
        dualExposureButton.setOnClickListener(this);
        dualExposureButton.setSelected(true);
        exposureAdjustButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        replaceImage.setOnClickListener(this);
        // Horizontal list of mode previews; the adapter starts on the shared items list and is
        // refilled when LoadBitmapTask finishes.
        modeRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        adapter = new DualExposureAdapter(getActivity(), items);
        adapter.backgroundType = themeStyle;
        adapter.tintColor = foregroundColor;
        modeRecycler.setAdapter(adapter);
        // Caches ten holders, more than the seven mode entries, so tiles scrolled off screen stay
        // bound.
        modeRecycler.setItemViewCacheSize(10);
        adapter.listener = this;
        // Shows the raw 0 to 255 value first; if setProgress below changes the bar,
        // onProgressChanged replaces this text with the percentage.
        strengthValueText.setText(strength + "");
        exposureParams.setQuality(strength);
        // 80 percent maps to strength 204 in onProgressChanged, the same value the field starts
        // with.
        strengthSeekBar.setProgress(80);
        // Brush radius from the size bar's current progress: with progress 50, integer division
        // gives 16 dp before conversion to pixels.
        sizeRadius = DensityUtils.dpToPx(getActivity(), sizeSeekBar.getProgress() / 3);
        handler = new ExposureHandler(this);
        // The panel's state depends on whether an image was already picked: with a path the
        // replace label and strength bar are active, otherwise the albums label and the cover ask
        // for a first pick.
        if (!TextUtils.isEmpty(selectedPath)) {
            replaceTitle.setText(getResources().getString(R.string.editor_operate_replace));
            coverView.setVisibility(View.GONE);
            strengthSeekBar.setEnabled(true);
        } else {
            replaceTitle.setText(getResources().getString(R.string.albums));
            coverView.setVisibility(View.VISIBLE);
            strengthSeekBar.setEnabled(false);
        }
        // For Arabic the tip animation is mirrored horizontally to follow right-to-left layout.
        if (Locale.getDefault().getLanguage() != null && "ar".equals(Locale.getDefault().getLanguage().trim())) {
            lottieView.setScaleX(-1);
        }
        // Non-default themes retint every label, icon and seek bar with foregroundColor, hide the
        // cover and turn off the adapter's titles.
        if (themeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            mainLayout.setBackgroundColor(themeBackgroundColor);
            strengthLabel.setTextColor(foregroundColor);
            strengthValueText.setTextColor(foregroundColor);
            replaceImage.setColorFilter(foregroundColor);
            replaceTitle.setTextColor(foregroundColor);
            cancelButton.setColorFilter(foregroundColor);
            okButton.setColorFilter(foregroundColor);
            titleText.setTextColor(foregroundColor);
            exposureAdjustButton.setColorFilter(foregroundColor);
            coverView.setVisibility(View.GONE);
            resetRadio.setTextColor(foregroundColor);
            tintSeekBar(strengthSeekBar);
            tintSeekBar(sizeSeekBar);
            adapter.titleEnabled = false;
            adapter.notifyDataSetChanged();
            updateRadioIconTint(drawRadio, false, false);
            updateRadioIconTint(resetRadio, false, false);
        }
        // Runs after the theme block, so the adjust button starts in the disabled color in every
        // theme; onActivityResult clears this filter once an image is picked.
        exposureAdjustButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.editor_dual_un_enable_color));
    }

    @Override
    @SuppressLint("LongLogTag")
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 88, the code used when the replace button launches
        // the picker, is handled.
        if (resultCode != Activity.RESULT_OK || data == null || requestCode != 88) {
            return;
        }
        // Only the first selected path is used.
        ArrayList<String> paths = data.getStringArrayListExtra("key-select-paths");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String path = paths.get(0);
        selectedPath = path;
        // Wraps the path as a local sticker item so the host's sticker data and drawable loaders
        // can read it.
        GroupLayout item = new GroupLayout(0L, "sticker", path);
        item.type = 2;
        item.localPath = path;
        if (editorListener != null) {
            editorListener.setBottomBarVisible(false);
            StickerData stickerData = new StickerData(item);
            PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
            // A fresh blend layer is created on every pick and replaces the activity's reference.
            activity.dualExposureLayer = new DualExposureLayer(activity, activity.cacheHelper);
            DualExposureLayer layer = activity.dualExposureLayer;
            // When an operate fragment is present the sticker is marked as being in a collage.
            boolean hasOverlay = activity.operateFragment != null;
            int editorWidth = activity.editorView.getEditorWidth();
            int editorHeight = activity.editorView.getEditorHeight();
            layer.dataList.add(stickerData);
            BlendSticker sticker = new BlendSticker(layer, stickerData);
            // The sticker gets the editor canvas size as its target size.
            sticker.targetWidth = editorWidth;
            sticker.targetHeight = editorHeight;
            sticker.visible = true;
            sticker.inCollage = hasOverlay;
            layer.addElement(sticker);
            Task doodleAction = null;
            Task addAction;
            // A load task exists only while the layer is pending. It is submitted only after the
            // layer has been added to the layer list.
            if (layer.pending) {
                addAction = new StickerDrawable(layer.context, stickerData);
                addAction.callback = sticker;
            } else {
                addAction = null;
            }
            activity.currentItem.add(activity.dualExposureLayer);
            // the listener is only wrapped per sticker, the reference itself is not kept
            for (BlendSticker added : activity.dualExposureLayer.elements) {
                new WeakReference<>(activity.activeStickerFragment);
            }
            // The blend layer reports through the activity's slider listener.
            activity.dualExposureLayer.setCallback(activity.sliderListener);
            activity.hasMultipleImages = true;
            if (addAction != null) {
                activity.applyFilter(addAction);
            }
            // The contrast button is hidden once a blend layer exists.
            activity.contrastButton.setVisibility(View.GONE);
            // A doodle layer is built only when there is an image layer. It shares the same
            // sticker data. The eraser and reset branches of onCheckedChanged do nothing without
            // it.
            if (activity.bitmapTask != null) {
                activity.dualExposureDoodleLayer = new DoodleLayer(activity, activity.cacheHelper);
                DoodleLayer doodleLayer = activity.dualExposureDoodleLayer;
                // The doodle sticker gets the image task's source bitmap as its bitmap, the editor
                // size, and no border.
                Bitmap backgroundBitmap = activity.bitmapTask.sourceBitmap;
                int doodleWidth = activity.editorView.getEditorWidth();
                int doodleHeight = activity.editorView.getEditorHeight();
                doodleLayer.dataList.add(stickerData);
                DoodleSticker doodleSticker = new DoodleSticker(doodleLayer, stickerData);
                doodleSticker.width = doodleWidth;
                doodleSticker.height = doodleHeight;
                doodleSticker.visible = true;
                doodleSticker.inCollage = false;
                doodleSticker.bitmap = backgroundBitmap;
                doodleSticker.showBorder = false;
                doodleLayer.addElement(doodleSticker);
                if (doodleLayer.pending) {
                    doodleAction = new StickerDrawable(doodleLayer.context, stickerData);
                    doodleAction.callback = doodleSticker;
                }
                activity.currentItem.add(activity.dualExposureDoodleLayer);
                if (doodleAction != null) {
                    activity.applyFilter(doodleAction);
                }
            }
            // The new blend layer stays hidden but selected; editing is then switched on through
            // the listener.
            activity.dualExposureLayer.setVisibility(View.GONE);
            activity.currentItem.select(activity.dualExposureLayer);
            editorListener.setEditing(true);
        }
        // The path is recorded for the session created on OK.
        if (exposureParams != null) {
            exposureParams.setImagePath(selectedPath);
        }
        // Unlocks the adjust button in onClick, even when the listener is absent.
        adjustReady = true;
        if (sourceBitmap != null) {
            // The task reruns so that the newly picked image is loaded and blended into every mode
            // preview. Without a source bitmap there is nothing to blend, so the previews are left
            // as they are.
            loadingBar.setVisibility(View.VISIBLE);
            new LoadBitmapTask().execute(new String[]{});
        }
        // Moves the panel to its post-pick state: replace cover shown, strength bar enabled,
        // adapter titles back on and the adjust button's disabled tint removed.
        if (selectedPath != null) {
            try {
                replaceCoverView.setVisibility(View.VISIBLE);
                strengthSeekBar.setEnabled(true);
                coverView.setVisibility(View.GONE);
                adapter.titleEnabled = true;
                adapter.notifyDataSetChanged();
                exposureAdjustButton.clearColorFilter();
                updateViewTint(exposureAdjustButton, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Marks a mode radio as selected and colors its text: the theme color when checked; otherwise
     * themeBackgroundColor in the DEFAULT theme and foregroundColor in the others.
     */
    public final void updateRadioTextColor(AppCompatRadioButton button, boolean isChecked) {
        if (button != null) {
            button.setSelected(isChecked);
            if (themeStyle == EditorView2.BackgroundStyle.DEFAULT) {
                button.setTextColor(isChecked ? ContextCompat.getColor(getActivity(), R.color.editor_theme_color) : themeBackgroundColor);
            } else {
                button.setTextColor(isChecked ? ContextCompat.getColor(getActivity(), R.color.editor_theme_color) : foregroundColor);
            }
        }
    }

    /**
     * Tints the top compound drawable, index 1, of a radio: the selected icon color when enabled,
     * foregroundColor otherwise. In the DEFAULT theme the icon is left untouched.
     */
    public final void updateRadioIconTint(AppCompatRadioButton button, boolean isEnabled, boolean isWhiteTheme) {
        if (themeStyle != EditorView2.BackgroundStyle.DEFAULT) {
            Drawable icon = button.getCompoundDrawables()[1];
            if (isEnabled) {
                icon.setColorFilter(getResources().getColor(R.color.editor_text_top_icon_select_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                icon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Stops and hides the tip animation and its text; does nothing once the animation is already
     * gone.
     */
    public final void hideLottieTip() {
        if (lottieView.getVisibility() != View.GONE) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
    }

    /**
     * Only the WHITE theme is tinted here, with the theme color when enabled and foregroundColor
     * otherwise; other themes keep the filter they have.
     */
    public final void updateViewTint(AppCompatImageView imageView, boolean isEnabled) {
        if (themeStyle == EditorView2.BackgroundStyle.WHITE) {
            if (isEnabled) {
                imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.editor_theme_color));
            } else {
                imageView.setColorFilter(foregroundColor);
            }
        }
    }

    /**
     * Tints thumb and track with the theme's seek bar colors; a null drawable is skipped.
     */
    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progress = seekBar.getProgressDrawable();
        if (progress != null) {
            progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an EditorView2 host, the callback, theme and history stay at their defaults and
        // the later null checks skip host work.
        if (activity instanceof EditorView2) {
            hostActivity = (EditorView2) activity;
        }
        if (hostActivity != null) {
            editorListener = hostActivity.getDualExposureCallback();
            themeStyle = hostActivity.getBackgroundStyle();
            EditHistory session = hostActivity.getEffectPanel();
            exposureSession = session;
            if (session != null) {
                EditSession editSession = session.getCurrent();
                // The current session's layers are kept so the session pushed on OK can carry them
                // as overlays.
                exposureTags.addAll(editSession.layers);
            }
        }
        if (themeStyle == EditorView2.BackgroundStyle.WHITE) {
            foregroundColor = getResources().getColor(R.color.editor_white_mode_color);
            themeBackgroundColor = getResources().getColor(R.color.editor_white);
            thumbColor = getResources().getColor(R.color.editor_white_mode_seekbar_thumb_color);
            progressColor = getResources().getColor(R.color.editor_white_mode_seekbar_bg_color);
        }
        // Order must match xfermodes: each index pairs a label with its blend mode.
        modeNames = new String[]{getString(R.string.editor_dual_exposure_normal),
                getString(R.string.editor_dual_exposure_screen),
                getString(R.string.editor_dual_exposure_lighten),
                getString(R.string.editor_dual_exposure_darken),
                getString(R.string.editor_dual_exposure_overlay),
                getString(R.string.editor_dual_exposure_add),
                getString(R.string.editor_dual_exposure_multiple),
        };
        dualExposureSize = getResources().getDimensionPixelSize(R.dimen.editor_dual_exposure_size);
        RequestOptions requestOptions = new RequestOptions();
        // Bitmap request reused by the background task to load picked images.
        glideRequest = Glide.with(this).asBitmap().apply(requestOptions);
        blurRadius = getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        // The picked image is center cropped and rounded, then resized to a dualExposureSize
        // square.
        RequestOptions imageRequestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(blurRadius)));
        glideOptions = imageRequestOptions.override(dualExposureSize, dualExposureSize);
        // The paint and modeNames must exist before the task starts, since doInBackground draws
        // with the one and loops over the other.
        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setAlpha(230);
        // First preview pass, started before the view exists; with selectedPath unset it loads no
        // picked image and builds only the plain previews.
        new LoadBitmapTask().execute(new String[]{});
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending close message so it cannot run after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Any teardown that was not preceded by cancel or OK still restores the host's items,
        // bottom bar and editing state.
        if (!cancelled && hostActivity != null) {
            ItemProvider history = hostActivity.getPaintState();
            if (history != null) {
                List<EditItem> base = history.getItems();
                hostActivity.showItems(base, true);
            }
            if (editorListener != null) {
                editorListener.setBottomBarVisible(true);
                editorListener.setEditing(false);
            }
        }
        // The listener is released on every teardown.
        if (editorListener != null) {
            editorListener = null;
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Eraser: editMode 1. The doodle layer is selected, kept hidden and put into editing, and
        // its sticker is locked in state 16 with brush mode 1.
        if (checkedId == R.id.rb_dual_exposure_eraser) {
            editMode = 1;
            updateRadioTextColor(eraserRadio, true);
            updateRadioTextColor(drawRadio, false);
            updateRadioIconTint(drawRadio, false, false);
            updateRadioIconTint(eraserRadio, true, false);
            if (editorListener != null) {
                int mode = editMode;
                PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
                DoodleLayer doodleLayer = activity.dualExposureDoodleLayer;
                if (doodleLayer != null) {
                    activity.currentItem.select(doodleLayer);
                    activity.dualExposureDoodleLayer.setVisibility(View.GONE);
                    activity.dualExposureDoodleLayer.setEditing(true);
                    DoodleSticker sticker = activity.dualExposureDoodleLayer.currentElement;
                    if (sticker != null) {
                        sticker.setState(16);
                        sticker.locked = true;
                        sticker.setBrushMode(mode);
                    }
                }
            }
            // The group is cleared right after checking so the same option fires again on its next
            // tap; selection is shown by setSelected and text color instead. clearCheck calls this
            // method again with -1, which matches no branch.
            eraserRadio.setChecked(true);
            modeGroup.clearCheck();
        } else if (checkedId == R.id.rb_dual_exposure_draw) {
            // Draw: editMode 2 goes through the editor listener rather than to the doodle sticker
            // directly.
            editMode = 2;
            updateRadioTextColor(eraserRadio, false);
            updateRadioTextColor(drawRadio, true);
            updateRadioIconTint(drawRadio, true, false);
            updateRadioIconTint(eraserRadio, false, false);
            if (editorListener != null) {
                editorListener.setEditMode(editMode);
            }
            drawRadio.setChecked(true);
            modeGroup.clearCheck();
        } else if (checkedId == R.id.rb_dual_exposure_reset && editorListener != null) {
            PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
            DoodleLayer doodleLayer = activity.dualExposureDoodleLayer;
            if (doodleLayer != null) {
                doodleLayer.setVisibility(View.GONE);
                activity.dualExposureDoodleLayer.setEditing(true);
                DoodleSticker sticker = activity.dualExposureDoodleLayer.currentElement;
                if (sticker != null) {
                    sticker.setState(16);
                    sticker.locked = true;
                    sticker.strokes.clear();
                    sticker.undoStrokes.clear();
                    sticker.smoothPath.reset();
                    sticker.drawPath.reset();
                    sticker.refresh();
                }
            }
            modeGroup.clearCheck();
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Cancel restores the host's earlier items and closes the panel; setting cancelled keeps
        // onDestroyView from restoring a second time.
        if (id == R.id.editor_dualExposureCancel) {
            cancelled = true;
            if (hostActivity != null) {
                ItemProvider history = hostActivity.getPaintState();
                if (history != null) {
                    List<EditItem> base = history.getItems();
                    hostActivity.showItems(base, true);
                }
                if (editorListener != null) {
                    editorListener.setBottomBarVisible(true);
                    editorListener.setEditing(false);
                }
                hostActivity.removeFragment(this);
            }
        } else if (id == R.id.editor_dualExposureOk) {
            // OK also sets cancelled, so teardown does not roll back the result being saved here.
            cancelled = true;
            loadingBar.setVisibility(View.VISIBLE);
            if (hostActivity != null) {
                if (editorListener != null) {
                    // Falls back to a fresh CropOptions if exposureParams is null.
                    CropOptions options = exposureParams != null ? exposureParams : new CropOptions();
                    PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
                    // Marks the activity as saving and asks its cache to render again while the
                    // result is prepared.
                    activity.isSaving = true;
                    if (activity.cacheHelper != null) {
                        activity.cacheHelper.needsRender = true;
                    }
                    activity.progressBar.setVisibility(View.VISIBLE);
                    DualExposureLayer layer = activity.dualExposureLayer;
                    if (layer != null) {
                        BlendSticker sticker = layer.currentElement;
                        layer.setEditing(true);
                        if (sticker != null && activity.editorView != null) {
                            Bitmap bitmap = sticker.bitmap;
                            if (bitmap != null) {
                                // Copies the blend sticker's geometry: bitmap size, editor view
                                // size as the scale pair, the sticker matrix and its frame.
                                options.setWidth(bitmap.getWidth());
                                options.setHeight(bitmap.getHeight());
                                options.setScaleX(activity.editorView.getWidth());
                                options.setScaleY(activity.editorView.getHeight());
                                options.setMatrix(sticker.matrix);
                                options.setBounds(sticker.frameRect);
                                float[] points = sticker.points;
                                // Angle of the top edge from the first two corner points; NaN
                                // becomes 0 so the stored rotation is always a number.
                                float angle = sticker.computeAngle(points[0], points[1], points[2], points[3]);
                                if (Float.isNaN(angle)) {
                                    angle = 0.0F;
                                }
                                float[] corners = sticker.points;
                                // corners run clockwise from the top left: 4 and 5 are the bottom right
                                boolean toRight = corners[4] > corners[0];
                                boolean toBottom = corners[5] > corners[1];
                                // turn by another half circle when the corner order does not fit the angle's sign
                                boolean keepAngle = angle < 0.0F
                                        ? !toRight && toBottom || (!toRight || toBottom) && (toRight || toBottom)
                                        : toRight && toBottom || (toRight || toBottom) && (toRight || !toBottom);
                                // The rotation is stored negated: for an angle of 30 it is -30
                                // when keepAngle holds and -210 otherwise.
                                options.setRotation(keepAngle ? -angle : -angle - 180.0F);
                                // The sticker's blend mode index goes into the flags.
                                options.setFlags(sticker.blendModeIndex);
                                // The sticker leaves the live layer once its state is copied into
                                // the options.
                                activity.dualExposureLayer.removeElement(sticker);
                            }
                        }
                    }
                    DoodleLayer doodleLayer = activity.dualExposureDoodleLayer;
                    if (doodleLayer != null) {
                        DoodleSticker doodleSticker = doodleLayer.currentElement;
                        if (doodleSticker != null) {
                            // Brush strokes travel with the options as its layers, then the doodle
                            // sticker is removed as well.
                            options.setLayers(doodleSticker.strokes);
                            activity.dualExposureDoodleLayer.removeElement(doodleSticker);
                        }
                    }
                }
                // The new session carries the overlays captured in onCreate and an empty layer list. It
                // is pushed to the history and also handed to mergeItems through
                // pendingOperations.
                if (exposureSession != null) {
                    EditSession editSession = new EditSession();
                    editSession.editType = EditHistory.EditType.DOUBLE_EXPOSURE;
                    editSession.effectConfig = exposureParams;
                    editSession.overlays = exposureTags;
                    editSession.layers = new ArrayList<>();
                    pendingOperations.add(editSession);
                    exposureSession.push(editSession);
                }
                ItemProvider history = hostActivity.getPaintState();
                if (history != null) {
                    // The paint state filters its items against the pending sessions and the
                    // result becomes the host's data list.
                    List ids = history.filterItems(pendingOperations, false);
                    hostActivity.setDataList(ids);
                }
                if (editorListener != null) {
                    editorListener.setBottomBarVisible(true);
                    editorListener.setEditing(false);
                }
                // The merge is handed on: the panel closes.
                handler.sendEmptyMessage(1);
            }
        } else if (id == R.id.editor_dual_exposure) {
            // Strength panel: the value is shown as a percent of 255, so 204 shows as 80.
            updateViewTint(exposureAdjustButton, false);
            updateViewTint(dualExposureButton, true);
            strengthValueText.setText((int) ((strength * 100.0f) / 255.0f) + "");
            strengthLabel.setText(getResources().getText(R.string.fenvaro_strength));
            dualExposureButton.setSelected(true);
            exposureAdjustButton.setSelected(false);
            operateLayout.setVisibility(View.VISIBLE);
            modeGroup.setVisibility(View.GONE);
            strengthSeekBar.setVisibility(View.VISIBLE);
            sizeSeekBar.setVisibility(View.GONE);
            // Tells the listener the strength panel is active, with the current edit mode.
            adjustTarget = 0;
            if (editorListener != null) {
                editorListener.setAdjustMode(0, editMode);
            }
        } else if (id == R.id.editor_exposure_adjust) {
            // The brush panel needs a picked image; before that a tip toast is shown.
            if (adjustReady) {
                hideLottieTip();
                updateViewTint(dualExposureButton, false);
                updateViewTint(exposureAdjustButton, true);
                strengthSeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.VISIBLE);
                strengthValueText.setText(sizeValue + "");
                strengthLabel.setText(getResources().getText(R.string.fenvaro_size));
                dualExposureButton.setSelected(false);
                exposureAdjustButton.setSelected(true);
                operateLayout.setVisibility(View.GONE);
                modeGroup.setVisibility(View.VISIBLE);
                // Opening the brush panel always starts in eraser mode and sends size, mode and
                // target to the listener.
                editMode = 1;
                adjustTarget = 1;
                updateRadioTextColor(eraserRadio, true);
                updateRadioTextColor(drawRadio, false);
                if (editorListener != null) {
                    editorListener.setExposureSize(sizeRadius);
                    editorListener.setEditMode(editMode);
                    editorListener.setAdjustMode(adjustTarget, editMode);
                }
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), getResources().getText(R.string.editor_dual_tip), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.editor_dual_exposure_replace) {
            hideLottieTip();
            // The picker is launched through the service handle with request 88, which
            // onActivityResult checks.
            ServiceProvider manager = ArrayUtils.getServiceProvider();
            if (manager != null) {
                ServiceHandle handle = manager.getHandle();
                if (handle != null && getActivity() != null) {
                    ((ActionLauncher) handle).launch(getActivity(), this, 88);
                }
            }
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Strength bar: progress is treated as a percent and converted to 0 to 255 with
        // truncation, so 50 gives 127; the text keeps the percent.
        if (seekBar.getId() == R.id.editor_dual_exposure_seek_bar) {
            strength = (int) ((progress * 255.0f) / 100.0f);
            strengthValueText.setText(progress + "");
            if (exposureParams != null) {
                exposureParams.setQuality(strength);
            }
            if (editorListener != null) {
                editorListener.setStrength(strength);
            }
        } else if (seekBar.getId() == R.id.editor_dual_size_seek_bar) {
            // Size bar: progress / 3 in dp with integer division, so 0 to 2 give 0 and 50 gives 16
            // dp; the text shows the raw progress.
            sizeRadius = DensityUtils.dpToPx(getActivity(), progress / 3);
            if (editorListener != null) {
                editorListener.setExposureSize(sizeRadius);
            }
            sizeValue = progress;
            strengthValueText.setText(sizeValue + "");
        }
    }

    /**
     * Changes are applied as the bar moves, in onProgressChanged, so touch start and end need no
     * work.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Main looper handler holding the fragment weakly, so a pending message does not keep a
     * destroyed fragment alive. Message 1 hides the loading bar, hands the paint state's items to
     * the host and removes the fragment; other codes are ignored.
     */
    public static final class ExposureHandler extends Handler {
        public final WeakReference<DualExposureFragment> activityRef;

        public ExposureHandler(DualExposureFragment activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            DualExposureFragment exposureFragment = activityRef.get();
            if (exposureFragment != null) {
                switch (msg.what) {
                    default:
                        break;
                    case 1:
                        if (exposureFragment.hostActivity != null) {
                            exposureFragment.loadingBar.setVisibility(View.GONE);
                            ItemProvider history = exposureFragment.hostActivity.getPaintState();
                            if (history != null) {
                                List<EditItem> baseTags = history.getItems();
                                exposureFragment.hostActivity.setList(baseTags);
                            }
                            exposureFragment.hostActivity.removeFragment(exposureFragment);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the blend previews off the main thread and publishes them on it. Each run clears
     * items, loads the picked image if a path is set, scales sourceBitmap, builds one BitmapStyle
     * per mode and, when a picked image exists, draws it onto a copy of the base with that mode's
     * xfermode.
     */
    public final class LoadBitmapTask extends AsyncTask<String, Void, List<BitmapStyle>> {

        @Override
        public final List<BitmapStyle> doInBackground(String... params) {
            items.clear();
            if (selectedPath != null) {
                // Blocks this worker thread until Glide delivers the cropped, rounded image; a
                // failure is printed and replaceBitmap keeps its earlier value.
                FutureTarget<Bitmap> target = glideRequest.load(selectedPath).apply(glideOptions).submit();
                try {
                    replaceBitmap = target.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int maxSize = 200;
            Bitmap bitmap = sourceBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix matrix = new Matrix();
                // Fits within 200 by 200 keeping the aspect ratio: 1000 by 500 gives scale 0.2 and
                // a 200 by 100 result; smaller images are scaled up the same way.
                float scale = Math.min((float) maxSize / (float) w, (float) maxSize / (float) h);
                matrix.postScale(scale, scale);
                Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                if (!bitmap.isRecycled()) {
                    bitmap.isRecycled();
                }
                bitmap = scaled;
            }
            // The scaled bitmap replaces sourceBitmap, so a later run works on the small copy: 200
            // by 100 gets scale 1.
            sourceBitmap = bitmap;
            for (int i = 0; i < modeNames.length; i++) {
                BitmapStyle item = new BitmapStyle();
                item.bitmap = sourceBitmap;
                if (replaceBitmap != null) {
                    item.maskBitmap = replaceBitmap;
                }
                item.name = modeNames[i];
                item.xfermode = xfermodes[i];
                // alpha is set to the mode's index, 0 to 6.
                item.alpha = i;
                items.add(item);
            }
            // selectedIndex must stay below the number of modes.
            selectedItem = items.get(selectedIndex);
            if (replaceBitmap != null) {
                for (int i = 0; i < items.size(); i++) {
                    BitmapStyle item = items.get(i);
                    Bitmap itemBitmap = item.bitmap;
                    if (itemBitmap != null && !itemBitmap.isRecycled()) {
                        RectF bitmapRect = new RectF(0.0F, 0.0F, itemBitmap.getWidth(), itemBitmap.getHeight());
                        try {
                            // Each mode draws on its own mutable copy, so the shared base in
                            // item.bitmap stays unchanged.
                            itemBitmap = itemBitmap.copy(itemBitmap.getConfig(), true);
                        } catch (OutOfMemoryError e) {
                        }
                        if (item.maskBitmap != null) {
                            Canvas canvas = new Canvas(itemBitmap);
                            paint.setXfermode(item.xfermode);
                            // The picked image is stretched over the whole preview rect with this
                            // mode's xfermode and the shared paint's alpha.
                            canvas.drawBitmap(item.maskBitmap, null, bitmapRect, paint);
                        }
                        // The blended copy is kept apart from the plain base in item.bitmap.
                        item.overlayBitmap = itemBitmap;
                    }
                }
            }
            return items;
        }

        @Override
        public final void onPostExecute(List<BitmapStyle> bitmapStyles) {
            super.onPostExecute(bitmapStyles);
            if (adapter != null) {
                if (items != null) {
                    // The adapter's list is refilled from items and scrolled to the first mode,
                    // which becomes the selection again.
                    adapter.items.clear();
                    adapter.items.addAll(items);
                }
                adapter.notifyDataSetChanged();
                selectedIndex = 0;
                modeRecycler.smoothScrollToPosition(0);
            }
            loadingBar.setVisibility(View.GONE);
            // Shows the picked image on the replace button.
            if (replaceBitmap != null && getActivity() != null) {
                Drawable drawable = new BitmapDrawable(getActivity().getResources(), replaceBitmap);
                replaceImage.setBackgroundDrawable(drawable);
            }
            // Sends the current strength and selected mode to the editor after each load.
            if (editorListener != null) {
                editorListener.setStrength(strength);
                editorListener.setSelectedItem(selectedItem);
            }
        }
    }
}
