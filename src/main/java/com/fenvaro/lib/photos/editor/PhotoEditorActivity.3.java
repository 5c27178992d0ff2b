/*
 * Prepares and drives the photo editor screen through static helpers that each take the activity
 * and read or change its public fields. readImageSize fills imagePath, imageWidth and imageHeight.
 * loadImages then records an origin history session and either builds a single image layer or asks
 * LayoutViewModel for layouts that match the mode and image count. initEditorMode sets the views
 * and background layers for editMode. applyPosterLayout and applySplicingLayout put a chosen
 * layout onto its layer, and the remaining helpers show or remove fragments and start text entry.
 * All new layers go into the shared currentItem list and draw through renderer, so those fields
 * must be set before the layer-building helpers run.
 */
package com.fenvaro.lib.photos.editor;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import java.io.InputStream;
import java.util.ArrayList;

import action.ToolbarListener;
import app.edit.Layer;
import app.edit.LayerList;
import contract.EditorCallback;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemSelectListener;
import contract.LayoutCallback;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import engine.CutoutBackgroundListener;
import engine.EditorRenderer;
import app.editor.contract.EditorHelper;
import app.editor.EditHistory;
import app.editor.EditSession;
import app.editor.item.ShapeEditor;
import app.editor.item.TextElement;
import app.editor.layer.CollageLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.PosterBackgroundLayer;
import layer.SingleImageLayer;
import layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextLayer;
import media.ImageSize;
import model.SplicingLayout;
import poster.PosterItem;
import poster.PosterLayout;
import task.CollageBackgroundListener;
import task.StickerPanel;
import editor.ui.BorderFragment;
import ui.CategoryFloatFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.EditorCutoutBackgroundFragment;
import ui.FreeBackgroundFragment;
import editor.ui.LayoutFragment;
import editor.ui.LayoutPageFragment;
import ui.MainToolsFragment;
import editor.ui.RatioFragment;
import editor.ui.TextEditorFragment;
import util.ImageUtils;
import app.editor.viewmodel.LayoutViewModel;

