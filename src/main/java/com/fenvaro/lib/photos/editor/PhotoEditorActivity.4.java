/*
 * Hosts a photo editor activity that chooses an editing mode from the requested type and the
 * number of images, sizes the output, and turns panel callbacks (backgrounds, splicing layouts,
 * text, cutout results, border changes) into layers added to the session in currentItem. The
 * document in cacheHelper, the session in currentItem and editHistory are shared by most methods;
 * the history step count and hasUndoSteps decide which undo, redo and contrast buttons are shown.
 * configureEditorType expects imageUris and editorView to be set already, and then starts a
 * background task. ImageSizeTask reads the stored save size off the main thread and only then runs
 * mode configuration on the main thread.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import adapter.ItemAdapter;
import ads.AdsCallback;
import app.editor.contract.EditorHelper;
import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.EditorView2.EditorMode;
import contract.ExportHelper;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import app.edit.AspectRatio;
import app.editor.EditSession;
import core.ImageSizes;
import app.edit.Layer;
import core.LayerContainer;
import data.BackgroundDao;
import data.BackgroundViewModel;
import document.EditorDocument;
import effect.EffectHelper;
import element.FrameElement;
import element.ShapeElement;
import element.StickerElement;
import app.editor.item.TextElement;
import app.editor.EditHistory;
import history.HistoryEntry;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import layer.SingleImageLayer;
import layer.SplicingLayer;
import app.editor.layer.TextLayer;
import layoutpage.LayoutPageItem;
import editor.ui.MosaicFragment;
import pair.ValuePair;
import panel.BlurFragment;
import panel.BrushFragment;
import editor.ui.CutoutFragment;
import panel.DoodleFragment;
import editor.ui.EditorPanel;
import panel.EraserFragment;
import editor.ui.ExitDialog;
import panel.SplicingBorderFragment;
import params.TransformParams;
import resource.BackgroundGroup;
import resource.BackgroundLoader;
import resource.CollageBackground;
import resource.CollageBackgroundListener;
import resource.StickerPanel;
import service.ServiceHandle;
import splicing.SplicingBackground;
import splicing.SplicingLayout;
import style.TextStyle;
import toolbar.ToolbarListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Implements many listener interfaces, so panels, the toolbar and view events all call back into
 * this one instance; state lives in public fields that any code holding the activity can read or
 * set directly.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener,
        CollageBackgroundListener,
        View.OnClickListener,
        View.OnLayoutChangeListener, OnPosterListener,
        ItemSelectListener, OnFilterListener,
        ToolbarListener, Toolbar.OnMenuItemClickListener {

    public Fragment currentFragment;
    public ArrayList<Uri> imageUris;
    public SharedPreferences preferences;
    public BackgroundLayer backgroundEditor;
    public ConstraintLayout rootLayout;
    public String saveImageFormat;
    public AppCompatImageView backIcon;
    public FragmentManager fragmentManager;
    public EditorView editorView;
    public FrameElement frameElement;
    public ProgressBar progressBar;
    public StickerElement stickerElement;
    public FrameLayout editorContainer;
    public ItemAdapter<LayoutPageItem> layoutAdapter;
    public ShapeElement shapeElement;
    public float cropScale;
    public EditorGestureFrameLayout gestureLayout;
    public ShapeView shapeView;
    public EditorDocument cacheHelper;
    public SplicingLayout selectedLayout;
    public EditSession currentItem;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public AppCompatImageView contrastButton;
    public SplicingLayer splicingLayer;
    public EffectHelper effectHelper;
    /**
     * Filled from display metrics by configureEditorType, and only when useDefaultSize is false.
     */
    public int screenWidth;
    public int screenHeight;
    public CollageLayer collageLayer;
    public SingleImageLayer bitmapTask;
    public ProcessingService processingService;
    public EditorHelper editorHelper;
    public ExportHelper exportHelper;
    /**
     * autoScroll treats raw touch positions above topOffset + 300 as the zone that scrolls the
     * view up.
     */
    public int topOffset;
    public EditText editText;
    public EditHistory editHistory;
    public EditorScrollView scrollView;
    public ConstraintLayout bottomBar2;
    public CutoutFragment cutoutFragment;
    public EditorPanel editorPanel;
    /**
     * Holds the night-mode bits from the last theme update; updateThemeMode returns early while
     * they are unchanged, unless the call is forced.
     */
    public int uiMode;
    public LottieAnimationView loadingAnimation;
    public ServiceHandle serviceHandle;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public SplicingBorderFragment borderFragment;
    public Fragment currentFragment2 = null;
    /**
     * Stays None until configureEditorType picks a mode; ImageSizeTask, addTextSticker and
     * configureEditorType branch on Splicing.
     */
    public EditorMode editMode = EditorMode.None;
    /**
     * Set only for the single, free and collage modes; poster and splicing leave the previous
     * value.
     */
    public String editorType = "single";
    public BackgroundStyle editorStyle = BackgroundStyle.DEFAULT;
    public String editorName = "photoEditor";
    public boolean fragmentReady = false;
    /**
     * When true, updateThemeMode ignores the requested theme name and derives it from the system
     * night mode.
     */
    public boolean followSystem = false;
    public boolean isHardwareLevelHighTopLevel = false;
    public boolean collageMode = false;
    public boolean authorityEnable = false;
    /**
     * Starts at 1920; ImageSizeTask replaces it with the stored value, whose default is 1080 in
     * Splicing mode and 1920 otherwise.
     */
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveQuality = 100;
    /**
     * Records that setWBalanceMode hid the contrast button, so a later call can show it again.
     */
    public boolean awaitingResult = false;
    /**
     * Number of pixels autoScroll moves per call; at its initial 0 the scroll position does not
     * change.
     */
    public int scrollStep = 0;
    public int cropMode = 0;
    public int backgroundBlur = 0;
    public int redoCount = 0;
    /**
     * updateHistoryButtons shows the contrast button from this flag; refreshHistoryButtons and
     * addTextSticker set it.
     */
    public boolean hasUndoSteps = false;
    public long lastActionTime = 0L;
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    /**
     * Starts at 3; configureEditorType raises maxSize for splicing only at levels 2 (x1.5) and 1
     * (x1.2).
     */
    public int deviceLevel = 3;
    public boolean confirmOnExit = false;
    /**
     * imageWidth, imageHeight and maxSize are reset from the cutout result; maxSize can also come
     * from the screen size.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    public int maxSize = 1080;
    public boolean isTransparentBackground = true;
    public boolean useDefaultSize = true;
    public TextLayerCallback textLayerCallback;
    public SplicingCallback splicingCallback;
    public ToolCallback toolCallback;
    public PanelCallback panelCallback;

    /**
     * doInBackground runs on a worker thread and only reads a preference into saveImageSize;
     * onPostExecute then runs on the main thread, where view changes are allowed.
     */
    public final class ImageSizeTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // The preference default differs by mode, so with no stored value a splice saves at
            // 1080 and every other mode at 1920.
            if (activity.editMode == EditorMode.Splicing) {
                activity.saveImageSize = activity.preferences.getInt("save_image_size", 1080);
            } else {
                activity.saveImageSize = activity.preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            if (!activity.editorKind) {
                activity.loadingAnimation.setVisibility(View.GONE);
            }
            // Mode setup runs after doInBackground has finished, so it sees the loaded
            // saveImageSize.
            PhotoEditorActivity.configureEditorMode(PhotoEditorActivity.this);
        }
    }

    @Override
    public final void setWBalanceMode(boolean enable) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(enable);
        }
        if (enable) {
            // An active gesture is reset before operation is disabled, so no half-finished
            // transform is left applied.
            EditorGestureFrameLayout gesture = gestureLayout;
            if (gesture.isActive) {
                gesture.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }
        // The button is set visible again only in the awaitingResult branch, which records that an
        // earlier enable call hid it.
        if (enable && contrastButton.getVisibility() == View.VISIBLE) {
            contrastButton.setVisibility(View.GONE);
            awaitingResult = true;
        } else if (awaitingResult) {
            contrastButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackgroundBlurChanged(int blur, AspectRatio ratio) {
        this.backgroundBlur = blur;
        EditorView view = editorView;
        if (view != null) {
            AspectRatio current = view.getRatio();
            // With no ratio set on the view, the output size is computed for 1:1.
            AspectRatio target = current == null ? AspectRatio.OneToOne : current;
            ValuePair<Integer, Integer> size = ImageSizes.Resolution.P1920.convert(target);
            if (backgroundEditor != null) {
                // The larger of the two axis factors is used. For example, a converted size of
                // 1920x1080 on a 960x600 editor gives 2.0 and 1.8, so blurScale is 2.0.
                float max = Math.max(size.first * 1.0F / editorView.getEditorWidth(),
                        size.second * 1.0F / editorView.getEditorHeight());
                BackgroundLayer layer = backgroundEditor;
                layer.blurScale = max;
                layer.blurRadius = blur;
            }
        }
    }

    /**
     * Reuses the existing splicing layer or creates one, fits its bounds to the editor container,
     * applies the type and layout, and passes the background that the layer builds to attachTask.
     */
    public final void applySplicingLayout(String type, SplicingLayout layout) {
        SplicingLayer layer = splicingLayer;
        SplicingBackground background;
        if (layer != null) {
            View container = editorContainer;
            // Bounds are reset to the container size on each call, so a new layout is placed in
            // the current container; this is skipped when the container or the bounds are null.
            if (container != null) {
                int width = container.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = layer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            SplicingLayer current = splicingLayer;
            current.editing = false;
            current.splicingType = type;
            current.setLayout(layout);
            background = splicingLayer.createBackground(type);
        } else {
            // Only this creation path sets maxHeight, sets the callback and adds the layer to the
            // session, so repeated calls never add a second splicing layer.
            SplicingLayer created = splicingLayer = new SplicingLayer(this, cacheHelper);
            View container = editorContainer;
            if (container != null) {
                int width = container.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = created.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            SplicingLayer sized = splicingLayer;
            editorView.getMaxWidth();
            sized.maxHeight = editorView.getMaxHeight();
            SplicingLayer configured = splicingLayer;
            configured.editing = false;
            configured.splicingType = type;
            configured.setLayout(layout);
            SplicingLayer withCallback = splicingLayer;
            // The callback is attached before createBackground is called on the new layer.
            withCallback.callback = splicingCallback;
            background = withCallback.createBackground(type);
            currentItem.add(splicingLayer);
        }
        // Both paths end here, so a new background task is started on every layout change.
        attachTask(background);
    }

    /**
     * With confirmOnExit a dialog is shown; otherwise the activity finishes with a result right
     * away, or after the interstitial closes when the ad helper reports that it showed one.
     */
    public final void exitEditor() {
        if (confirmOnExit) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.listener = new ExitDialog.Listener() {};
            dialog.show();
        } else if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(this, "", new AdsCallback() {
            @Override
            public final void onClosed() {
                // The extras match the no-ad branch, so the caller gets the same result whether or
                // not an ad appeared.
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                // -1 is Activity.RESULT_OK.
                PhotoEditorActivity.this.setResult(-1, intent);
                PhotoEditorActivity.this.finish();
            }

            @Override
            public final void onShown() {}
        })) {
            // No ad was shown, so leave right away.
            Intent intent = new Intent();
            intent.putExtra("key_go_home", false);
            intent.putExtra("key_go_home_type", "onBackPressed");
            setResult(-1, intent);
            finish();
        }
    }

    @Override
    public final EditHistory getEffectPanel() {
        ProcessingService service = this.processingService;
        if (service != null) {
            return service.editHistory;
        }
        return null;
    }

    /**
     * Undo and redo are shown only when the history holds more than one step; a history with one
     * step, or none, keeps them hidden. The contrast button follows hasUndoSteps on its own.
     */
    public final void updateHistoryButtons() {
        EditHistory history = this.editHistory;
        if (history != null && history.getStepCount() > 1) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
        }
        if (hasUndoSteps) {
            contrastButton.setVisibility(View.VISIBLE);
        } else {
            contrastButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same more-than-one-step test, but also stores the result in hasUndoSteps and ties
     * the contrast button to it.
     */
    public final void refreshHistoryButtons() {
        EditHistory history = this.editHistory;
        boolean hasSteps = true;
        if (history == null || history.getStepCount() <= 1) {
            hasSteps = false;
        }
        hasUndoSteps = hasSteps;
        if (hasSteps) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.VISIBLE);
            contrastButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            contrastButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setScrollPosition(int x, int y) {
        if (cacheHelper != null) {
            BackgroundLayer layer = backgroundEditor;
            if (layer != null) {
                // The layer is locked and cropping ended before the scroll values are set.
                layer.locked = true;
                layer.cropping = false;
                layer.setScrollX(x);
                backgroundEditor.scrollY = y;
            } else {
                initCutoutView();
            }
        }
    }

    /**
     * Only the listed drawing panels change the layer type: software rendering below API 28, and
     * no layer from API 28 on. Any other fragment leaves the view as it is.
     */
    public final void updateLayerType(Fragment fragment) {
        // Drawing tools render in software below API 28.
        if (fragment instanceof BrushFragment || fragment instanceof BlurFragment || fragment instanceof DoodleFragment
                || fragment instanceof MosaicFragment || fragment instanceof EraserFragment) {
            View view = editorView;
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < 28) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } else if (sdk <= 24) {
                if (sdk <= 24) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            } else {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }

    public final void updateThemeMode(String theme, boolean force) {
        // 0x30 is Configuration.UI_MODE_NIGHT_MASK, and the 32 tested below is UI_MODE_NIGHT_YES.
        int nightMode = getResources().getConfiguration().uiMode & 0x30;
        // Returns early when an unforced call sees the same night mode, or when the theme is
        // empty, forced or not; an empty theme therefore returns before followSystem could replace
        // it.
        if (!force && nightMode == uiMode || TextUtils.isEmpty(theme)) {
            return;
        }
        if (followSystem) {
            // When following the system, night mode maps to "default" and day mode to "white".
            if (nightMode == 32) {
                theme = "default";
            } else {
                theme = "white";
            }
        }
        EditorSettings.themeName = theme;
        // Any name other than "white" gets the default colors.
        if ("white".equals(theme)) {
            editorStyle = BackgroundStyle.WHITE;
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        } else {
            editorStyle = BackgroundStyle.DEFAULT;
            primaryColor = getResources().getColor(R.color.editor_colorBackground);
            backgroundColor = getResources().getColor(R.color.editor_colorPrimary);
        }
        // A forced call updates the style and colors without calling refreshTheme.
        if (!force) {
            refreshTheme();
        }
        // The night mode is stored last, so the next unforced call with the same mode returns
        // early.
        uiMode = nightMode;
    }

    @Override
    public final void onItemSelected(CollageBackground background) {
        EditorDocument document = cacheHelper;
        if (document != null) {
            BackgroundLayer layer = backgroundEditor;
            BackgroundLoader loader;
            if (layer != null) {
                layer.locked = false;
                loader = layer.createLoader(background);
            } else {
                BackgroundLayer created = new BackgroundLayer(this, document);
                backgroundEditor = created;
                created.locked = false;
                loader = created.createLoader(background);
                currentItem.add(backgroundEditor);
                currentItem.updateVisibility(1);
            }
            // The loader that the layer builds for the chosen background is passed to attachTask.
            attachTask(loader);
        }
    }

    /**
     * Builds a text layer and element from the style. The layer is added to the session before the
     * text check, so empty text still leaves a layer that has no element.
     */
    public final void addTextSticker(Editable text, TextStyle style) {
        TextLayer textLayer = new TextLayer(this, cacheHelper);
        textLayer.setCallback(textLayerCallback);
        currentItem.add(textLayer);
        TextElement element = new TextElement(textLayer);
        CollageLayer collage = this.collageLayer;
        element.hasCollage = collage != null;
        element.listener = this;
        // Style values are converted as they are copied, and each value is set on both the field
        // and the matching paint, so drawing and stored state agree.
        if (!TextUtils.isEmpty(text)) {
            element.append(text);
            element.refreshLayout();
            element.textStyle = style;
            Typeface typeface = element.loadTypeface(element.fontName = style.fontName);
            element.textPaint.setTypeface(typeface);
            element.strokePaint.setTypeface(typeface);
            element.styleApplied = true;
            // The shadow offsets are doubled and the radius is raised by one: for example, a dx of
            // 3 and a radius of 4 become 6 and 5.
            element.shadowDx = style.shadowDx * 2.0F;
            element.shadowDy = style.shadowDy * 2.0F;
            element.shadowRadius = style.shadowRadius + 1.0F;
            int textAlpha = element.textAlpha = style.textAlpha;
            element.textPaint.setAlpha(textAlpha);
            float strokeWidth = element.strokeWidth = style.strokeWidth;
            element.strokePaint.setStrokeWidth(strokeWidth);
            element.backgroundEnabled = true;
            int bgColor = element.backgroundColor = style.backgroundColor;
            element.backgroundPaint.setColor(bgColor);
            int bgAlpha = element.backgroundAlpha = style.backgroundAlpha;
            element.backgroundPaint.setAlpha(bgAlpha);
            int textColor = element.textColor = style.textColor;
            element.textPaint.setColor(textColor);
            // Size is the element's base size plus the style offset, so base 40 with offset -5
            // gives 35; the stroke paint gets the same size so the outline lines up with the fill.
            float textSize = element.textSize = element.baseTextSize + style.textSizeOffset;
            element.textPaint.setTextSize(textSize);
            element.strokePaint.setTextSize(element.textSize);
            // Stroke drawing is turned off only when the width is exactly zero.
            if (element.strokeWidth == 0.0F) {
                element.strokeEnabled = false;
            } else {
                element.strokeEnabled = true;
            }
            int strokeColor = element.strokeColor = style.strokeColor;
            element.strokePaint.setColor(strokeColor);
            element.shadowColor = style.shadowColor;
            element.textureIndex = style.textureIndex;
            // Paint letter spacing is in ems, so a style spacing of 50 becomes 0.1 em.
            float letterSpacing = element.letterSpacing = style.letterSpacing / 500.0F;
            element.lineSpacing = style.lineSpacing;
            element.textPaint.setLetterSpacing(letterSpacing);
            element.strokePaint.setLetterSpacing(element.letterSpacing);
            // The shadow is set from the adjusted radius and offsets, not from the raw style
            // values.
            element.textPaint.setShadowLayer(element.shadowRadius, element.shadowDx, element.shadowDy, element.shadowColor);
            Layout.Alignment alignment = element.alignment = style.alignment;
            // Alignments outside the three listed cases leave alignName unchanged.
            switch (alignment) {
                case ALIGN_NORMAL:
                    element.alignName = "left";
                    break;
                case ALIGN_CENTER:
                    element.alignName = "center";
                    break;
                case ALIGN_OPPOSITE:
                    element.alignName = "right";
                    break;
                default:
                    break;
            }
            // The curve is copied into the element's style and the element before applyCurve, and
            // bounds are updated afterwards so they include the curved text.
            int curve = style.curve;
            element.textStyle.curve = curve;
            element.curve = curve;
            element.applyCurve(curve);
            element.updateBounds();
            // x is a quarter of the editor width and y is 2.5 times x plus the current scroll, so
            // a 1080-wide editor scrolled to 3000 places the text at 270, 3675.
            if (editMode == EditorMode.Splicing) {
                // In a long splice the text goes into the visible part.
                float x = editorView.getEditorWidth() / 4;
                float y = 2.5F * x + scrollView.getScrollY();
                textLayer.autoPosition = false;
                textLayer.positionX = x;
                textLayer.positionY = y;
            }
            textLayer.addElement(element);
            // New text counts as an undoable change, so the contrast button is shown.
            contrastButton.setVisibility(View.VISIBLE);
            hasUndoSteps = true;
            // Each axis moves by 0 to 99 pixels with a sign chosen by a coin flip; nextInt(100) =
            // 40 with nextInt(2) = 0 gives -40 in both expressions. No offset is applied when the
            // element has no Random.
            Random random = element.random;
            if (random != null) {
                element.offset(random.nextInt(100) * (element.random.nextInt(2) == 1 ? 1 : -1),
                        element.random.nextInt(100) * (element.random.nextInt(2) != 1 ? -1 : 1));
                element.applyTransform();
            }
        }
    }

    /**
     * Switches output to a transparent PNG sized by the cutout, records a cutout history step,
     * shows the result in the single-image layer, and resets that layer's cutout and transform
     * state.
     */
    public final void onCutoutResult(Uri uri, int width, int height) {
        // The larger side sets maxSize: an 800x1200 cutout gives 1200.
        maxSize = Math.max(width, height);
        imageWidth = width;
        imageHeight = height;
        outputFormat = "png";
        isTransparentBackground = true;
        Fragment fragment = this.cutoutFragment;
        if (fragment != null && fragment.S0()) {
            this.cutoutFragment.dismiss();
        }
        HistoryEntry entry = new HistoryEntry();
        entry.type = EditHistory.Type.CUTOUT;
        entry.layers = new ArrayList<>();
        entry.width = width;
        entry.maxSize = maxSize;
        entry.height = height;
        entry.extra = null;
        EditHistory history = this.editHistory;
        TransformParams params = new TransformParams();
        history.state.update(params.primaryValue, params.secondaryValue);
        // The list is cleared and refilled in place, so any holder of the same list sees the
        // single new URI; addHistory then stores a copy in the entry.
        imageUris.clear();
        imageUris.add(uri);
        entry.uris = imageUris;
        addHistory(entry);
        // After a new step there is nothing to redo, while undo becomes available.
        redoButton.setEnabled(false);
        undoButton.setEnabled(true);
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        contrastButton.setVisibility(View.VISIBLE);
        SingleImageLayer layer = this.bitmapTask;
        layer.imageUri = uri;
        // The layer's URI is set first, so the layer item built from it shows the cutout image.
        addLayerItems(Collections.singletonList(layer.toLayerItem()));
        progressBar.setVisibility(View.GONE);
        SingleImageLayer current = this.bitmapTask;
        if (current != null) {
            current.resetCutout();
            SingleImageLayer target = this.bitmapTask;
            target.cutoutApplied = true;
            target.applyParams(new TransformParams());
        }
        editorView.requestLayout();
    }

    /**
     * Scrolls up by scrollStep while the touch is within topOffset + 300 of the top and the view
     * is not at the top, and scrolls down once the touch passes the container bottom. With
     * topOffset 100, a rawY of 350 scrolls up.
     */
    public final void autoScroll(MotionEvent event) {
        float rawY = event.getRawY();
        int scrollY = scrollView.getScrollY();
        if (rawY < topOffset + 300 && scrollY > 0) {
            scrollView.setScrollY(scrollY - scrollStep);
        }
        if (rawY > editorContainer.getBottom()) {
            scrollView.setScrollY(scrollY + scrollStep);
        }
    }

    @Override
    public final void setClipDisabled(boolean disabled) {
        editorContainer.setClipToPadding(!disabled);
        editorContainer.setClipChildren(!disabled);
    }

    /**
     * Returns true at the first layer whose getLayerType() is 8, and false when there is no
     * document or no such layer.
     */
    public final boolean hasOverlayLayer() {
        LayerContainer container = cacheHelper;
        if (container != null) {
            for (Layer layer : container.layers) {
                if (layer.getLayerType() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The type decides first: poster and splicing win regardless of count. Otherwise one image
     * gives Single, and 2 to 9 images give Free for "free" and Collage for anything else, so four
     * images with type "grid" give Collage. More than nine images, or null imageUris, leave
     * editMode unchanged.
     */
    public final void configureEditorType(String type, boolean loadImages) {
        if (imageUris != null) {
            if ("poster".equals(type)) {
                editMode = EditorMode.Poster;
                isTransparentBackground = false;
            } else if ("splicing".equals(type)) {
                editMode = EditorMode.Splicing;
                isTransparentBackground = false;
            } else if (imageUris.size() == 1) {
                editMode = EditorMode.Single;
                editorType = "single";
            } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                isTransparentBackground = false;
                if ("free".equals(type)) {
                    editMode = EditorMode.Free;
                    editorType = "free";
                } else {
                    editMode = EditorMode.Collage;
                    editorType = "collage";
                }
            }
        }
        editorView.setTypeOfEditor(editMode);
        EditorMode mode = editMode;
        // The loading animation is hidden at once only for Single, and for Poster with exactly one
        // image; other modes keep it for the task started below.
        if (mode != EditorMode.Single) {
            if (mode == EditorMode.Poster) {
                ArrayList<Uri> uris = imageUris;
                if (uris != null && uris.size() == 1) {
                    loadingAnimation.setVisibility(View.GONE);
                }
            }
        } else {
            loadingAnimation.setVisibility(View.GONE);
        }
        if (!useDefaultSize) {
            // Base the output size on the screen.
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // maxSize becomes the shorter screen side. For a splice on a 1080x2340 screen this is
            // 1620 at level 2 and 1296 at level 1.
            int min = Math.min(screenWidth = metrics.widthPixels, screenHeight = metrics.heightPixels);
            maxSize = min;
            if (editMode == EditorMode.Splicing) {
                int level = deviceLevel;
                if (level == 2) {
                    maxSize = (int) (min * 1.5F);
                } else if (level == 1) {
                    maxSize = (int) (min * 1.2F);
                }
            }
        }
        // Only one of the two tasks is started: LoadImagesTask when images must be loaded,
        // ImageSizeTask otherwise.
        if (loadImages) {
            new LoadImagesTask().execute(new String[0]);
        } else {
            new ImageSizeTask().execute(new String[0]);
        }
    }

    @Override
    public final void onProgressStopped(IndicatorSeekBar seekBar) {
        SplicingBorderFragment fragment = this.borderFragment;
        if (fragment != null) {
            fragment.borderRatio = seekBar.getProgress() / 100.0F;
            if (fragment.hasSelection) {
                fragment.applyBorder(fragment.selectedLayout);
            } else if (fragment.editorHost.getType() != EditorMode.Single) {
                fragment.applyBorderToAll();
            }
        }
    }

    /**
     * Removes the fragment with the category exit animation when both it and the manager exist;
     * the editor panel is dismissed even when the fragment is null.
     */
    public final void hideCategoryFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null) {
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
                transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.j(fragment);
                transaction.f();
            }
        }
        EditorPanel panel = editorPanel;
        if (panel != null) {
            panel.dismiss();
        }
    }

    /**
     * The loaded flag is written before the inserts, then the groups are inserted, then each
     * group's items.
     */
    public final void saveBackgrounds(List<BackgroundGroup> list) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        // ViewModelProvider(this) scopes the view model to this activity, so repeated calls reuse
        // the same instance.
        BackgroundDao dao = new ViewModelProvider(this).get(BackgroundViewModel.class).getDao();
        dao.insertGroups(list);
        for (BackgroundGroup group : list) {
            dao.insertItems(group.items);
        }
    }

    /**
     * Turns off scaling, and also gesture operation in Single mode, then records the fragment. It
     * is added and animated only when both S0() and V0() return false; the animation lasts 0.8 ms
     * per pixel of bar height, so 500 px gives 400 ms.
     */
    public final void showCategoryFragment(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        currentFragment = fragment;
        if (!fragment.S0() && !fragment.V0()) {
            bottomContainer3.setAlpha(0.0F);
            FragmentManager manager = fragmentManager;
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
            transaction.b(R.id.editor_category_content, fragment);
            transaction.q();
            setLoading(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer2.getHeight() * 1.0F);
            animator.setDuration((int) (bottomContainer2.getHeight() * 0.8F));
            animator.addUpdateListener(new CategoryAnimatorListener(this, fragment));
            animator.start();
        }
    }

    @Override
    public final void addHistory(HistoryEntry entry) {
        if (editHistory != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.addAll(imageUris);
            entry.uris = uris;
            editHistory.add(entry);
            redoButton.setEnabled(false);
            undoButton.setEnabled(true);
        }
    }
}
