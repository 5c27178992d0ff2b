/*
 * Runs the photo editor screen and acts as the EditorHost that the editor's panels, layers and
 * fragments reach through its getters, which hand out handler objects and layers held in public
 * fields. Image bundles become processing tasks sent to the ProcessingService: one task goes in on
 * its own, several go in together as one preview group. PhotoEditorPresenter takes save progress
 * and the saved Uri and fills in the save fragment, or, for a save that shows no result, starts a
 * double-exposure editor or notifies the global save listener. ActivityHandler runs on the main
 * looper and carries out numbered messages: loading images, adding blank collage items, polling
 * idle time, saving, and opening the panel that was asked for once loading ends. Much of the state
 * lives in public mutable fields that the handler, the presenter and the host getters all read and
 * write, so a field's meaning comes from those callers.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import actionbar.ToolbarListener;

import cache.ImageCache;

import callback.SaveListener;

import contract.AdjustPanel;
import contract.Adjustments;
import contract.AlignPanel;
import contract.BackgroundPanel;
import contract.BlurPanel;
import contract.CanvasState;
import contract.CollageHost;
import contract.CropController;
import contract.CropPanel;
import contract.DecoratePanel;
import contract.DoodlePanel;
import app.editor.contract.EditorHelper;
import contract.EditorHost;
import app.editor.contract.EditorTouchCallback;
import contract.FilterPanel;
import contract.FramePanel;
import contract.ImageSource;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.LayerStateListener;
import contract.LayoutPanel;
import contract.MosaicPanel;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import contract.RefreshCallback;
import contract.ResourceProvider;
import contract.SaveState;
import contract.SceneState;
import contract.ShapePanel;
import contract.SplicePanel;
import contract.StickerPanel;
import contract.StrokePanel;
import contract.TaskBuilder;
import contract.TextPanel;
import contract.TextureState;
import contract.TranslationPanel;

import core.EditorManager;

import entry.BaseEntry;
import entry.ElementEntry;

import fragment.AdjustFragment;
import editor.ui.CurveEditorFragment;
import fragment.CutoutFragment;
import editor.ui.EditorSaveFragment;
import fragment.FrameFragment;
import editor.ui.FxFragment;
import editor.ui.LayoutFragment;
import editor.ui.RosyWhitenFragment;
import fragment.ShapeFragment;
import fragment.SplicingFragment;
import fragment.StickerFragment;
import fragment.TextFragment;
import editor.ui.WhiteBalanceFragment;

import app.editor.item.BaseElement;
import app.editor.item.BlankItem;
import item.TextItem;

import app.editor.layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import layer.FreeLayer;
import layer.ItemContainer;
import layer.SingleImageLayer;
import layer.SplicingBackgroundLayer;
import layer.TextLayer;

import menu.MenuAdapter;

import model.TextStyle;

import poster.PosterLayout;
import poster.PosterTemplate;

import app.edit.Layer;
import app.edit.LayerList;
import app.edit.MultiTaskGroup;
import procs.Task;
import app.edit.TaskCallback;
import procs.TaskRecord;
import procs.TaskType;

import progress.ChildProgressListener;
import progress.ChildTask;

import session.ImageBundle;

import splicing.SplicingLayout;

import sticker.CollageBackgroundListener;
import sticker.StickerAdapter;

import store.Element;
import store.ElementSet;

import util.DisplayUtils;
import app.shape2.LayoutPageCollection;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Takes many listener roles at once (sticker, collage background, click, layout change, poster,
 * item select, filter, toolbar and menu), so callbacks from all of them arrive on this one object
 * and act on the same public fields.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost,
        StickerAdapter.StickerListener, CollageBackgroundListener, View.OnClickListener,
        View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener,
        OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
    public static final int DEFAULT_TYPE;
    public StickerFragment stickerFragment;
    public SplicingFragment splicingFragment;
    public ArrayList<Uri> imageUris;
    /**
     * Side length, in pixels, of the square BlankItem that message 2 adds to a splicing background
     * layer.
     */
    public int defaultFreeImageSize;
    public String intentUri;
    public TextLayer textLayer;
    public String intentFrom;
    public String savePath;
    public Toolbar toolbar;
    public String downloadTipTitle;
    public String downloadTipContent;
    public String jumpAppTipTitle;
    public EditorView editorView;
    public RecyclerView historyList;
    public ProgressBar progressBar;
    public FrameLayout editorContainer;
    public FrameLayout bottomContainer;
    public LayoutPageCollection<PosterLayout> posterPages;
    public LayoutPageCollection<SplicingLayout> splicingPages;
    public ShapeView shapeView;
    public ImageCache cacheHelper;
    public String selectPath;
    public FreeLayer freeLayer;
    public LayerList layerList;
    /**
     * Shown by submitTasks once tasks have been submitted; a null value is allowed and is simply
     * skipped.
     */
    public ImageButton undoButton;
    public String initialLayoutPath;
    public AppCompatImageView contrastButton;
    public EditorCurvesView curvesView;
    public BackgroundLayer backgroundLayer;
    public CropControllerView cropController;
    public ImageView previewImage;
    public CollageLayer collageLayer;
    public MenuAdapter menuAdapter;
    public SingleImageLayer imageLayer;
    public EditorTouchCallback touchCallback;
    public ProcessingService processingService;
    public LayerStateListener layerStateListener;
    public EditorHelper editorHelper;
    public RefreshCallback refreshCallback;
    public IndicatorSeekBar fxSeekBar;
    public EditorSaveFragment saveFragment;
    public int bottomHeight;
    public AppCompatTextView fxTextView;
    public ActivityHandler uiHandler;
    public String imageFormat;
    public LinearLayout bottomBar;
    public EditText editText;
    public EditorScrollView scrollView;
    public CutoutFragment cutoutFragment;
    public TextFragment textFragment;
    public TextItem textItem;
    public boolean showStyle;
    public FrameFragment frameFragment;
    public AdjustFragment adjustFragment;
    public FxFragment fxFragment;
    public LottieAnimationView loadingAnimation;
    public FrameLayout bannerContainer;
    public LayoutFragment layoutFragment;
    public FrameLayout shapeContainer;
    public ShapeFragment shapeFragment;
    public PosterTemplate posterTemplate;
    public boolean hasChanges = false;
    public Fragment pendingFragment = null;
    /**
     * Starts at EditMode.None; getEditMode returns this value as it stands.
     */
    public EditorHost.EditMode editMode = EditorHost.EditMode.None;
    public String editorType = "single";
    public EditorHost.BackgroundStyle backgroundStyle = EditorHost.BackgroundStyle.DEFAULT;
    public String editorStyle = "default";
    public String editorName = "photoEditor";
    public int jumpAppIcon = -1;
    public boolean isSaving = false;
    public boolean followSystem = false;
    /**
     * Time of the last user action in milliseconds; message 3 compares it with
     * System.currentTimeMillis(), and the default of -1 makes the elapsed time so large that the
     * first poll counts as idle.
     */
    public long lastOperationTime = -1L;
    /**
     * Set by message 3 once the idle limit has passed and the window flag has been cleared.
     */
    public boolean screenTimeoutReached = false;
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public float rotationAngle = 0.0F;
    public boolean isMoving = false;
    public int fragmentStackCount = 0;
    public int activeTaskCount = 0;
    /**
     * Cached toolbar height, captured when the toolbar is first hidden; 0 means no height has been
     * captured yet.
     */
    public int toolbarHeight = 0;
    public boolean canAutoHide = true;
    public boolean useAnimation = false;
    public boolean isLoading = false;
    public long lastActionTime = 0L;
    public boolean hasHistoryChanges = false;
    /**
     * Cleared by message 5; nothing else in the shown code sets it.
     */
    public boolean isKeyboardShown = false;
    /**
     * Subtracted from the 180000 ms idle limit in message 3, so a larger value makes the
     * screen-timeout poll give up sooner.
     */
    public int originalTimeout = 0;
    public boolean autoSaveEnabled = true;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Largest preview size; applyImageBundle overwrites it from the bundle and submitTasks copies
     * it into the processing service before each submission.
     */
    public int maxSize = 1080;
    /**
     * When false, the next save result skips the save fragment and goes to the merge or crop path;
     * onResult sets it back to true, so each false value covers a single save.
     */
    public boolean showSaveResult = true;
    public boolean isTransparentBackground = true;
    /**
     * Cleared by message 8 when loading ends, together with hiding the progress bar.
     */
    public boolean historyBusy = false;
    public boolean goBeauty = false;
    public boolean editable = true;
    public boolean domestic = false;
    /**
     * Set when a crop is waiting to be reported; a save that shows no result clears it and calls
     * the global SaveListener.
     */
    public boolean cropChanged = false;
    /**
     * Set by requestPendingFragment; message 8 shows pendingFragment only while this is true and
     * clears it at the same time, so the fragment is shown once.
     */
    public boolean fragmentPending = false;
    /**
     * When true, message 8 opens the panel chosen by categoryFunctionType after loading ends; -1
     * matches no case, so nothing opens.
     */
    public boolean hasPendingTab = false;
    public int categoryFunctionType = -1;
    public boolean isFrame = false;
    public boolean useCutoutLib = false;
    public boolean mergeMode = false;
    public boolean isFullScreen = false;
    /**
     * Guards message 9 so the category float is shown only once per activity instance.
     */
    public boolean categoryFloatPending = true;
    public DecorateHandler decoratePanel;
    public BackStackListener backStackListener;
    public MosaicHandler mosaicPanel;
    public LayoutHandler layoutPanel;
    public ShapeHandler shapePanel;
    public AdjustHandler adjustPanel;
    public TranslationHandler translationPanel;
    public StickerHandler stickerPanel;
    public CanvasHandler canvasState;
    public CropHandler cropPanel;
    public AdjustmentsHandler adjustments;
    public TextureHandler textureState;
    public SaveStateHandler saveState;
    public StrokeHandler strokePanel;
    public FrameHandler framePanel;
    public FilterHandler filterPanel;
    public SceneHandler sceneState;
    public BlurHandler blurPanel;
    public AlignHandler alignPanel;
    public DoodleHandler doodlePanel;
    public ResourceHandler resourceProvider;
    public BackgroundHandler backgroundPanel;
    public SpliceHandler splicePanel;
    public TextHandler textPanel;

    /** Slides the toolbar in or out while its height grows or shrinks. */
    public final void animateToolbar(boolean show) {
        // The toolbar's height is read only when hiding and only while nothing is cached, because
        // hiding animates the layout height down to 0 and a later read would give 0; if show runs
        // before any hide, both animators go from 0 to 0.
        if (!show && toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }
        // With toolbarHeight 56, hiding runs the offset from 0 to -56 and the height from 56 to 0,
        // while showing runs the offset from -56 to 0 and the height from 0 to 56.
        ValueAnimator translationAnimator = ValueAnimator.ofFloat(show ? toolbarHeight * -1.0F : 0.0F,
                !show ? toolbarHeight * -1.0F : 0.0F);
        translationAnimator.setDuration(400L);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                PhotoEditorActivity.this.toolbar.setTranslationY(floatValue);
            }
        });
        // The layout height is changed as well as the offset, so the views below the toolbar move
        // into the space it frees instead of leaving a gap.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(show ? 0 : toolbarHeight, show ? toolbarHeight : 0);
        heightAnimator.setDuration(400L);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                int intValue = (Integer) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = PhotoEditorActivity.this.toolbar.getLayoutParams();
                layoutParams.height = intValue;
                PhotoEditorActivity.this.toolbar.setLayoutParams(layoutParams);
            }
        });
        // Both animators start one after the other with the same 400 ms duration, so the offset
        // and the height move in step.
        translationAnimator.start();
        heightAnimator.start();
    }

    @Override
    public final void onTextStyleSelected(int position, TextStyle style) {
        TextLayer layer = textLayer;
        // With a text layer present, the style change is applied in place and the layer is flagged
        // for restyling and redrawing; otherwise a new layer is created, and neither position nor
        // style is passed to it.
        if (layer != null) {
            layer.styleChanged = true;
            layer.needsRedraw = true;
            layer.selectStyle(position);
            TextLayer current = textLayer;
            // Resets lastPosition to -1 after selectStyle has run, then stores the new style
            // object on the layer.
            current.lastPosition = -1;
            current.style = style;
        } else {
            createTextLayer();
        }
    }

    public final void applyImageBundle(ImageBundle bundle, TaskBuilder taskBuilder, List<ImageBundle> bundles) {
        List<Uri> uris = bundle.uris;
        // The size limits are copied before submitTasks runs, because submitTasks reads maxSize
        // into processingService.previewSize.
        maxSize = bundle.maxSize;
        imageWidth = bundle.width;
        imageHeight = bundle.height;
        // Replaces the shared Uri list in place instead of assigning a new list, so anything
        // holding imageUris sees the new contents.
        imageUris.clear();
        imageUris.addAll(uris);
        // The first Uri becomes the single-image layer's source; if the bundle has no Uris, get(0)
        // throws IndexOutOfBoundsException after imageUris has already been cleared and refilled.
        imageLayer.imageUri = uris.get(0);
        // Tasks are built from the whole bundles list, not only from this bundle, and the
        // resulting list goes through submitTasks.
        submitTasks(taskBuilder.buildTasks(bundles, true));
    }

    @Override
    public final void attachElements(List<Task> tasks, List<ElementEntry> entries) {
        ProcessingService service = this.processingService;
        // Tasks with no record in the service, or whose record has no element set, are skipped;
        // every other task's element set gets every entry id it does not already hold.
        for (Task task : tasks) {
            TaskRecord record = service.getTaskRecord(task.id);
            if (record != null && record.elements != null) {
                Iterator<ElementEntry> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    BaseEntry entry = iterator.next();
                    ElementSet elements = record.elements;
                    Element.Id id = entry.id;
                    // The contains check keeps an id from being added twice when entries repeat or
                    // the same entries are attached again.
                    if (!elements.ids.contains(id)) {
                        elements.add(id);
                    }
                }
            }
        }
    }

    @Override
    public final void submitTasks(List<Task> tasks) {
        // A null or empty list does nothing at all: the preview size is not updated and the
        // contrast button stays as it is.
        if (tasks != null && tasks.size() > 0) {
            // The preview size is set before submission so that tasks processed right away already
            // use the current maxSize.
            processingService.previewSize = maxSize;
            // For example, three tasks are wrapped in one MultiTaskGroup of type Preview reporting
            // to a PreviewGroupListener, while a single task is submitted directly with no group
            // listener.
            if (tasks.size() > 1) {
                // Several tasks run as one preview group
                MultiTaskGroup group = new MultiTaskGroup<>(TaskType.Preview);
                group.setListener(new PreviewGroupListener());
                group.setTasks(tasks);
                processingService.submit(group);
            } else {
                processingService.submit(tasks.get(0));
            }
            // The contrast button is made visible whenever at least one task was submitted,
            // whichever submission path was taken.
            View view = contrastButton;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final TextPanel getTextPanel() {
        return textPanel;
    }

    @Override
    public final StickerPanel getStickerPanel() {
        return stickerPanel;
    }

    @Override
    public final ShapePanel getShapePanel() {
        return shapePanel;
    }

    @Override
    public final TextLayer getTextLayer() {
        return textLayer;
    }

    @Override
    public final void onEditorShown() {
        // onEditorShown and onEditorHidden both reapply the same isFullScreen flag, so showing or
        // hiding the editor puts the stored full-screen state back.
        applyFullScreen(isFullScreen);
    }

    @Override
    public final AdjustPanel getAdjustPanel() {
        return adjustPanel;
    }

    @Override
    public final BlurPanel getBlurPanel() {
        return blurPanel;
    }

    @Override
    public final FramePanel getFramePanel() {
        return framePanel;
    }

    @Override
    public final EditorHost.EditMode getEditMode() {
        return editMode;
    }

    @Override
    public final CropController getCropController() {
        return cropController;
    }

    @Override
    public final SplicePanel getSplicePanel() {
        return splicePanel;
    }

    @Override
    public final EditorHost.BackgroundStyle getBackgroundStyle() {
        return backgroundStyle;
    }

    @Override
    public final AlignPanel getAlignPanel() {
        return alignPanel;
    }

    @Override
    public final DecoratePanel getDecoratePanel() {
        return decoratePanel;
    }

    @Override
    public final ItemSelectListener getItemSelectListener() {
        // Returns editorView, so item selection requests go to the editor view rather than to this
        // activity's own ItemSelectListener methods.
        return editorView;
    }

    @Override
    public final StrokePanel getStrokePanel() {
        return strokePanel;
    }

    @Override
    public final MosaicPanel getMosaicPanel() {
        return mosaicPanel;
    }

    @Override
    public final EditorCurvesView getCurvesView() {
        return curvesView;
    }

    @Override
    public final DoodlePanel getDoodlePanel() {
        return doodlePanel;
    }

    @Override
    public final TranslationPanel getTranslationPanel() {
        return translationPanel;
    }

    @Override
    public final SaveState getSaveState() {
        return saveState;
    }

    @Override
    public final void onRefresh() {}

    @Override
    public final CropPanel getCropPanel() {
        return cropPanel;
    }

    @Override
    public final ImageSource getImageSource() {
        // The single-image layer serves as the ImageSource, the same layer whose imageUri
        // applyImageBundle sets.
        return imageLayer;
    }

    @Override
    public final CollageHost getCollageHost() {
        // getCollageHost and getCollageLayer both return collageLayer, so they are null together
        // when no collage layer exists.
        return collageLayer;
    }

    @Override
    public final BackgroundPanel getBackgroundPanel() {
        return backgroundPanel;
    }

    @Override
    public final boolean isEditable() {
        return editable;
    }

    @Override
    public final TextureState getTextureState() {
        return textureState;
    }

    @Override
    public final CollageLayer getCollageLayer() {
        return collageLayer;
    }

    @Override
    public final SceneState getSceneState() {
        return sceneState;
    }

    @Override
    public final Adjustments getAdjustments() {
        return adjustments;
    }

    @Override
    public final void requestPendingFragment() {
        // Only raises the flag; the fragment is shown later, when message 8 finds both the flag
        // and pendingFragment set.
        fragmentPending = true;
    }

    @Override
    public final ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    @Override
    public final LayoutPanel getLayoutPanel() {
        return layoutPanel;
    }

    @Override
    public final void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so a hidden progress bar takes up no layout space.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public final FilterPanel getFilterPanel() {
        return filterPanel;
    }

    @Override
    public final void onEditorHidden() {
        applyFullScreen(isFullScreen);
    }

    @Override
    public final CanvasState getCanvasState() {
        return canvasState;
    }

    /**
     * Receives progress and the result of a save and turns them into changes on the save fragment
     * or into follow-up actions on this activity.
     */
    public final class PhotoEditorPresenter implements ChildProgressListener, TaskCallback {
        @Override
        public final void onChildProgress(ChildTask task, int progress) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // Updates are dropped when no save helper is attached or the activity is destroyed;
            // the helper is cast to EditorSaveFragment, so it must be that type for progress to
            // show.
            if (activity.editorHelper != null && !activity.isDestroyed()) {
                EditorSaveFragment saveView = (EditorSaveFragment) PhotoEditorActivity.this.editorHelper;
                View progressText = saveView.progressText;
                // A null progressText means the fragment has no views yet, and the update is
                // skipped; for example, progress 45 shows the text "45%" and sets the bar to 45.
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    saveView.progressText.setText(progress + "%");
                    saveView.progressBar.setProgress(progress);
                }
            }
        }

        @Override
        public final void onResult(Object result) {
            // The result must be a Uri; any other type throws ClassCastException here.
            Uri uri = (Uri) result;
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            boolean showResult = activity.showSaveResult;
            boolean decodable = true;
            // Two paths: with showSaveResult set, the save fragment switches from its progress
            // view to its result view; otherwise this was a save that shows no result, and the
            // merge or crop path runs.
            if (showResult) {
                if (activity.editorHelper != null && !activity.isDestroyed()) {
                    EditorSaveFragment saveView = (EditorSaveFragment) PhotoEditorActivity.this.editorHelper;
                    if (saveView.progressText != null && saveView.getActivity() != null) {
                        saveView.progressLayout.setVisibility(View.GONE);
                        saveView.resultLayout.setVisibility(View.VISIBLE);
                        saveView.loadingView.setVisibility(View.GONE);
                        saveView.savedUri = uri;
                        if (saveView.getActivity() != null) {
                            saveView.thumbnailLoaded = false;
                            // The thumbnail is requested 300 dp across, converted to pixels for
                            // the current display.
                            int size = DisplayUtils.dpToPx(saveView.getActivity(), 300.0F);
                            // Looks up the file path for the saved Uri through the "_data" column
                            // of the first row; a null cursor, an empty cursor or any exception
                            // while reading leaves path null, and a non-null cursor is always
                            // closed.
                            Cursor cursor = saveView.getActivity().getContentResolver().query(uri, null, null, null, null);
                            File file = null;
                            String path;
                            if (cursor == null) {
                                path = null;
                            } else {
                                if (cursor.moveToFirst()) {
                                    try {
                                        path = cursor.getString(cursor.getColumnIndex("_data"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        path = null;
                                    }
                                } else {
                                    path = null;
                                }
                                cursor.close();
                            }
                            // The File is built only from a non-empty path, so file stays null
                            // when the lookup fails and is passed as null to the fallback loader.
                            if (!TextUtils.isEmpty(path)) {
                                file = new File(path);
                            }
                            // On API levels above 29, the saved file must exist and its header
                            // must decode; below that, it is enough for the file to exist and be
                            // longer than 0 bytes.
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file != null && file.exists()) {
                                    if (!TextUtils.isEmpty(path)) {
                                        // Only reads the image bounds to check that the file decodes
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        // inJustDecodeBounds only fills in options, with no bitmap
                                        // allocated; BitmapFactory leaves outWidth at -1 when the
                                        // file cannot be decoded, and that marks the save as not
                                        // decodable.
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        if (options.outWidth == -1) {
                                            decodable = false;
                                        }
                                    } else {
                                        decodable = false;
                                    }
                                    // A decodable file is loaded by loadThumbnail; in every other
                                    // case loadThumbnailFallback gets the same size and the file,
                                    // which may be null.
                                    if (decodable) {
                                        saveView.loadThumbnail(size);
                                    } else {
                                        saveView.loadThumbnailFallback(size, file);
                                    }
                                } else {
                                    saveView.loadThumbnailFallback(size, file);
                                }
                            } else if (file != null && file.exists() && file.length() > 0L) {
                                saveView.loadThumbnail(size);
                            } else {
                                saveView.loadThumbnailFallback(size, file);
                            }
                        }
                        // The thumbnail view is shown and the shared-element transition options
                        // are prepared with the name "zoomImage" even when the path lookup failed,
                        // so a thumbnail view is always ready for the transition.
                        saveView.thumbnailView.setVisibility(View.VISIBLE);
                        saveView.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
                                saveView.getActivity(), saveView.thumbnailView, "zoomImage");
                    }
                }
            } else {
                // Puts the default back first, so the next save shows its result no matter which
                // branch follows.
                activity.showSaveResult = true;
                if (activity.mergeMode) {
                    // The current activity finishes before a new editor starts in double-exposure
                    // mode with the saved image as its only input, and the host settings carry
                    // over.
                    activity.finish();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(PhotoEditorActivity.this);
                    builder.uris = uris;
                    builder.editorMode = PhotoEditorLauncher.MODE_DOUBLE_EXPOSURE;
                    builder.functionType = 17;
                    PhotoEditorActivity source = PhotoEditorActivity.this;
                    builder.showStyle = source.showStyle;
                    builder.editorName = source.editorName;
                    builder.intentUri = source.intentUri;
                    builder.intentFrom = source.intentFrom;
                    builder.downloadTipContent = source.downloadTipContent;
                    builder.downloadTipTitle = source.downloadTipTitle;
                    builder.jumpAppTipTitle = source.jumpAppTipTitle;
                    builder.jumpAppIcon = source.jumpAppIcon;
                    builder.transparentBackground = source.isTransparentBackground;
                    builder.domestic = source.domestic;
                    builder.useCutoutLib = source.useCutoutLib;
                    builder.followSystem = source.followSystem;
                    builder.goBeauty = source.goBeauty;
                    builder.autoSaveEnabled = source.autoSaveEnabled;
                    builder.editorType = source.editorType;
                    builder.imageFormat = source.imageFormat;
                    builder.selectPath = source.selectPath;
                    builder.savePath = source.savePath;
                    builder.build().launch();
                } else if (activity.cropChanged) {
                    // The flag is cleared before the listener is called, so one crop is reported
                    // once; with no listener registered, the crop is only marked as handled.
                    activity.cropChanged = false;
                    SaveListener listener = EditorManager.getSaveListener();
                    if (listener != null) {
                        listener.onSaveCompleted();
                    }
                }
            }
        }

        @Override
        public final void onFailed() {
            // Uses the application context, so showing the toast does not depend on this activity
            // staying alive.
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs messages on the main thread and holds the activity only through a WeakReference, so
     * queued messages do not keep the activity alive; messages that arrive after it has been
     * collected are ignored.
     */
    public static final class ActivityHandler extends Handler {
        public final WeakReference<PhotoEditorActivity> activityReference;

        public ActivityHandler(PhotoEditorActivity activity) {
            super(Looper.getMainLooper());
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message message) {
            PhotoEditorActivity activity = activityReference.get();
            if (activity != null) {
                switch (message.what) {
                    case 1:
                        // Errors while loading images are logged with their message and not
                        // rethrown, so one failed load does not crash the handler.
                        try {
                            PhotoEditorActivity.loadImages(activity);
                        } catch (Exception e) {
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                        }
                        break;
                    case 2: {
                        Uri uri = (Uri) message.obj;
                        Layer activeLayer = activity.layerList.activeLayer;
                        // A blank square of defaultFreeImageSize goes into the active layer when
                        // that layer is already a SplicingBackgroundLayer; otherwise a new
                        // splicing background layer is created, given the back-stack focus
                        // listener and added to the layer list before the item goes in.
                        if (activeLayer instanceof SplicingBackgroundLayer) {
                            ItemContainer existing = (SplicingBackgroundLayer) activeLayer;
                            int size = activity.defaultFreeImageSize;
                            BaseElement element = new BlankItem(size, size, existing);
                            existing.addItem(element);
                            // The item is marked as in a collage exactly when a collage layer
                            // exists at the moment the message runs.
                            element.inCollage = activity.collageLayer != null;
                            existing.setFocusListener(activity.backStackListener);
                            break;
                        }
                        ItemContainer container = new SplicingBackgroundLayer(activity, activity.cacheHelper);
                        container.setFocusListener(activity.backStackListener);
                        activity.layerList.addLayer(container);
                        int size = activity.defaultFreeImageSize;
                        BaseElement element = new BlankItem(size, size, container);
                        container.addItem(element);
                        element.inCollage = activity.collageLayer != null;
                        break;
                    }
                    case 3:
                        // Lets the screen turn off once the editor has been idle long enough
                        if (System.currentTimeMillis() - activity.lastOperationTime >= 180000L - activity.originalTimeout) {
                            activity.screenTimeoutReached = true;
                            activity.getWindow().clearFlags(128);
                            break;
                        }
                        // Removing pending message 3 before re-posting keeps exactly one poll
                        // queued, even if message 3 was also sent from somewhere else.
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 2000L);
                        break;
                    case 4:
                        activity.previewImage.setVisibility(View.GONE);
                        break;
                    case 5:
                        activity.isKeyboardShown = false;
                        break;
                    case 7:
                        // Saves with false passed to saveImage; this message is the only place in
                        // the shown code that makes this call.
                        activity.saveImage(false);
                        break;
                    case 8: {
                        // Marks the end of loading: the spinner is hidden and history actions are
                        // allowed again before any panel opens.
                        activity.progressBar.setVisibility(View.GONE);
                        activity.historyBusy = false;
                        Fragment fragment = activity.pendingFragment;
                        // The pending fragment is shown only if requestPendingFragment ran first;
                        // the flag is cleared so a later message 8 does not show it again.
                        if (fragment != null && activity.fragmentPending) {
                            activity.fragmentPending = false;
                            activity.showFragment(fragment);
                        }
                        if (activity.hasPendingTab) {
                            // Maps categoryFunctionType to the panel to open once loading ends;
                            // values with no case here, including the default -1, open nothing.
                            switch (activity.categoryFunctionType) {
                                case 5:
                                    activity.showStickerGroup(activity.initialLayoutPath);
                                    break;
                                case 6:
                                    activity.showCropPanel();
                                    break;
                                case 7:
                                    activity.showEraserPanel();
                                    break;
                                case 9:
                                    activity.showOverlayPanel();
                                    break;
                                case 10:
                                    // Cases 10, 12 and 17 create a new fragment and also store it
                                    // in pendingFragment, so the shown fragment stays reachable
                                    // through that field.
                                    activity.showCategoryFragment(activity.pendingFragment = new CurveEditorFragment());
                                    break;
                                case 11:
                                    activity.showSliderPanel();
                                    break;
                                case 12:
                                    activity.showCategoryFragment(activity.pendingFragment = new WhiteBalanceFragment());
                                    break;
                                case 15:
                                    activity.showFocusPanel();
                                    break;
                                case 16:
                                    activity.showFilterPanel();
                                    break;
                                case 17:
                                    activity.showCategoryFragment(activity.pendingFragment = new RosyWhitenFragment());
                                    break;
                                case 18:
                                    activity.showPreviewPanel();
                                    break;
                                case 24:
                                    activity.showTransformPanel();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 9:
                        // Clearing categoryFloatPending first makes later message 9 posts do
                        // nothing.
                        if (activity.categoryFloatPending) {
                            activity.categoryFloatPending = false;
                            PhotoEditorActivity.showCategoryFloat(activity);
                        }
                        break;
                    case 10:
                        // Calls showModePanel with false; this is the only action message 10
                        // takes.
                        activity.showModePanel(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