/**
 * Editor screen that also acts as the listener for sticker, background, poster, item selection,
 * filter and toolbar callbacks. Its state lives in public fields that the static helpers below
 * read and write through the activity passed to them, and each helper expects the views and layers
 * it touches to be assigned already.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener,
        View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
    public CategoryMainFragment categoryMainFragment;
    public FrameLayout bottomContainer4;
    public FrameLayout toolContainer;
    public int panelHeight;
    public Fragment currentFragment;
    /**
     * Source images. In single and multi-image modes the list size decides how loadImages builds
     * layers, and in Free mode the first entry becomes the background image path.
     */
    public ArrayList<Uri> imageUris;
    public FrameLayout categoryFloatLayout;
    public int editType;
    public SharedPreferences preferences;
    public String intentAction;
    public String intentUri;
    public String jumpAppTipTitle;
    public Toolbar toolbar;
    public String intentFrom;
    public AppCompatImageView titleArrow;
    public String downloadTipTitle;
    public FragmentManager fragmentManager;
    public String downloadTipContent;
    public EditorView editorView;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ShapeEditor shapeEditor;
    public FrameLayout editorContainer;
    public EditorGestureFrameLayout gestureLayout;
    public EditorRenderer renderer;
    public SplicingLayout splicingLayout;
    //The image path of the background you selected
    public String selectPath;
    public EditorRenderer previewRenderer;
    /**
     * Layer list that receives every new image, text, poster and background layer; its current
     * layer is checked when text input starts.
     */
    public LayerList currentItem;
    public FreeBackgroundLayer freeBackgroundLayer;
    public ImageButton undoButton;
    public PosterBackgroundLayer posterLayer;
    /**
     * Tool name that loadImages opens right after the single image layer is added, when it is not
     * null.
     */
    public String pendingTool;
    public ImageButton redoButton;
    public AppCompatImageView textDoneButton;
    public SplicingLayer splicingLayer;
    public int screenWidth;
    public SplicingBackgroundLayer splicingBackgroundLayer;
    public int screenHeight;
    public CropControllerView cropController;
    public CollageLayer collageLayer;
    public EditorHelper editorHelper;
    public SingleImageLayer singleImageLayer;
    public String imagePath;
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public EditorCallback editorCallback;
    public LayoutCallback layoutCallback;
    public int statusBarHeight;
    public ActivityHandler uiHandler;
    public EditText editText;
    public EditHistory editHistory;
    public EditorScrollView scrollView;
    public AppCompatImageView cancelTextButton;
    public MainToolsFragment mainToolsFragment;
    public LayoutFragment layoutFragment;
    public FreeBackgroundFragment freeBackgroundFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public TextEditorFragment textEditorFragment;
    public RatioFragment ratioFragment;
    public int toolbarHeight;
    public LayoutPageFragment layoutPageFragment;
    public LottieAnimationView loadingAnimation;
    public FrameLayout fragmentLayouts;
    public CategoryFloatFragment categoryFloatFragment;
    public FrameLayout bottomContainer;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public boolean loaded = false;
    public Fragment floatFragment = null;
    /**
     * Starts as None; initEditorMode and loadImages branch on this value, and None matches none of
     * their mode branches.
     */
    public EditorView2.EditorMode editMode = EditorView2.EditorMode.None;
    public String editorName = "photoEditor";
    /**
     * Passed unchanged to ImageUtils.canEdit when text input starts.
     */
    public int pendingIndex = -1;
    public boolean textInputMode = false;
    public boolean immersiveStatusBar = false;
    public long lastInteractionTime = -1L;
    public boolean saved = false;
    public boolean modified = false;
    public boolean isBusy = false;
    /**
     * Replaced by lowercase "png", "webp" or "jpeg" when loadImages handles a single image.
     */
    public String outputFormat = "JPEG";
    public boolean touchLocked = false;
    public float rotationAngle = 0.0F;
    public int cropMode = 0;
    /**
     * Set to true on every applySplicingLayout call.
     */
    public boolean layoutChanged = false;
    /**
     * Position of the chosen splicing layout; it is also handed to the floating category fragment
     * in its arguments.
     */
    public int layoutSelectPosition = 0;
    public int selectedIndex = 0;
    /**
     * Together with isNewMultiple, this lets loadImages push an ORIGIN history session outside
     * Single mode.
     */
    public boolean recordOrigin = true;
    public boolean isCollage = false;
    //Load the image size required for editing
    public int deviceLevel = 3;
    /**
     * Set to true when entering Poster or Splicing mode.
     */
    public boolean fixedLayout = false;
    /**
     * Filled by readImageSize; zero means the size is not yet known, and loadImages copies both
     * values into the ORIGIN session.
     */
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Copied into the ORIGIN history session by loadImages.
     */
    public int maxSize = 1080;
    /**
     * loadImages leaves this true only when the single source decodes as PNG.
     */
    public boolean isTransparentBackground = true;
    /**
     * When true, initEditorMode clears the toolbar title and hides the loading animation after the
     * mode branch has run.
     */
    public boolean isNewMultiple = true;
    public boolean domestic = false;
    public boolean backgroundLoaded = false;
    /**
     * While false, initEditorMode starts a StickerPanel on a new thread.
     */
    public boolean stickerLoaded = false;
    /**
     * Set to true when the floating category fragment is shown.
     */
    public boolean categoryShown = false;
    public TextListener textListener;
    public PosterItemListener posterItemListener;

    /**
     * Sets up the editor for the current editMode. It starts sticker loading, sizes the editor
     * view, sets the toolbar title and the gesture and scroll permissions, and in Free and
     * Splicing modes adds a background layer. Modes other than the five handled here only get the
     * sticker and height steps.
     */
    public static void initEditorMode(PhotoEditorActivity activity) {
        // The panel's started flag is set before its thread starts, so the same panel never runs
        // twice.
        if (!activity.stickerLoaded) {
            StickerPanel stickerPanel = new StickerPanel(activity, activity);
            if (!stickerPanel.started) {
                stickerPanel.started = true;
                new Thread(stickerPanel).start();
            }
        }
        int actionBarHeight = activity.getResources().getDimensionPixelOffset(R.dimen.editor_heightActionBar);
        EditorView view = activity.editorView;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The editor gets the real display height minus the status bar and three action-bar
        // heights; for example, 2400 − 80 − 3 × 150 = 1870 pixels.
        view.setScreenHeight(metrics.heightPixels - activity.statusBarHeight - actionBarHeight * 3);
        EditorView2.EditorMode mode = activity.editMode;
        // Each mode branch registers the gesture layout and/or the scroll view as layout
        // listeners; Splicing registers only the scroll view.
        if (mode == EditorView2.EditorMode.Collage) {
            activity.initEditorViews();
            activity.toolbar.setTitle(R.string.editor_collage);
            activity.gestureLayout.setCanOperate(false);
            activity.scrollView.setCanScroll(false);
            activity.registerLayoutListener(activity.gestureLayout);
            activity.registerLayoutListener(activity.scrollView);
        } else if (mode == EditorView2.EditorMode.Free) {
            EditorRenderer renderer = activity.renderer;
            // The background layer is created only when renderer and currentItem exist and no Free
            // background has been made yet, so calling this again does not stack a second layer. A
            // color of -1 is the ARGB value 0xFFFFFFFF, opaque white.
            if (renderer != null && activity.currentItem != null && activity.freeBackgroundLayer == null) {
                activity.freeBackgroundLayer = new FreeBackgroundLayer(activity, renderer);
                activity.freeBackgroundLayer.setDefaultBackground(true);
                activity.freeBackgroundLayer.setColor(-1);
                ArrayList<Uri> uris = activity.imageUris;
                // The first image URI becomes the background's image path when it is present.
                if (uris != null && uris.get(0) != null) {
                    activity.freeBackgroundLayer.setImagePath(activity.imageUris.get(0).toString());
                }
                activity.currentItem.addLayer(activity.freeBackgroundLayer);
                activity.currentItem.setMode(1);
            }
            activity.toolbar.setTitle(R.string.editor_free_collage);
            activity.scrollView.setCanScroll(false);
            activity.gestureLayout.setCanOperate(false);
            activity.registerLayoutListener(activity.gestureLayout);
            activity.registerLayoutListener(activity.scrollView);
        } else if (mode == EditorView2.EditorMode.Single) {
            activity.initEditorViews();
            activity.toolbar.setTitle(R.string.fenvaro_whichEdit);
            activity.toolbar.setClickable(false);
            activity.titleArrow.setVisibility(View.GONE);
            activity.registerLayoutListener(activity.gestureLayout);
            activity.registerLayoutListener(activity.scrollView);
            activity.gestureLayout.setCanOperate(true);
            activity.scrollView.setCanScroll(false);
        } else if (mode == EditorView2.EditorMode.Poster) {
            // With a single image, Poster mode hides the title arrow and makes the toolbar
            // non-clickable, as Single mode does.
            activity.fixedLayout = true;
            activity.gestureLayout.setCanOperate(false);
            activity.toolbar.setTitle(R.string.editor_poster);
            ArrayList<Uri> uris = activity.imageUris;
            if (uris != null && uris.size() == 1) {
                activity.titleArrow.setVisibility(View.GONE);
                activity.toolbar.setClickable(false);
            }
            activity.scrollView.setCanScroll(false);
            activity.registerLayoutListener(activity.scrollView);
            activity.registerLayoutListener(activity.gestureLayout);
        } else if (mode == EditorView2.EditorMode.Splicing) {
            activity.fixedLayout = true;
            // Splicing is the only mode here that lets the scroll view scroll, since a spliced
            // image can be taller than the screen.
            activity.scrollView.setCanScroll(true);
            activity.gestureLayout.setCanOperate(false);
            EditorRenderer renderer = activity.renderer;
            // Same create-once guard as Free mode. The background starts as plain white color with
            // no image, and imageCount records how many images are spliced.
            if (renderer != null && activity.currentItem != null && activity.splicingBackgroundLayer == null) {
                SplicingBackgroundLayer backgroundLayer = new SplicingBackgroundLayer(activity, renderer);
                activity.splicingBackgroundLayer = backgroundLayer;
                backgroundLayer.useColor = true;
                backgroundLayer.useImage = false;
                backgroundLayer.color = -1;
                backgroundLayer.refresh();
                ArrayList<Uri> uris = activity.imageUris;
                if (uris != null) {
                    activity.splicingBackgroundLayer.imageCount = uris.size();
                }
                activity.currentItem.addLayer(activity.splicingBackgroundLayer);
                activity.currentItem.setMode(1);
            }
            activity.toolbar.setTitle(R.string.intl_function_name_filmstrip);
            activity.registerLayoutListener(activity.scrollView);
            // Stretch the editor to the full width and pin it to the top of the scroll view
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            activity.editorView.setLayoutParams(params);
        }
        // This runs after the mode branch, so it overrides whatever title that branch set.
        if (activity.isNewMultiple) {
            activity.toolbar.setTitle("");
            activity.loadingAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Hides undo and redo while an edit fragment is open, and shows them again through
     * showUndoRedoButtons when null is passed.
     */
    public static void onEditFragmentChanged(PhotoEditorActivity activity, Fragment fragment) {
        if (fragment != null) {
            activity.redoButton.setVisibility(View.GONE);
            activity.undoButton.setVisibility(View.GONE);
        } else {
            activity.showUndoRedoButtons();
        }
    }

    /**
     * Begins typing a new text item, but only when ImageUtils.canEdit accepts the intent and mode
     * data. It hides the category panel, switches to text input mode, opens the keyboard and adds
     * a new TextLayer whose first element holds the placeholder text.
     */
    public static void startTextInput(PhotoEditorActivity activity) {
        if (ImageUtils.canEdit(activity, activity.editorName, activity.intentAction, activity.intentUri,
                activity.intentFrom, activity.downloadTipTitle, activity.imageUris, activity.downloadTipContent,
                activity.pendingIndex, activity.editMode.toString(), activity.jumpAppTipTitle, activity.isCollage)) {
            CategoryMainFragment mainFragment = activity.categoryMainFragment;
            if (mainFragment != null) {
                mainFragment.hide(200, true);
            }
            activity.textInputMode = true;
            // A text element already being edited in the current layer is set to state 16 and
            // updated before the new layer is added.
            Layer current = activity.currentItem.current;
            if (current instanceof TextLayer) {
                TextElement element = ((TextLayer) current).getCurrentElement();
                if (element != null) {
                    element.setState(16);
                    element.update();
                }
            }
            activity.titleText.setVisibility(View.GONE);
            activity.cancelTextButton.setVisibility(View.VISIBLE);
            // Input is limited to 999 characters. The field is cleared, made focusable, focused
            // and given the soft keyboard, where flag 0 requests no special behavior.
            activity.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
            activity.editText.setText("");
            activity.editText.setFocusable(true);
            activity.editText.setFocusableInTouchMode(true);
            activity.editText.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.editText, 0);
            // The same localized placeholder is used as the hint and as the new element's starting
            // content. When that resource is empty, no text layer is added and the done button
            // keeps its previous visibility.
            SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources()
                    .getString(R.string.fenvaro_type_something));
            activity.editText.setHint(builder);
            if (!TextUtils.isEmpty(builder)) {
                TextLayer textLayer = new TextLayer(activity, activity.renderer);
                textLayer.setListener(activity.textListener);
                activity.currentItem.addLayer(textLayer);
                TextElement element = new TextElement(textLayer);
                // The element is marked as in a collage only when a collage layer exists, and the
                // activity receives its events.
                element.inCollage = activity.collageLayer != null;
                element.listener = activity;
                if (!TextUtils.isEmpty(builder)) {
                    element.append(builder);
                    textLayer.editing = true;
                    textLayer.addElement(element);
                    activity.textDoneButton.setVisibility(View.VISIBLE);
                }
            }
            // For example, an editor 3000 pixels tall in a scroll view 1200 pixels high scrolls to
            // 1500 − 600 = 900.
            if (activity.editMode == EditorView2.EditorMode.Splicing) {
                // Center the new text vertically in the visible part of the long image
                activity.scrollView.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
            }
        }
    }

    /**
     * Opens the cutout background dialog with the chosen image path and the source bitmap's size.
     * It needs singleImageLayer to be set and sends 0 for width and height while that layer has no
     * bitmap yet.
     */
    public static void showCutoutBackgroundFragment(PhotoEditorActivity activity, String path) {
        EditorCutoutBackgroundFragment fragment = new EditorCutoutBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", path);
        Bitmap widthBitmap = activity.singleImageLayer.sourceBitmap;
        bundle.putInt("key_image_width", widthBitmap != null ? widthBitmap.getWidth() : 0);
        Bitmap heightBitmap = activity.singleImageLayer.sourceBitmap;
        bundle.putInt("key_image_height", heightBitmap != null ? heightBitmap.getHeight() : 0);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "EditorCutoutBackgroundFragment");
        fragment.listener = new CutoutBackgroundListener(activity);
    }

    /**
     * Loads the source images for the current mode when imageUris is set. It may first push an
     * ORIGIN history session, and then either builds the single image layer directly or asks
     * LayoutViewModel for poster, splicing, collage or free layouts based on the image count.
     */
    public static void loadImages(PhotoEditorActivity activity) {
        if (activity.imageUris != null) {
            // Because && binds tighter than ||, the session is pushed in Single mode or whenever
            // isNewMultiple and recordOrigin are both true. The session has no layers and carries
            // the URIs, the known size and maxSize.
            if (activity.editMode == EditorView2.EditorMode.Single || activity.isNewMultiple && activity.recordOrigin) {
                EditSession session = new EditSession();
                session.editType = EditHistory.EditType.ORIGIN;
                session.layers = new ArrayList<>();
                session.imageUris = activity.imageUris;
                session.width = activity.imageWidth;
                session.height = activity.imageHeight;
                session.maxSize = activity.maxSize;
                activity.pushHistory(session);
            }
            EditorView2.EditorMode mode = activity.editMode;
            // Poster and Splicing layouts are loaded whatever the image count; the results go to
            // observers registered with the activity as lifecycle owner.
            if (mode == EditorView2.EditorMode.Poster) {
                new ViewModelProvider(activity).get(LayoutViewModel.class)
                        .loadPosterLayouts(activity.imageUris.size(), activity.domestic)
                        .observe(activity, new PosterLoadObserver(activity));
            } else if (mode == EditorView2.EditorMode.Splicing) {
                new ViewModelProvider(activity).get(LayoutViewModel.class)
                        .loadSplicingLayouts(activity.imageUris.size())
                        .observe(activity, new SplicingLoadObserver(activity));
            } else if (activity.imageUris.size() == 1) {
                Uri uri = activity.imageUris.get(0);
                // Pick the output format from the source image; only PNG keeps transparency
                if (!TextUtils.isEmpty(activity.imagePath)) {
                    // inJustDecodeBounds reads only the header, so no pixels are decoded. An
                    // unreadable file leaves outMimeType null and falls through to jpeg.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(activity.imagePath, options);
                    String outMimeType = options.outMimeType;
                    if ("image/png".equals(outMimeType)) {
                        activity.isTransparentBackground = true;
                        activity.outputFormat = "png";
                    } else if ("image/webp".equals(outMimeType)) {
                        activity.outputFormat = "webp";
                        activity.isTransparentBackground = false;
                    } else if ("image/jpeg".equals(outMimeType)) {
                        activity.outputFormat = "jpeg";
                        activity.isTransparentBackground = false;
                    } else {
                        activity.outputFormat = "jpeg";
                        activity.isTransparentBackground = false;
                    }
                } else {
                    activity.outputFormat = "jpeg";
                    activity.isTransparentBackground = false;
                }
                SingleImageLayer layer = new SingleImageLayer(activity, activity.renderer);
                activity.singleImageLayer = layer;
                // Layer bounds must be set before the layer is added to currentItem.
                if (activity.deviceLevel <= 0) {
                    layer.maxWidth = 3000;
                    layer.maxHeight = 3000;
                } else {
                    int maxWidth = activity.editorView.getMaxWidth();
                    int maxHeight = activity.editorView.getMaxHeight();
                    layer.maxWidth = maxWidth;
                    layer.maxHeight = maxHeight;
                }
                // The layer takes the URI and reports back to the activity, and the crop
                // controller, when present, sends crop parameter changes to this layer.
                SingleImageLayer imageLayer = activity.singleImageLayer;
                imageLayer.uri = uri;
                imageLayer.callback = activity;
                activity.currentItem.addLayer(imageLayer);
                CropControllerView cropController = activity.cropController;
                if (cropController != null) {
                    cropController.setOnCropParamsChangeListener(activity.singleImageLayer);
                }
                CropControllerView controller = activity.cropController;
                if (controller != null) {
                    controller.setOnCropParamsChangeListener(activity.singleImageLayer);
                }
                String tool = activity.pendingTool;
                if (tool != null) {
                    activity.openTool(tool);
                }
            } else if (activity.imageUris.size() > 1) {
                EditorView2.EditorMode multiMode = activity.editMode;
                // With several images, only Collage and Free modes load anything in this branch.
                if (multiMode == EditorView2.EditorMode.Collage) {
                    new ViewModelProvider(activity).get(LayoutViewModel.class)
                            .loadCollageLayouts(activity.imageUris.size())
                            .observe(activity, new CollageLoadObserver(activity));
                } else if (multiMode == EditorView2.EditorMode.Free) {
                    new ViewModelProvider(activity).get(LayoutViewModel.class)
                            .loadFreeLayouts(activity.imageUris.size())
                            .observe(activity, new FreeLayoutLoadObserver(activity));
                }
            }
        }
    }

    /**
     * Removes the current, border, text, layout, ratio and layout page fragments and clears their
     * fields, so later code sees them as closed. Fields that were never set are passed to
     * removeFragment as null.
     */
    public static void removeEditFragments(PhotoEditorActivity activity) {
        activity.removeFragment(activity.currentFragment);
        activity.removeFragment(activity.borderFragment);
        activity.removeFragment(activity.textEditorFragment);
        activity.removeFragment(activity.layoutFragment);
        activity.removeFragment(activity.ratioFragment);
        activity.removeFragment(activity.layoutPageFragment);
        activity.currentFragment = null;
        activity.borderFragment = null;
        activity.textEditorFragment = null;
        activity.layoutFragment = null;
        activity.ratioFragment = null;
        activity.layoutPageFragment = null;
    }

    /**
     * Applies a poster layout by reusing the existing poster layer or creating one. It resizes the
     * layer bounds to the editor container, resets the applied flag, sets the layout and passes
     * the item created for layoutName to onItemCreated. Only a newly created layer gets
     * posterItemListener and is added to currentItem, so an existing layer is never added twice.
     */
    public static void applyPosterLayout(PhotoEditorActivity activity, String layoutName, PosterLayout posterLayout) {
        PosterBackgroundLayer layer = activity.posterLayer;
        PosterItem item;
        if (layer != null) {
            View view = activity.editorContainer;
            if (view != null) {
                // Bounds cover the whole container in its pixels, for example 0, 0, 1080, 1500,
                // and stay unchanged when the container is null.
                int width = view.getWidth();
                int height = activity.editorContainer.getHeight();
                RectF bounds = layer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            PosterBackgroundLayer posterLayer = activity.posterLayer;
            posterLayer.applied = false;
            posterLayer.layoutName = layoutName;
            posterLayer.setPosterLayout(posterLayout);
            item = activity.posterLayer.createItem(layoutName);
        } else {
            PosterBackgroundLayer newLayer = activity.posterLayer = new PosterBackgroundLayer(activity, activity.renderer);
            View view = activity.editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = activity.editorContainer.getHeight();
                RectF bounds = newLayer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            PosterBackgroundLayer posterLayer = activity.posterLayer;
            posterLayer.applied = false;
            posterLayer.layoutName = layoutName;
            posterLayer.setPosterLayout(posterLayout);
            PosterBackgroundLayer listenedLayer = activity.posterLayer;
            listenedLayer.itemListener = activity.posterItemListener;
            item = listenedLayer.createItem(layoutName);
            activity.currentItem.addLayer(activity.posterLayer);
        }
        activity.onItemCreated(item);
    }

    /**
     * Switches the splicing layout. It records the layout and its position, fixes the editor's
     * aspect ratio when the layout asks for one, lays out the images and then rebuilds the
     * background from either an asset image or a color. It needs splicingLayer to be set, and it
     * notifies onSplicingLayoutChanged last.
     */
    public static void applySplicingLayout(PhotoEditorActivity activity, SplicingLayout layout, String path, int position, boolean resetScroll) {
        activity.layoutChanged = true;
        // Passing resetScroll as true scrolls back to the top, for example when a different layout
        // is picked.
        if (resetScroll) {
            activity.scrollView.setScrollY(0);
        }
        activity.layoutSelectPosition = position;
        activity.splicingLayout = layout;
        int width = layout.width;
        int height = layout.height;
        EditorView view = activity.editorView;
        // The ratio is width over height; a 1080 × 1920 layout gives 0.5625. Layouts without a
        // fixed ratio keep the view's current ratio.
        if (view != null && layout.fixedRatio) {
            view.setRadio(width * 1.0F / height);
        }
        // The layout is set before the background reads contentSize and border values from
        // splicingLayer, so the background matches the new layout.
        activity.splicingLayer.setLayout(layout, true);
        SplicingBackgroundLayer backgroundLayer = activity.splicingBackgroundLayer;
        if (backgroundLayer != null) {
            String backgroundName = layout.backgroundName;
            backgroundLayer.fixedRatio = layout.fixedRatio;
            backgroundLayer.contentSize = activity.splicingLayer.getContentSize();
            SplicingBackgroundLayer targetLayer = activity.splicingBackgroundLayer;
            SplicingLayer splicingLayer = activity.splicingLayer;
            RectF bounds = splicingLayer.bounds;
            float borderWidth;
            // Scale the border from layout units to the current view size
            if (bounds != null && splicingLayer.layout != null) {
                float scale = bounds.width() / splicingLayer.layout.width;
                borderWidth = splicingLayer.border * scale;
            } else {
                borderWidth = splicingLayer.border;
            }
            targetLayer.borderWidth = borderWidth;
            // A background name selects an image under editor_splicing/layouts2/ in the assets.
            // Otherwise backgroundColor must be a string Color.parseColor accepts, such as
            // "#FFFFFF", or it throws.
            if (!TextUtils.isEmpty(backgroundName)) {
                SplicingBackgroundLayer imageLayer = activity.splicingBackgroundLayer;
                imageLayer.useColor = false;
                String assetPath = "editor_splicing/layouts2/" + layout.backgroundName;
                imageLayer.assetPath = assetPath;
                if (!TextUtils.isEmpty(assetPath)) {
                    imageLayer.background = ImageUtils.loadAsset(imageLayer.context, assetPath);
                }
                imageLayer.refresh();
            } else {
                SplicingBackgroundLayer colorLayer = activity.splicingBackgroundLayer;
                colorLayer.useColor = true;
                String color = layout.backgroundColor;
                colorLayer.useImage = false;
                colorLayer.color = Color.parseColor(color);
                colorLayer.refresh();
            }
        }
        activity.onSplicingLayoutChanged(path, layout);
    }

    /**
     * Shows the floating category panel in place of the bottom panel and main tools. Each call
     * creates a new CategoryFloatFragment, stores it in both floatFragment and
     * categoryFloatFragment, and replaces the editor_categoryFloatFragment container with it.
     * imageUris must be set because its size goes into the arguments.
     */
    public static void showCategoryFloatFragment(PhotoEditorActivity activity) {
        activity.categoryFloatLayout.setVisibility(View.VISIBLE);
        activity.hideBottomPanel();
        activity.mainToolsFragment.hide(0, true);
        activity.categoryShown = true;
        FragmentManager manager = activity.fragmentManager;
        FragmentTransaction transaction = manager.beginTransaction();
        activity.floatFragment = activity.categoryFloatFragment = new CategoryFloatFragment();
        activity.categoryFloatLayout.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new Bundle();
        bundle.putInt("imageSize", activity.imageUris.size());
        bundle.putBoolean("isNewMultiple", activity.isNewMultiple);
        bundle.putString("key_select_path", activity.selectPath);
        bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
        bundle.putBoolean("key_is_domestic", activity.domestic);
        bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
        activity.categoryFloatFragment.setArguments(bundle);
        // Enter and exit animations are used when adding and removing; the pop animations are 0,
        // so back-stack pops are not animated.
        transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
        transaction.replace(R.id.editor_categoryFloatFragment, activity.categoryFloatFragment, null);
        transaction.commit();
    }

    /**
     * Finds the source image's pixel size, first from EXIF tags and then from the content
     * provider. As a last resort it uses a square as wide as the shorter screen side. It also
     * stores the file path it resolves in imagePath.
     */
    public static void readImageSize(PhotoEditorActivity activity, Context context, Uri uri) {
        try {
            ExifInterface exif;
            // imagePath is assigned inside the condition. EXIF is read from a stream only when no
            // file path resolves and the SDK is above 24; otherwise it is read from the path.
            if (TextUtils.isEmpty(activity.imagePath = ImageUtils.getPath(context, uri)) && Build.VERSION.SDK_INT > 24) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(in);
                }
            } else {
                exif = new ExifInterface(activity.imagePath);
            }
            // A missing tag makes Integer.valueOf fail. The catch below then skips the rest, and
            // the fields keep whatever values they held before.
            activity.imageWidth = Integer.valueOf(exif.getAttribute("ImageWidth"));
            activity.imageHeight = Integer.valueOf(exif.getAttribute("ImageLength"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the content provider when EXIF does not give a size
        if (activity.imageWidth == 0 || activity.imageHeight == 0) {
            boolean documentUri = DocumentsContract.isDocumentUri(activity, uri);
            ImageSize size = null;
            if (documentUri) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id such as "image:42" becomes "42", which is looked up by
                    // _id in the external images table.
                    String[] selectionArgs = {documentId.split(":")[1]};
                    size = ImageUtils.queryImageSize(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        // Download document ids are parsed as a long and appended to the public
                        // downloads URI. A non-numeric id throws NumberFormatException, which is
                        // caught, leaving size null.
                        size = ImageUtils.queryImageSize(activity,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                size = ImageUtils.queryImageSize(activity, uri, null, null);
            }
            if (size != null) {
                activity.imageWidth = size.width;
                activity.imageHeight = size.height;
            }
            // For example, on a 1080 × 2340 screen an unknown size becomes 1080 × 1080.
            if (activity.imageWidth == 0 || activity.imageHeight == 0) {
                activity.imageWidth = activity.imageHeight = Math.min(activity.screenWidth, activity.screenHeight);
            }
        }
    }
}
