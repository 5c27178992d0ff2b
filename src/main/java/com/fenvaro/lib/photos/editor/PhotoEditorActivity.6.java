/*
 * Hosts a photo editor: it opens tool panels as fragments in a bottom container, keeps a stack of
 * editor layers (photo, sticker, text, brush) and sends image work to a processing service. Each
 * panel opener builds a fragment, often passing the source bitmap's size in a Bundle, records it
 * in currentFragment2 and hands it to showCategoryFragment. showFragment slides the bottom
 * containers out and back in, and fragmentReady stays false until the slide-in ends. Several flags
 * are shared between methods: collageMode links hiding the contrast button with restoring it, and
 * cacheHelper.suppressed is set when the exposure panel closes and cleared when it opens. Load
 * tasks for images and stickers all go through runTask, which sets the service's maximum image
 * size before submitting.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import action.ActionLauncher;
import brush.BrushController;
import app.fragment.callback.ProgressCallback;
import app.edit.Layer;
import canvas.LayerContext;
import app.edit.LayerList;
import app.editor.item.BaseElement;
import element.ImageElement;
import app.editor.item.StickerElement;
import app.editor.item.TextElement;
import app.database.entity.GroupLayout;
import editor.ui.BorderFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.CropFragment;
import editor.ui.DualExposureFragment;
import editor.ui.EditorMainFragment;
import editor.ui.EditorPanel;
import editor.ui.FocusEditorFragment;
import editor.ui.FxFragment;
import editor.ui.LayoutFragment;
import fragment.MenuFragment;
import editor.ui.MosaicFragment;
import editor.ui.OperateFragment;
import editor.ui.RatioFragment;
import editor.ui.SkinSmoothFragment;
import editor.ui.TextEditorFragment;
import editor.ui.TuneFragment;
import app.editor.EditHistory;
import app.editor.EditItem;
import launcher.AppActionLauncher;
import layer.BrushLayer;
import app.editor.layer.CollageLayer;
import layer.PhotoLayer;
import layer.SingleImageLayer;
import layer.SplicingLayer;
import layer.StickerLayer;
import app.editor.layer.TextLayer;
import util.shape.EditorHost;
import listener.EditorListener;
import app.editor.contract.EditorUtils;
import listener.FragmentListener;
import listener.HistoryListener;
import app.editor.contract.Refreshable;
import listener.StickerListener;
import listener.TextPanel;
import listener.ToolbarCallback;
import loader.ImageLoadTask;
import loader.ImageLoader;
import loader.LoadCallback;
import panel.BlendPanel;
import poster.PosterHelper;
import session.EditorCallback;
import sticker.StickerData;
import sticker.StickerLoadTask;
import app.sticker.StickerFragment;
import task.Task;
import toolbar.ToolbarListener;
import toolbar.ToolbarProgress;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

/**
 * Serves as its own listener for image loading, stickers, history, toolbar progress and fragments,
 * so those callbacks change the fields below directly.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, ImageLoader.Listener, LoadCallback,
        View.OnClickListener, View.OnLayoutChangeListener, StickerListener, FragmentListener, HistoryListener,
        ToolbarListener, Toolbar.OnMenuItemClickListener {
    public MenuFragment mainFragment;
    public TextElement pendingEditor;
    /**
     * Set to the slider or tune panel only in Poster mode, and cleared by showFragment when a
     * panel starts closing.
     */
    public Fragment currentFragment;
    public ArrayList<Uri> imageUris;
    public PhotoLayer imageLayer;
    public androidx.fragment.app.d0_2 fragmentManager;
    public EditorView editorView;
    public ImageElement imageElement;
    public EditorGestureFrameLayout gestureLayout;
    public ShapeView shapeView;
    public EditorCallback cacheHelper;
    public LayerList currentItem;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public AppCompatImageView contrastButton;
    public ProgressCallback activeStickerFragment;
    public EditorCurvesView curvesView;
    public SplicingLayer splicingLayer;
    public CropControllerView cropController;
    public CollageLayer adjustController;
    public BlendPanel blendController;
    public int computedSize;
    public SingleImageLayer bitmapTask;
    public Refreshable currentPanel;
    public ProcessingService processingService;
    public EditorListener editorListener;
    public AppCompatTextView titleText;
    public ToolbarCallback toolbarCallback;
    public TextPanel textPanel;
    public int pendingRequest;
    public AppCompatTextView subtitleText;
    public UiHandler uiHandler;
    public EditHistory canvasView;
    public EditorScrollView scrollView;
    public CategoryMainFragment categoryFragment;
    public RatioFragment secondaryPanel;
    public TextEditorFragment textEditorFragment;
    public BorderFragment brushFragment;
    public LayoutFragment adjustFragment2;
    public boolean containEraser;
    public BaseElement lastTextLayer;
    public CropFragment cropFragment;
    public OperateFragment collageLayer;
    public EditorPanel cutoutFragment;
    public ActionLauncher actionLauncher;
    public EditorMainFragment animatedPanel;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public FxFragment adjustFragment3;
    public PosterHelper posterHelper;
    /**
     * The secondary panel on screen now; clearCurrentFragment removes this fragment and every
     * opener overwrites it.
     */
    public Fragment currentFragment2 = null;
    /**
     * Picks the behaviour of several methods: Splicing places stickers by scroll position and
     * stops scrolling for the eraser, Single allows gestures and live filter updates.
     */
    public EditorMode editMode = EditorMode.None;
    public boolean hasChanges = false;
    public long lastInteractionTime = -1L;
    public boolean pendingTouchReset = false;
    /**
     * False while showFragment's panel animation runs; showTextEditor opens nothing until it turns
     * true again.
     */
    public boolean fragmentReady = false;
    /**
     * True only while showCropPanel or showOverlayPanel has hidden a visible contrast button, so
     * showFragment restores that button exactly once.
     */
    public boolean collageMode = false;
    public boolean isAnimating = false;
    public int saveImageSize = 1920;
    public boolean layoutChanged = false;
    public int cropRatioIndex = 0;
    public int redoCount = 0;
    public int fragmentStackCount = 0;
    public int activeTaskCount = 0;
    /**
     * Starts true, so the first runTask call never shows the contrast button; runTask clears it on
     * every call.
     */
    public boolean autoSaveEnabled = true;
    public boolean isLoading = false;
    public boolean hasMultipleImages = false;
    public boolean hasHistoryChanges = false;
    public boolean textEditing = false;
    public long lastActionTime = 0L;
    public boolean overlayPending = false;
    public boolean showComparison = true;
    /**
     * Copied into the processing service as maxImageSize before each task is submitted.
     */
    public int maxSize = 1080;
    public boolean autoScale = true;
    public boolean autoShowOverlay = true;
    public boolean canAutoHide = true;
    public boolean pendingSave = false;
    public boolean categoryShown = false;
    public boolean editorReady = false;
    public boolean pendingSwitch = false;
    public MaskListener maskListener;
    public BackStackListener backStackListener;
    public LayoutCallback layoutCallback;
    public SliderListener sliderListener;

    /**
     * Hides the current text layer and gives its selected element a preview of the cropped image;
     * nothing happens when the top layer is not a TextLayer.
     */
    public final void syncBitmapToEditor() {
        Layer current = this.currentItem.current;
        if (current instanceof TextLayer) {
            TextLayer layer = (TextLayer) current;
            layer.setShowLayer(false);
            TextElement selected = layer.getSelected();
            SingleImageLayer bitmapTask = this.bitmapTask;
            if (bitmapTask != null && selected != null) {
                Bitmap bitmap = bitmapTask.getCropBitmap();
                boolean cropping = this.bitmapTask.isCropping;
                // The element gets the crop bitmap together with the cropping flag read just
                // before, so both describe the same state of bitmapTask.
                selected.previewBitmap = bitmap;
                selected.cropping = cropping;
            }
        }
    }

    @Override
    public final void runTask(Task task) {
        // With no processing service the task is dropped, but the flags below are still updated.
        ProcessingService processingService = this.processingService;
        if (processingService != null) {
            processingService.maxImageSize = this.maxSize;
            processingService.submit(task);
        }
        // Every call leaves autoSaveEnabled and isLoading false, so after the first call only
        // overlayPending and a non-null button decide whether the contrast button appears.
        if (!autoSaveEnabled && contrastButton != null && !isLoading && overlayPending) {
            this.contrastButton.setVisibility(View.VISIBLE);
        }
        this.autoSaveEnabled = false;
        this.isLoading = false;
    }

    @Override
    public final void reloadImage(int size) {
        // Marks the photo layer for a reload at the new size and submits a load task; with no
        // photo layer it does nothing.
        PhotoLayer photoLayer = this.imageLayer;
        if (photoLayer != null) {
            String path = photoLayer.imagePath;
            photoLayer.loaded = false;
            photoLayer.imageSize = size;
            photoLayer.needReload = true;
            Task task;
            // With no stored path the image is loaded again from the first Uri, so imageUris must
            // hold at least one entry here.
            if (TextUtils.isEmpty(path)) {
                Uri uri = this.imageUris.get(0);
                task = this.imageLayer.createLoadTask(uri);
            } else {
                // Resets the layer's cache, source and edit flags so the task rebuilds it as a
                // plain "photo" from its path, using the imageSize set just above.
                PhotoLayer current = this.imageLayer;
                current.cached = false;
                current.imagePath = path;
                current.resourceIndex = -1;
                current.sourcePath = path;
                current.needReload = true;
                current.edited = false;
                current.imageType = "photo";
                task = new ImageLoadTask(current.context, "photo", path, current.imageSize, true);
                // The task writes its result back into this layer through target.
                task.target = current;
            }
            runTask(task);
        }
    }

    public final void matchParentSize(View view) {
        // The view's layout params must be FrameLayout.LayoutParams or the cast fails; -1 for
        // width and height is MATCH_PARENT.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Puts a new interactive brush layer on top of the layer stack and opens the eraser panel for
     * it.
     */
    public final void showEraserPanel() {
        try {
            if (editMode == EditorMode.Splicing) {
                // In Splicing mode scrolling is stopped so that brush strokes do not scroll the
                // long image.
                scrollView.setCanScroll(false);
            }
            BrushLayer brushLayer = new BrushLayer(this, this.cacheHelper);
            brushLayer.setInteractive(true);
            brushLayer.setCallback(this.backStackListener);
            brushLayer.inCollage = this.adjustController != null;
            // The current fragmentStackCount is given to the controller before the count is raised
            // below, so each new eraser gets the next value: 0, then 1, and so on.
            BrushController bgLayer = new BrushController(brushLayer, this.fragmentStackCount);
            bgLayer.eraserEnabled = true;
            bgLayer.maskTouchListener = this.maskListener;
            SingleImageLayer bitmapTask = this.bitmapTask;
            if (bitmapTask != null) {
                Bitmap bitmap = bitmapTask.getCropBitmap();
                boolean cropping = this.bitmapTask.isCropping;
                // The brush takes the cropped bitmap as its colour source, when a bitmap task
                // exists.
                bgLayer.colorSource = bitmap;
                bgLayer.hasPendingSave = cropping;
            }
            brushLayer.bindEditor(bgLayer);
            brushLayer.setVisibility(View.VISIBLE);
            this.currentItem.add(brushLayer);
            // The new layer sits at index size - 1, e.g. index 3 in a list of four, and
            // updateVisibility is called with that top index.
            int top = this.currentItem.size();
            this.currentItem.updateVisibility(top - 1);
            this.fragmentStackCount++;
            boolean contain = this.containEraser;
            EditorPanel cutoutFragment = new EditorPanel();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isContainEraser", contain);
            cutoutFragment.setArguments(bundle);
            this.cutoutFragment = cutoutFragment;
            // One panel instance is kept in three fields, so later calls reach it as the cutout,
            // the blend controller or the current panel.
            this.blendController = cutoutFragment;
            this.currentFragment2 = cutoutFragment;
            showCategoryFragment(cutoutFragment);
            if (this.contrastButton.getVisibility() == View.VISIBLE) {
                this.contrastButton.setVisibility(View.GONE);
            }
        } catch (ConcurrentModificationException ignored) {
            // the layer list changed while the eraser was being added
        }
    }

    @Override
    public final void showFragment(final Fragment fragment) {
        this.editorView.setCanScale(true);
        // Gestures on the canvas stay enabled only in Single mode with no sticker layers; in all
        // other modes they are turned off and any gesture in progress is reset.
        if (editMode == EditorMode.Single) {
            if (hasStickerLayers())
                gestureLayout.setCanOperate(false);
            else
                gestureLayout.setCanOperate(true);
        } else {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        boolean isCropPanel = fragment instanceof CropFragment;
        // collageMode is set when showCropPanel or showOverlayPanel hid the contrast button.
        // Leaving either panel gives the button back and clears the flag, so it is restored only
        // once.
        if ((isCropPanel || fragment instanceof TuneFragment) && collageMode) {
            collageMode = false;
            contrastButton.setVisibility(View.VISIBLE);
        }
        boolean isExposure = fragment instanceof DualExposureFragment;
        // No panel counts as ready or current until the slide-in below sets fragmentReady.
        fragmentReady = false;
        currentFragment = null;
        animateToolbar2(true);
        // slide the panel out, drop the fragment, then slide the menu back in
        ValueAnimator offsetAnimation = ValueAnimator.ofFloat(0, bottomContainer3.getHeight() * 1f);
        // The duration is the container height taken as milliseconds, e.g. a 300 px container
        // slides for 300 ms.
        offsetAnimation.setDuration(bottomContainer2.getHeight());
        offsetAnimation.addUpdateListener(valueAnimator -> {
            float offset = (float) valueAnimator.getAnimatedValue();
            bottomContainer3.setTranslationY(offset);
            // The value equals the full height only at the end of the slide-out, so the fragment
            // is removed and the slide-in started only once the panel is off screen.
            if (offset == bottomContainer3.getHeight() * 1f) {
                // Builds an a_2 from fragmentManager and calls j with the fragment and then f.
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                transaction.j(fragment);
                transaction.f();
                ValueAnimator animator2 = ValueAnimator.ofFloat(bottomContainer2.getHeight() * 1f, 0);
                animator2.setDuration((long) bottomContainer2.getHeight());
                animator2.addUpdateListener(valueAnimator2 -> {
                    float value = (float) valueAnimator2.getAnimatedValue();
                    bottomContainer2.setTranslationY(value);
                    if (value == 0) {
                        fragmentReady = true;
                    }
                });
                animator2.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        EditorMainFragment panel = animatedPanel;
                        // A panel switch requested while the animation ran is carried out here,
                        // once, by clearing pendingSwitch before animating the panel.
                        if (panel != null && categoryShown && pendingSwitch) {
                            pendingSwitch = false;
                            panel.animatePanel(200, true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
                animator2.start();
            }
        });
        offsetAnimation.start();
        // Runs at once, while the animations are still going.
        updateNavigationVisibility();
        // Closing the crop or exposure panel shows the sticker, text and brush layers again;
        // showCropPanel hid them.
        if (isCropPanel || isExposure) {
            setOperationsHidden(false);
            if (isExposure) {
                LayerContext context = cacheHelper;
                if (context != null) {
                    // Leaving the exposure panel sets suppressed on the layer context;
                    // showPreviewPanel clears it on entry.
                    context.suppressed = true;
                }
            }
        }
    }

    public final void showCropPanel() {
        // One crop panel is reused until clearCurrentFragment clears the reference, and then a new
        // one is made.
        if (this.cropFragment == null) {
            this.cropFragment = new CropFragment();
        }
        CropControllerView cropController = this.cropController;
        if (cropController != null) {
            // A last crop rect at most 1 wide, e.g. an empty rect, counts as no earlier crop, so
            // the panel starts from the controller's current crop rect; otherwise it starts from
            // the last crop.
            if (cropController.getLastCropRect().width() <= 1.0f) {
                CropFragment cropFragment = this.cropFragment;
                RectF cropRectF = this.cropController.getCropRectF();
                if (cropRectF != null) {
                    RectF currentRect = cropFragment.currentRect;
                    if (currentRect != null) {
                        currentRect.set(cropRectF);
                        // Both rects get the same start value, so the panel begins with its
                        // current rect equal to its initial one.
                        cropFragment.initialRect.set(cropRectF);
                    }
                }
            } else {
                CropFragment cropFragment2 = this.cropFragment;
                RectF lastCropRect = this.cropController.getLastCropRect();
                if (lastCropRect != null) {
                    RectF currentRect = cropFragment2.currentRect;
                    if (currentRect != null) {
                        currentRect.set(lastCropRect);
                        cropFragment2.initialRect.set(lastCropRect);
                    }
                }
            }
            // The crop controller gets computedSize as its save image size.
            this.cropController.setSaveImageSize(this.computedSize);
        }
        CropFragment cropFragment3 = this.cropFragment;
        if (this.cropController != null) {
            // The saved ratio and the current ratio start out the same.
            cropFragment3.currentRatio = cropFragment3.savedRatio = this.cropController.getCropRatio();
        }
        if (this.bitmapTask != null) {
            Bundle bundle2 = new Bundle();
            Bitmap bitmap2 = this.bitmapTask.sourceBitmap;
            boolean hasCrop = false;
            // With no source bitmap the panel gets 0 for width and height.
            bundle2.putInt("key_image_width", bitmap2 != null ? bitmap2.getWidth() : 0);
            Bitmap bitmap3 = this.bitmapTask.sourceBitmap;
            bundle2.putInt("key_image_height", bitmap3 != null ? bitmap3.getHeight() : 0);
            EditHistory editHistory = this.canvasView;
            EditHistory.EditType cropType = EditHistory.EditType.CROP;
            int size = editHistory.historyList.size();
            // look for a crop step, newest first
            while (size > 0) {
                size--;
                if (cropType == editHistory.historyList.get(size).editType) {
                    hasCrop = true;
                    break;
                }
            }
            bundle2.putBoolean("key_has_crop", hasCrop);
            this.cropFragment.setArguments(bundle2);
        }
        showCategoryFragment(currentFragment2 = this.cropFragment);
        if (this.contrastButton.getVisibility() == View.VISIBLE) {
            // The button is hidden only when it was visible, and collageMode records that, so
            // showFragment knows to show it again.
            collageMode = true;
            contrastButton.setVisibility(View.GONE);
        }
        // Hides the sticker, text and brush layers while cropping.
        setOperationsHidden(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // With autoScale off every touch is consumed here and reaches no view.
        if (!autoScale) {
            return true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            this.lastInteractionTime = System.currentTimeMillis();
            // After a touch ends, a pending reset turns on keep-screen-on and schedules message 3
            // for 1000 ms later; the old message 3 is removed first, so only one stays queued.
            if (this.pendingTouchReset && uiHandler != null) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
                pendingTouchReset = false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Opens the dual exposure panel only when a source bitmap exists, and clears the suppressed
     * flag first so the layer context is active while the panel is open.
     */
    public final void showPreviewPanel() {
        LayerContext context = cacheHelper;
        if (context != null) {
            context.suppressed = false;
        }
        SingleImageLayer bitmapTask = this.bitmapTask;
        if (bitmapTask != null) {
            Bitmap bitmap2 = bitmapTask.sourceBitmap;
            if (bitmap2 != null) {
                DualExposureFragment exposureFragment = new DualExposureFragment();
                if (this.bitmapTask != null) {
                    exposureFragment.sourceBitmap = bitmap2;
                }
                currentFragment2 = exposureFragment;
                showCategoryFragment(exposureFragment);
            }
        }
    }

    @Override
    public final void launchAction() {
        ActionLauncher launcher = this.actionLauncher;
        // Assumes the launcher is an AppActionLauncher; any other type makes the cast fail.
        if (launcher != null) {
            ((AppActionLauncher) launcher).launch(this, null, 5);
        }
    }

    /**
     * Opens the focus panel with the stored focus progress and, when a bitmap exists, its size.
     */
    public final void showFocusPanel() {
        this.showComparison = false;
        this.hasMultipleImages = true;
        FocusEditorFragment focusEditorFragment = new FocusEditorFragment();
        currentFragment2 = focusEditorFragment;
        currentPanel = focusEditorFragment;
        if (this.bitmapTask != null) {
            Bundle bundle2 = new Bundle();
            bundle2.putInt("focusProgress", this.bitmapTask.focusProgress);
            Bitmap bitmap2 = this.bitmapTask.sourceBitmap;
            if (bitmap2 != null) {
                bundle2.putInt("key_image_width", bitmap2.getWidth());
                bundle2.putInt("key_image_height", bitmap2.getHeight());
            }
            focusEditorFragment.setArguments(bundle2);
        }
        showCategoryFragment(focusEditorFragment);
    }

    /**
     * The panel is kept in adjustFragment3 so that onIntensityChanged can reach it.
     */
    public final void showSliderPanel() {
        FxFragment fxFragment = new FxFragment();
        this.adjustFragment3 = fxFragment;
        currentFragment2 = fxFragment;
        if (this.editMode == EditorMode.Poster) {
            currentFragment = fxFragment;
        }
        showCategoryFragment(fxFragment);
    }

    @Override
    public final void onStickerSelected(GroupLayout layout, int sticker) {
        StickerData stickerData = new StickerData(layout);
        StickerLayer stickerLayer = new StickerLayer(this, this.cacheHelper);
        if (editMode == EditorMode.Splicing) {
            // In Splicing mode the sticker is placed one third of the editor width from the left
            // and the same distance below the current scroll position, e.g. width 900 and scrollY
            // 1200 give (300, 1500).
            float offset = editorView.getEditorWidth() / 3;
            float lastY = this.scrollView.getScrollY() + offset;
            stickerLayer.autoCenter = false;
            stickerLayer.lastX = offset;
            stickerLayer.lastY = lastY;
        }
        boolean inCollage = this.adjustController != null;
        stickerLayer.elements.add(stickerData);
        StickerElement stickerElement = new StickerElement(stickerLayer, stickerData);
        stickerElement.layer = stickerLayer;
        stickerElement.stickerIndex = sticker;
        boolean autoCenter = stickerLayer.autoCenter;
        // Only a layer that is not auto-centred passes its stored position on to the element.
        if (!autoCenter) {
            stickerElement.hasPosition = true;
            float x = stickerLayer.lastX;
            float y = stickerLayer.lastY;
            stickerElement.positionX = x;
            stickerElement.positionY = y;
        }
        stickerElement.autoCenter = autoCenter;
        stickerElement.inCollage = inCollage;
        stickerLayer.addElement(stickerElement);
        Task task;
        // A load task is made only when the layer needs loading, and it writes its result into the
        // new element.
        if (stickerLayer.needsLoading) {
            task = new StickerLoadTask(this, stickerData);
            task.target = stickerElement;
        } else {
            task = null;
        }
        currentItem.add(stickerLayer);
        stickerLayer.bindEditor(this.activeStickerFragment);
        stickerLayer.listener = this.sliderListener;
        stickerLayer.setCallback(this.backStackListener);
        this.hasMultipleImages = true;
        // The task starts after the layer is added to the list and bound, so the layer is already
        // in place when loading begins.
        if (task != null) {
            runTask(task);
        }
        this.contrastButton.setVisibility(View.GONE);
        EditorGestureFrameLayout gestureLayout = this.gestureLayout;
        // A gesture in progress on the canvas is reset and further gestures are blocked once a
        // sticker is added.
        if (gestureLayout.active) {
            gestureLayout.resetGesture();
            this.gestureLayout.setCanOperate(false);
        }
    }

    public final void setToolsHidden(boolean z) {
        // Hiding removes undo, redo and the contrast button outright; showing again is left to
        // updateNavigationVisibility, which picks which buttons return.
        if (z) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            contrastButton.setVisibility(View.GONE);
            return;
        }
        updateNavigationVisibility();
    }

    public final void showTransformPanel() {
        MosaicFragment mosaicFragment = new MosaicFragment();
        currentFragment2 = mosaicFragment;
        // The overlay layers are hidden before the mosaic panel opens.
        setOperationsHidden(true);
        if (bitmapTask != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = bitmapTask.sourceBitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            // The crop bounds are passed as the view size, next to the bitmap's pixel size.
            bundle.putFloat("key_view_width", bitmapTask.cropBounds.width());
            bundle.putFloat("key_view_height", bitmapTask.cropBounds.height());
            mosaicFragment.setArguments(bundle);
            RectF rectF = bitmapTask.cropRect;
            // The panel gets the same RectF object as the bitmap task, not a copy, so changes to
            // it show on both sides.
            mosaicFragment.mosaicRect = rectF;
        }
        showCategoryFragment(mosaicFragment);
        currentPanel = mosaicFragment;
    }

    public final void animateToolbar(boolean show) {
        EditorMainFragment panel = this.animatedPanel;
        // Does nothing when there is no main panel or auto-hide is off; showing passes 500 to
        // animatePanel and hiding passes 200.
        if (panel == null || !canAutoHide) {
            return;
        }

        if (show) {
            panel.animatePanel(500, true);
            return;
        }

        panel.animatePanel(200, false);
    }

    public final void showFilterPanel() {
        // Opening the skin smoothing panel always shows the contrast button.
        hasMultipleImages = true;
        contrastButton.setVisibility(View.VISIBLE);
        SkinSmoothFragment skinSmoothFragment = new SkinSmoothFragment();
        currentFragment2 = skinSmoothFragment;
        if (bitmapTask != null) {
            Bundle args = new Bundle();
            Bitmap bitmap = bitmapTask.sourceBitmap;
            if (bitmap != null) {
                args.putInt("key_image_width", bitmap.getWidth());
                args.putInt("key_image_height", bitmap.getHeight());
            }
            skinSmoothFragment.setArguments(args);
        }
        currentPanel = skinSmoothFragment;
        showCategoryFragment(skinSmoothFragment);
    }

    @Override
    public final void setList(List<EditItem> list) {
        // A null or empty history list leaves every control as it is.
        if (list == null || list.size() <= 0) {
            return;
        }
        View curves = this.curvesView;
        if (curves != null && curves.getVisibility() == View.VISIBLE) {
            this.curvesView.setVisibility(View.GONE);
        }
        this.undoButton.setEnabled(true);
        // Redo is disabled only when a crop ratio other than index 0 is selected.
        if (this.cropRatioIndex != 0) {
            this.redoButton.setEnabled(false);
        }
        if (this.autoShowOverlay) {
            this.hasMultipleImages = true;
            this.contrastButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the text editor for one element, hiding the toolbar and main menu first.
     */
    public final void showTextEditor(TextElement textElement) {
        if (categoryShown) {
            animateToolbar(false);
        }
        MenuFragment menuFragment = this.mainFragment;
        if (menuFragment != null) {
            menuFragment.animatePanel(200, true);
        }
        // Opens nothing while an editor is already open or while a panel animation runs;
        // textEditing set below blocks a second opening.
        if (!textEditing && fragmentReady) {
            pendingEditor = textElement;
            // Any open panel is removed before the editor is shown.
            clearCurrentFragment(true);
            TextEditorFragment editorFragment = new TextEditorFragment();
            textEditorFragment = editorFragment;
            textPanel = editorFragment;
            textEditing = true;
            currentFragment2 = editorFragment;
            showCategoryFragment(editorFragment);
            // The element's text state is bound only after the fragment has been handed to
            // showCategoryFragment.
            textEditorFragment.bindTextState(textElement.getTextState());
            syncBitmapToEditor();
        }
    }

    public final void showOverlayPanel() {
        TuneFragment tuneFragment = new TuneFragment();
        currentFragment2 = tuneFragment;
        if (editMode == EditorMode.Poster) {
            currentFragment = tuneFragment;
        }
        showCategoryFragment(tuneFragment);
        // The contrast button is hidden only in collage mode, when adjustController is set, and
        // collageMode records that so showFragment can restore it.
        if (adjustController != null && contrastButton != null && contrastButton.getVisibility() == View.VISIBLE) {
            collageMode = true;
            contrastButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onIntensityChanged(ToolbarProgress r) {
        FxFragment fxFragment = this.adjustFragment3;
        if (fxFragment != null) {
            // Progress is scaled to 0..1, e.g. 75 becomes 0.75.
            fxFragment.intensity = r.progress / 100.0f;
            // The filter is applied at once only in Single mode and only when the original filter
            // is not the one selected.
            if (!fxFragment.originFilter && fxFragment.editorHost.getCurrentMode() == EditorMode.Single) {
                fxFragment.applyFilter();
            }
            EditorUtils editorUtils = fxFragment.editorCallback;
            // A preview flag that is set suppresses one change notice and is cleared right after,
            // so the next change notifies again.
            if (editorUtils != null && !fxFragment.previewEnabled) {
                boolean hasSelection = fxFragment.selectedIndex != -1;
                boolean artFilter = fxFragment.artFilterActive;
                ((EditorCallbacks) editorUtils).notifyFilterChanged(hasSelection, true, artFilter);
            }
            fxFragment.previewEnabled = false;
        }
    }

    public final void setOperationsHidden(boolean hidden) {
        ListIterator iterator = this.currentItem.layers.listIterator();
        while (iterator.hasNext()) {
            Layer layer = (Layer) iterator.next();

            // only sticker, text and brush layers are toggled
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushLayer) {
                // INVISIBLE keeps each layer's space in the layout, and every toggled layer is
                // reset as well.
                layer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                layer.reset();
            }
        }
    }

    public final void clearCurrentFragment(boolean removeAll) {
        // An open collage operate panel is closed through showFragment and its collage controller
        // is released before anything else is removed.
        OperateFragment operateFragment = collageLayer;
        if (operateFragment != null) {
            showFragment(operateFragment);
            CollageLayer collage = adjustController;
            if (collage != null) {
                collage.release();
            }
            collageLayer = null;
        }
        // With removeAll the current panel always goes; otherwise it goes only when a text layer
        // was used last and the panel is not the text editor or the sticker panel.
        if (removeAll) {
            Fragment fragment = currentFragment2;
            if (fragment != null) {
                removeFragment(fragment);
                currentFragment2 = null;
                secondaryPanel = null;
                adjustFragment2 = null;
                brushFragment = null;
                // Clearing the cached panels makes the next opener build a fresh one, e.g.
                // showCropPanel makes a new crop fragment.
                cropFragment = null;
                CategoryMainFragment category = categoryFragment;
                // Brings the category menu's selection up to date once its panel is gone.
                if (category != null) category.refreshSelection();
            }
        } else if (lastTextLayer != null) {
            Fragment fragment = currentFragment2;
            if (fragment != null && !(fragment instanceof TextEditorFragment) && !(fragment instanceof StickerFragment)) {
                removeFragment(fragment);
                currentFragment2 = null;
                secondaryPanel = null;
                adjustFragment2 = null;
                brushFragment = null;
                cropFragment = null;
                CategoryMainFragment category = categoryFragment;
                if (category != null) category.refreshSelection();
            }
        }
    }
}
