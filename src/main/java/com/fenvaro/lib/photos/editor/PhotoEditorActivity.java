package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.d0_2;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import contract.CanvasController;
import contract.EditorCallback;
import app.editor.contract.EditorView2;
import contract.FunctionController;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnPosterListener;
import contract.SaveStateListener;
import contract.TextController;
import panel.CollageBackgroundListener;
import panel.StickerPanel;
import toolbar.ToolbarListener;

import app.editor.layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.DualExposureLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import layer.PaintLayer;
import app.editor.layer.PosterBackgroundLayer;
import layer.SingleImageLayer;
import layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import layer.TextLayer;
import app.editor.layer.TextSlotController;

import app.editor.item.BaseElement;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import item.ImageElement;
import app.editor.item.ShapeEditor;
import item.StickerElement;
import app.editor.item.TextElement;

import ui.AdjustFragment;
import editor.ui.BorderFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.CropFragment;
import editor.ui.CutoutFragment;
import editor.ui.EditorPanel;
import editor.ui.EditorSaveFragment;
import ui.FreeBackgroundFragment;
import editor.ui.FreeOperatingFragment;
import editor.ui.FxFragment;
import editor.ui.LayoutFragment;
import editor.ui.LayoutPageFragment;
import ui.LayoutsFragment;
import editor.ui.OperateFragment;
import editor.ui.OperatingFragment;
import editor.ui.PosterFragment;
import editor.ui.RatioFragment;
import editor.ui.SplicingCoverFragment;
import editor.ui.TextEditorFragment;

import app.shape2.LayoutPageCollection;
import shape.ShapeLayout;
import poster.PosterLayout;
import app.layout.LayoutPageItem;
import layout.LayoutTemplate;
import splicing.SplicingLayout;
import app.editor.EditHistory;
import service.ServiceHandle;
import filter.FilterManager;
import adapter.HistoryAdapter;
import dialog.LoadingDialog;
import export.ExportHelper;

import java.util.ArrayList;

/**
 * The activity implements every listener and callback interface itself. So each of those methods
 * runs on this one instance and reads and writes the same fields.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener,
        View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, EditorCallback, ToolbarListener, Toolbar.OnMenuItemClickListener {
    /**
     * Assigned in the static block rather than in its declaration, so this is not a compile-time
     * constant. It cannot serve as a switch case label, and other classes read it at run time
     * instead of copying its value in. The value is 0.
     */
    public static final int MESSAGE_RESET_FLAG;
    /**
     * Fields declared without an initializer start at Java's defaults: null for references, 0 for
     * numbers, false for booleans. This covers every view, fragment, layer and size field below
     * until something assigns it.
     */
    public FreeBackgroundFragment freeBackgroundFragment;
    public FrameLayout bannerAdTop;
    public TextElement textElement;
    public RatioFragment ratioFragment;
    public FrameLayout bannerAdBottom;
    public FreeBackgroundLayer freeBackgroundLayer;
    public int layoutCount;
    public DualExposureLayer dualExposureLayer;
    public Fragment stickerFragment;
    public ArrayList<Uri> imageUris;
    public FrameLayout editorContainer;
    public int selectedIndex;
    public FrameLayout categoryContainer;
    public SharedPreferences preferences;
    public String imagePath;
    public BackgroundLayer backgroundLayer;
    public ConstraintLayout rootLayout;
    public String savePath;
    public String selectPath;
    public Toolbar toolbar;
    public String intentAction;
    public AppCompatImageView backIcon;
    public String intentFrom;
    public d0_2 fragmentManager;
    public String intentUri;
    public EditorView editorView;
    public RecyclerView historyList;
    public ShapeEditor shapeEditor;
    public ProgressBar progressBar;
    public LayoutPageCollection<ShapeLayout> shapeLayouts;
    public ImageElement imageElement;
    public FrameLayout fragmentContainer;
    public LayoutPageCollection<PosterLayout> posterLayouts;
    public StickerElement stickerElement;
    public FrameLayout bottomContainer;
    public LayoutPageCollection<LayoutPageItem> layoutPageItems;
    /**
     * Has no initializer, so it starts at 0.0f until assigned.
     */
    public float cropScale;
    public EditorGestureFrameLayout gestureLayout;
    public LayoutPageCollection<SplicingLayout> splicingLayouts;
    public ShapeView shapeView;
    public EditHistory editHistory;
    public SplicingLayout selectedLayout;
    public String materialSource;
    public EditHistory layerHistory;
    public PaintLayer paintLayer;
    public BaseElement baseElement;
    public ServiceHandle serviceHandle;
    public FreeSplicingLayer freeSplicingLayer;
    public ImageButton undoButton;
    public CollageCell collageCell;
    public ImageButton redoButton;
    public PosterBackgroundLayer posterBackgroundLayer;
    public String bgAction;
    public ImageButton historyExpandButton;
    public SingleImageLayer singleImageLayer;
    public AppCompatImageView contrastButton;
    public TextSlotController textSlotController;
    public TextLayer textLayer;
    public FilterManager filterManager;
    public int originalWidth;
    public EditorCurvesView curvesView;
    public SplicingLayer splicingLayer;
    public int originalHeight;
    public CropControllerView cropController;
    public ImageView previewImage;
    public CollageLayer collageLayer;
    public HistoryAdapter historyAdapter;
    public int computedSize;
    public ImageView keyboardOkButton;
    public SplicingBackgroundLayer splicingBackgroundLayer;
    public FunctionController functionController;
    public String launchWay;
    public ImageView clearTextButton;
    public ProcessingService processingService;
    public CanvasController canvasController;
    public AppCompatTextView titleText;
    public SaveStateListener saveStateListener;
    public TextController textController;
    public IndicatorSeekBar seekBar;
    public PosterFragment posterFragment;
    public int imageWidth;
    public AppCompatTextView fxTextView;
    public ActivityHandler uiHandler;
    public String initialLayoutPath;
    public LinearLayout bottomBar;
    public EditText editText;
    public LoadingDialog loadingDialog;
    public EditorScrollView scrollView;
    public AppCompatImageView previewMenu;
    public ConstraintLayout keyboardPanel;
    public LinearLayout bottomBar2;
    public SplicingCoverFragment splicingCoverFragment;
    public OperatingFragment operatingFragment;
    public ConstraintLayout editPanel;
    public EditorPanel editorPanel;
    public CategoryMainFragment categoryMainFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public AdjustFragment adjustFragment;
    public boolean keepAspect;
    public CanvasView canvasView;
    public FreeOperatingFragment freeOperatingFragment;
    public boolean goBeauty;
    public CropFragment cropFragment;
    public EditorSaveFragment editorSaveFragment;
    public LayoutFragment layoutFragment;
    public int imageHeight;
    public FxFragment fxFragment;
    public FrameLayout freeFragmentLayout;
    public LottieAnimationView loadingAnimation;
    public FrameLayout bottomPanelHolder;
    public ExportHelper exportHelper;
    public TextEditorFragment textEditorFragment;
    public LayoutsFragment layoutsFragment;
    public FrameLayout adContainer;
    public CutoutFragment cutoutFragment;
    public FrameLayout layoutBannerContainer;
    public LayoutPageFragment layoutPageFragment;
    public OperateFragment operateFragment;
    public FrameLayout imageContainer;
    public LayoutTemplate layoutTemplate;
    public boolean isLoading = false;
    public Fragment currentFragment = null;
    public EditorView2.EditorMode editMode = EditorView2.EditorMode.None;
    /**
     * Starts as "single" together with editorName "photoEditor". These are plain strings, so a
     * misspelled value set elsewhere is not caught here.
     */
    public String editorType = "single";
    public EditorView2.BackgroundStyle editorStyle = EditorView2.BackgroundStyle.DEFAULT;
    /**
     * Holds the same choice as editorStyle, in text form. Both start at the default style, but
     * these declarations do nothing to keep them in step.
     */
    public String editorStyleName = "default";
    public String editorName = "photoEditor";
    /**
     * Starts at -1, below any valid list index, rather than at the default 0. This keeps it from
     * matching the first item.
     */
    public int currentLayoutIndex = -1;
    public boolean fragmentReady = false;
    public boolean backgroundLoaded = false;
    public boolean useAlpha = false;
    public boolean containEraser = false;
    /**
     * Starts at -1, while lastTouchTime starts at 0. The two time fields therefore do not share an
     * initial value.
     */
    public long lastInteractionTime = -1L;
    public boolean animating = false;
    public boolean historyBusy = false;
    public boolean showStyle = false;
    public boolean mergeMode = false;
    /**
     * maxEditSize starts at 1920 and maxSize at 1080. They are separate fields, so changing one
     * leaves the other at its own value.
     */
    public int maxEditSize = 1920;
    /**
     * The name matches the Bitmap.CompressFormat constant JPEG. A 100 in imageQuality is the top
     * of the 0 to 100 scale that Bitmap.compress takes.
     */
    public String imageFormat = "JPEG";
    public int imageQuality = 100;
    public boolean isEraser = false;
    public boolean isMoving = false;
    public float rotationAngle = 0.0F;
    public int drawMode = 0;
    public boolean isKeyboardShown = false;
    public boolean keepExif = false;
    public int originalTimeout = 0;
    public boolean isReadingTimeout = false;
    public int cropRatioIndex = 0;
    public int operationMode = 0;
    public int cropMode = 0;
    /**
     * The counters activeTaskCount, pendingCount and renderCount all start at zero.
     */
    public int activeTaskCount = 0;
    /**
     * Unlike most flags here, this one starts true. The same holds for autoSaveEnabled, loadAds,
     * enableLayout, isLeftAligned, supportsLayout, otherLevel, showComparison, canShowInterstitial
     * and autoShowOverlay. Removing any of their initializers would flip it to false.
     */
    public boolean mainFlag = true;
    public boolean isSingleEdit = false;
    public boolean isTouching = false;
    public boolean layoutChanged = false;
    public boolean hasChanges = false;
    public long lastTouchTime = 0L;
    public boolean hasHistoryChanges = false;
    /**
     * Starts at 1, not 0, so a single page is counted before anything else is set.
     */
    public int pageCount = 1;
    public boolean collageMode = false;
    public boolean loadingAd = false;
    public boolean ratioFragmentActive = false;
    public boolean manageFragmentActive = false;
    public boolean autoSaveEnabled = true;
    public boolean isPickingImage = false;
    public boolean isFirstLaunch = false;
    public boolean immersiveStatusBar = false;
    /**
     * Color ints are stored signed. -16777216 is 0xFF000000, which is opaque black in Android's
     * ARGB packing.
     */
    public int primaryColor = -16777216;
    /**
     * -1 is 0xFFFFFFFF, which is opaque white in the same ARGB packing.
     */
    public int backgroundColor = -1;
    public int pendingCount = 0;
    public boolean loadAds = true;
    public boolean animateIn = false;
    public int renderCount = 0;
    public boolean isUpgradeDialogShowing = false;
    public boolean isProVersion = false;
    public boolean isDefaultImageBg = false;
    public int deviceLevel = 3;
    public boolean adShowing = false;
    public boolean enableLayout = true;
    public boolean isLeftAligned = true;
    public boolean hasPendingAction = false;
    public int pendingGravity = 0;
    public int fragmentDepth = 0;
    public int maxSize = 1080;
    public boolean supportsLayout = true;
    public boolean otherLevel = true;
    public boolean showComparison = true;
    public boolean pendingFlagReset = false;
    public boolean hasInitializedCanvas = false;
    public boolean canShowInterstitial = true;
    public boolean skipSave = false;
    public boolean pendingTouchReset = false;
    public boolean backPressedOnce = false;
    public boolean maskShowing = false;
    /**
     * Starts at -1 rather than 0, so the initial value differs from any type code of 0.
     */
    public int categoryFunctionType = -1;
    public boolean hasPendingSwitch = false;
    public boolean adHasShow = false;
    public boolean interstitialAdShowed = false;
    public boolean adFullscreenShowing = false;
    public boolean animatingOut = false;
    public boolean autoShowOverlay = true;
    public boolean overlayPending = false;
    public boolean isPaidUser = false;
    /**
     * All listener and callback fields start null. Any call through one before it is assigned
     * throws NullPointerException.
     */
    public TextWatcherAdapter textWatcher;
    public TouchHandler touchListener;
    public BackStackListener backStackListener;
    public FragmentListener fragmentListener;
    public ResultListener resultListener;
    public EditorListener editorListener;
    public DownloadListener downloadListener;
    public PermissionCallback permissionCallback;
    public DragListener dragListener;
    public ImageListener imageListener;
    public LauncherCallback launcherCallback;
    public ColorListener colorListener;
    public AdListener adListener;
    public ScrollListener scrollListener;
    public SeekListener seekListener;
    public SizeListener sizeListener;
    public LayoutListener layoutListener;
    public TabListener tabListener;
    public LoadListener loadListener;
    public ClickListener clickListener;
    public SliderListener sliderListener;
    public DismissListener dismissListener;
    public GestureListener gestureListener;
    public MenuListener menuListener;
    public MaskListener maskListener;
    public ExportCallback exportCallback;
    public ImageSaveCallback imageSaveCallback;
    public FocusChangeListener focusChangeListener;
    public ShareCallback shareCallback;
    public ProgressListener progressListener;
    public ConfigListener configListener;
    public ServiceConnectionListener serviceConnectionListener;
    public CropListener cropListener;
    public LayoutChangeHandler layoutChangeHandler;
    public ServiceCallback serviceCallback;

    static {
        // This is the only assignment a static final field allows. It runs once, when the class is
        // initialised.
        MESSAGE_RESET_FLAG = 0;
    }
}
