package com.fenvaro.lib.photos.editor;

import app.editor.layer.FreeCropLayer;
import app.cache.EditorViewModel;
import app.cache.EditorDao;
import background.CollageBackgroundHead;
import app.editor.TransformOffset;
import app.editor.item.DoodleSticker;
import app.editor.item.BlendSticker;
import app.editor.layer.DoodleLayer;
import app.editor.layer.SplicingBackgroundLayer;
import app.task.ChildProgressListener;
import app.task.Task;
import app.util.ArrayUtils;
import editor.ui.FreeBackgroundFragment;
import androidx.core.util.Pair;
import androidx.core.app.ActivityCompat;
import app.action.ActionLauncher;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.brush.RenderOptions;
import app.brush.Vec3;
import app.database.entity.GroupLayout;
import app.device.DeviceUtils;
import app.edit.AspectRatio;
import app.edit.DeserializeContext;
import app.edit.FilterTask;
import app.edit.ImageSaver;
import app.edit.Layer;
import app.edit.LayerList;
import app.edit.MultiTaskGroup;
import app.edit.SaveTask;
import app.edit.TaskCallback;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.ImageSource;
import app.editor.contract.EditorHelper;
import app.editor.contract.EditorUtils;
import app.editor.contract.EditorView2;
import app.editor.contract.EditorView2.BackgroundStyle;
import app.editor.contract.EditorView2.EditorMode;
import app.editor.contract.ItemProvider;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnBackgroundListener;
import app.editor.contract.OnBlendListener;
import app.editor.contract.OnBrushListener;
import app.editor.contract.OnCategoryListener;
import app.editor.contract.OnCollageCellListener;
import app.editor.contract.OnColorPickListener;
import app.editor.contract.OnCropListener;
import app.editor.contract.OnCurveListener;
import app.editor.contract.OnCutoutListener;
import app.editor.contract.OnEditorActionListener;
import app.editor.contract.OnEffectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnFilterSelectListener;
import app.editor.contract.OnFrameListener;
import app.editor.contract.OnMenuActionListener;
import app.editor.contract.OnModeChangeListener;
import app.editor.contract.OnMosaicListener;
import app.editor.contract.OnPosterCellListener;
import app.editor.contract.OnPosterLayoutListener;
import app.editor.contract.OnPosterListener;
import app.editor.contract.OnRatioListener;
import app.editor.contract.OnRotateListener;
import app.editor.contract.OnSeekBarStateListener;
import app.editor.contract.OnSplicingCellListener;
import app.editor.contract.OnSplicingLayoutListener;
import app.editor.contract.OnStickerSelectListener;
import app.editor.contract.OnTextStyleListener;
import app.editor.contract.TextBackgroundCallback;
import app.editor.contract.EditorSaveCallback;
import app.editor.contract.OnWhiteBalanceListener;
import app.editor.contract.Refreshable;
import app.editor.contract.VisibilityToggle;
import app.editor.item.BaseElement;
import app.editor.item.BlankItem;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import app.editor.item.ImageItem2;
import app.editor.item.PulseAnimatorListener;
import app.editor.item.PulseUpdateListener;
import app.editor.item.ShapeEditor;
import app.editor.item.StickerElement;
import app.editor.layer.StickerLayer;
import app.editor.item.TextElement;
import app.editor.layer.AdjustLayer;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.BrushLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.DecorLayer;
import app.editor.layer.DualExposureLayer;
import app.editor.layer.EditorContext;
import app.editor.layer.EffectLayer;
import app.editor.layer.FrameLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.EditorHost;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.LabelLayer;
import app.editor.contract.OnItemTouchListener;
import app.editor.layer.OverlayLayer;
import app.editor.layer.PosterBackgroundLayer;
import app.editor.layer.SingleImageLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextLayer;
import app.editor.layer.TextSlotController;
import app.editor.viewmodel.LayoutViewModel;
import app.filter.FilterParameters;
import app.fragment.callback.ProgressCallback;
import app.layer.document.BottomPanelAnimator;
import app.layer.document.CounterTextWatcher;
import app.layer.document.EditorActionClickListener;
import app.layer.document.EditorScrollListener;
import app.layer.document.EditorSecondaryClickListener;
import app.layer.document.EditorTouchListener;
import app.layer.document.KeyboardLayoutListener;
import app.layer.document.LayerDocumentView;
import app.layer.document.TextSubmitListener;
import app.layout.LayoutPageItem;
import app.shape2.DensityUtils;
import app.shape2.LayoutPageCollection;
import app.sticker.StickerFragment;
import app.service.ServiceProvider;
import app.util2.ShopUtils;
import brush.BrushController;
import callback.SaveListener;
import callback.TypeSwitchCallback;
import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import app.editor.contract.EditorTouchCallback;
import app.editor.contract.EditorCallback;
import app.editor.viewmodel.LayoutCallback;
import app.editor.contract.CropStateListener;
import core.EditorManager;
import curve.CurveData;
import editor.ui.BackgroundFragment;
import editor.ui.BorderFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.CropFragment;
import editor.ui.CurveEditorFragment;
import editor.ui.CutoutFragment;
import editor.ui.DualExposureFragment;
import editor.ui.EditorCutoutBackgroundFragment;
import editor.ui.EditorMainFragment;
import editor.ui.EditorPanel;
import editor.ui.EditorSaveFragment;
import editor.ui.ExitDialog;
import editor.ui.FocusEditorFragment;
import editor.ui.FreeBackgroundFragment2;
import editor.ui.FreeOperatingFragment;
import editor.ui.FxFragment;
import editor.ui.LayerPopupWindow;
import editor.ui.LayoutFragment;
import editor.ui.LayoutPageFragment;
import editor.ui.MosaicFragment;
import editor.ui.OperateFragment;
import editor.ui.OperateFragment2;
import editor.ui.OperatingFragment;
import editor.ui.PosterFragment;
import editor.ui.RatioFragment;
import editor.ui.RosyWhitenFragment;
import editor.ui.SkinSmoothFragment;
import editor.ui.SplicingCoverFragment;
import editor.ui.TextEditorFragment;
import editor.ui.TuneFragment;
import editor.ui.TypeSwitchDialog;
import editor.ui.WhiteBalanceFragment;
import app.layer.document.PanelCallbackListener;
import history.ImageSourceRegistry;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Random;
import app.editor.contract.EditorListener;
import model.ImageLoadTask;
import media.ImageSize;
import model.BackgroundState;
import app.brush.BitmapStyle;
import model.GradientInfo;
import editor.model.CollageBackgroundListener;
import panel.StickerPanel;
import poster.PosterLayout;
import poster.PosterText;
import promotion.PromotionConfig;
import render.RenderTask;
import background.CollageBackground;
import app.service.ServiceHandle;
import session.ProcessingSession;
import shape.ShapeLayout;
import splicing.SplicingBackgroundLoader;
import splicing.SplicingLayout;
import app.sticker.StickerData;
import app.sticker.StickerDrawable;
import app.brush.TextStyle2;
import toolbar.ToolbarListener;
import toolbar.ToolbarProgress;
import util.ImageUtils;

public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener,
        View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, EditorCallback, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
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
    public TextElement pendingEditor;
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
    public BackgroundLayer backgroundEditor;
    public ConstraintLayout rootLayout;
    public String savePath;
    public String selectPath;
    public Toolbar toolbar;
    public String intentAction;
    public AppCompatImageView backIcon;
    public String intentFrom;
    public FragmentManager fragmentManager;
    public String intentUri;
    public EditorView editorView;
    public RecyclerView historyList;
    public ShapeEditor bottomTool;
    public ProgressBar progressBar;
    public LayoutPageCollection<ShapeLayout> pendingImageList;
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
    public BaseElement lastTextLayer;
    public ServiceHandle serviceHandle;
    public FreeSplicingLayer categoryListeners;
    public TextView undoButton;
    public CollageCell selectedCell;
    public TextView redoButton;
    public PosterBackgroundLayer posterLayer;
    public EditorHost filterController;
    public String bgAction;
    public TextView historyExpandButton;
    public SingleImageLayer bitmapTask;
    public TextView contrastButton;
    public TextSlotController overlayHolder;
    public TextLayer textLayer;
    public int originalWidth;
    public EditorCurvesView curvesView;
    public SplicingLayer doodleController;
    public int originalHeight;
    public CropControllerView cropController;
    public ImageView previewImage;
    public CollageLayer collageLayer;
    public int computedSize;
    public ImageView keyboardOkButton;
    public SplicingBackgroundLayer splicingBackgroundLayer;
    public String launchWay;
    public ImageView clearTextButton;
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public IndicatorSeekBar fxSeekBar;
    public int imageWidth;
    public AppCompatTextView fxTextView;
    public ActivityHandler uiHandler;
    public String initialLayoutPath;
    public LinearLayout bottomBar;
    public EditText editText;
    public EditorScrollView scrollView;
    public AppCompatImageView previewMenu;
    public ConstraintLayout keyboardPanel;
    public LinearLayout bottomBar2;
    public OperatingFragment adjustFragment4;
    public ConstraintLayout editPanel;
    public EditorPanel editorPanel;
    public CategoryMainFragment categoryFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public boolean keepAspect;
    public CanvasView currentMaskItem;
    public FreeOperatingFragment canvasHelper;
    public boolean goBeauty;
    public CropFragment cropFragment;
    public EditorSaveFragment saveFragment;
    public LayoutFragment layoutFragment;
    public int imageHeight;
    public FxFragment adjustFragment3;
    public FrameLayout freeFragmentLayout;
    public LottieAnimationView loadingAnimation;
    public FrameLayout bottomPanelHolder;
    public TextEditorFragment textEditFragment;
    public FrameLayout adContainer;
    public CutoutFragment cutoutFragment;
    public FrameLayout layoutBannerContainer;
    public OperateFragment operateFragment;
    public FrameLayout imageContainer;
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
    /** The flags the layout loaders hand to the collage, free, poster and splicing layers they build. */
    public boolean collageFlag;
    public boolean freeFlag;
    public boolean posterFlag;
    public boolean splicingFlag;
    /** In splicing mode, the text editor's element is scrolled into view once the panel is in. */
    public boolean pendingScroll;
    /** In free mode, the next tap on the free layer only clears the selection. */
    public boolean skipSelection;
    /** Set while a saved editing state is restored into the layers. */
    public boolean restoring;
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
    public EditorListener editorListener;
    public StickerLayer.StickerListener sliderListener;
    public BrushCallback maskListener = new BrushCallback();
    public SplicingCoverFragment splicingFragment;
    public DoodleLayer dualExposureDoodleLayer;
    public FrameLayout categoryFloatFrame;
    public EffectLayer effectLayer;
    public float selectedCellScale;
    public SplicingLayout currentTemplate;
    public FrameLayer frameLayer;
    public BaseElement tappedItem;
    public SplicingLayer shapeLayer;
    public AppCompatImageView compareButton;
    public DecorLayer decorLayer;
    public OverlayLayer overlayLayer;
    public EditorPanel brushPanel;
    public AdjustLayer adjustLayer;
    public int statusBarHeight;
    public ProcessingSession processingSession;
    public ConstraintLayout bottomLayout;
    public EditorPanel brushFragment;
    public LayoutPageFragment freeLayoutFragment;
    public BackgroundFragment backgroundFragment;
    public FrameLayout topFrame;
    public PosterFragment posterLayoutFragment;
    public boolean dragLocked = false;
    public Fragment floatFragment = null;
    /**
     * Starts as "single"; onModeChanged replaces it and compares it against "splicing".
     */
    public String editorModeName = "single";
    public BackgroundState backgroundState;
    public EditorView2.BackgroundStyle theme = EditorView2.BackgroundStyle.DEFAULT;
    public long lastClickTime = -1L;
    public String saveFormat = "JPEG";
    public boolean dragStarted = false;
    public float dragOffsetY = 0.0F;
    public int selectedTab = 0;
    public int selectedLayoutPosition = 0;
    public boolean swapMode = false;
    public int ratioPosition = 0;
    public int brushStyle = 0;
    public boolean isPanelExpanded = false;
    public boolean itemMenuActive = false;
    public boolean replaceMode = false;
    public boolean serviceInitSkipped = false;
    public boolean keepCompareVisible = false;
    public boolean gestureEnabled = true;
    public boolean seekBarLocked = false;
    /**
     * True until the first layout panel has been created after a mode change.
     */
    public boolean layoutInitLoad = true;
    public boolean suppressPulse = false;
    public boolean domestic = false;
    public boolean isMultiplePanelShown = false;
    public boolean panelHiddenBySelection = false;
    public boolean backgroundChanged = false;
    public ServiceConnection serviceConnection;
    public FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    public OnCategoryListener categoryListener;
    public OnCropListener cropListener;
    public OnRotateListener rotateListener;
    public OnFilterSelectListener filterSelectListener;
    public OnTextStyleListener textStyleListener;
    public OnBrushListener brushListener;
    public OnMosaicListener mosaicListener;
    public OnEffectListener effectListener;
    public OnColorPickListener colorPickListener;
    public OnWhiteBalanceListener whiteBalanceListener;
    public OnCurveListener curveListener;
    public OnSeekBarStateListener seekBarListener;
    public OnBlendListener blendListener;
    public OnStickerSelectListener stickerSelectListener;
    public OnCutoutListener cutoutListener;
    public OnRatioListener ratioListener;
    public editor.brush.BrushLayer.OnDrawListener drawListener;
    public OnItemTouchListener itemTouchListener;
    public OnEditorActionListener editorActionListener;
    public OnMenuActionListener menuActionListener;
    public OnBackgroundListener backgroundListener;
    public OnPosterLayoutListener posterLayoutListener;
    public SplicingLayer.Listener shapeLayerListener;
    public OnSplicingLayoutListener splicingLayoutListener;
    public OnCollageCellListener collageCellListener;
    public OnPosterCellListener posterCellListener;
    public OnSplicingCellListener splicingCellListener;
    public DecorLayer.Listener decorLayerListener;
    public LabelLayer.Listener labelLayerListener;
    public OnFrameListener frameListener;
    public OnModeChangeListener modeListener;
    public FrameLayout bottomContainer4;
    public FrameLayout categoryFloatLayout;
    public int editType;
    public String jumpAppTipTitle;
    public AppCompatImageView titleArrow;
    public String downloadTipTitle;
    public String downloadTipContent;
    public LayerList currentItem;
    public AppCompatImageView textDoneButton;
    public int screenWidth;
    public int screenHeight;
    public EditorCallback editorCallback;
    public AppCompatImageView cancelTextButton;
    public EditorMainFragment categoryFloatFragment;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public boolean loaded = false;
    public int pendingIndex = -1;
    public boolean textInputMode = false;
    public boolean isBusy = false;
    public String outputFormat = "JPEG";
    public int layoutSelectPosition = 0;
    public boolean recordOrigin = true;
    public boolean isCollage = false;
    public boolean fixedLayout = false;
    public boolean isTransparentBackground = true;
    public boolean isNewMultiple = true;
    public boolean stickerLoaded = false;
    public boolean categoryShown = false;
    /** Set once a tool of the tool bar has been tapped. */
    public boolean isCategoryClicked = false;
    /** Whether the compare button showed when the tool bar opened the background panel (it hides the button). */
    public boolean wasCompareVisible = false;
    public PosterTapListener posterItemListener = new PosterTapListener();
    public LayerDocumentView cacheHelper;
    public int topOffset;
    public int uiMode;
    public Fragment currentFragment2 = null;
    public boolean followSystem = false;
    public int saveImageSize = 1920;
    public boolean awaitingResult = false;
    public int scrollStep = 0;
    public int backgroundBlur = 0;
    public boolean hasUndoSteps = false;
    public boolean confirmOnExit = false;
    public boolean useDefaultSize = true;
    public TaskCallback<Bitmap> splicingCallback;
    public ProgressCallback activeStickerFragment;
    public EditorHelper editorHelper;
    public LinearLayout bottomBar3;
    public String editorStyle2 = "default";
    public boolean isAnimating = false;
    public int saveQuality = 100;
    public boolean wasSaved = false;
    public boolean hasMultipleImages = false;
    public boolean autoScale = true;
    public PhotoEditorPresenter layoutChangeListener;
    public EditorPanel blendController;
    public Refreshable currentPanel;
    public TextEditorFragment textPanel;
    public ActionLauncher actionLauncher;
    public EditorMainFragment animatedPanel;
    public int fragmentStackCount = 0;
    public boolean textEditing = false;
    public boolean canAutoHide = true;
    public boolean pendingSwitch = false;
    public ImageItem2 cropTool;
    public VisibilityToggle progressController;
    public FreeBackgroundFragment2 editFragment;

    private static final String KEY_IS_FIRST_COLLAGE = "keyIsFirstCollage";
    public OperateFragment2 shapeFragment;
    public EditorHost operatingLayer;
    public Fragment lastTextFragment = null;
    public int jumpAppIcon = -1;
    /**
     * Number of steps currently undone. Undo raises it and redo lowers it, kept between 0 and the
     * entry count.
     */
    public int historyOffset = 0;
    public boolean textChanged = false;
    /**
     * While true, undo and redo taps return without touching the history.
     */
    public boolean historyLocked = false;
    public boolean isTextEditing = false;
    /**
     * True while the keyboard panel is editing a text not yet committed. Back, OK and cancel all
     * reset it once the text is kept.
     */
    public boolean isNewText = false;
    public boolean typeDialogShown = false;
    /**
     * This is the editor style used when "key_editor_style" is missing or empty.
     */
    private static final String STATE_EDITOR_STYLE = "default";
    private static final String DEFAULT_NAME = "photoEditor";
    /**
     * This is the fallback for intentUri when "key_intent_uri" is missing or empty.
     */
    private static final String SHOP_PKG_NAME = "collage.photocollage.editor.collagemaker";
    public FrameLayout fragmentLayouts;
    public int defaultFreeImageSize;
    public int pendingAction;
    public LinearLayout textTab;
    public int compareMode = 0;
    public boolean startBeauty = false;
    public boolean useCutoutLib = false;
    public LayoutCallback layoutListener2;
    public EditorCallbacks editorCallbacks = new EditorCallbacks();
    /**
     * 60,000 ms. It is only used for the three-minute screen-timeout threshold, 3 * 60,000 =
     * 180,000 ms.
     */
    private static final int MILLIS_PER_MINUTE = 1000 * 60;
    public BaseElement activeLayer;

    public PosterText loadingState;
    public editor.state.EditorState editorState;

    public int lastWindowHeight;
    /** The bottom bar's margin for the soft keyboard, as KeyboardLayoutListener last measured it. */
    public int keyboardMargin;
    public boolean hasChanges2 = false;
    public boolean posterMode = false;
    public Fragment pendingFragment = null;
    public EditorView2.BackgroundStyle backgroundStyle = EditorView2.BackgroundStyle.DEFAULT;
    public boolean isSaving = false;
    /**
     * Starts at -1, so the first idle check (message 3) sees a very large elapsed time and passes
     * at once unless this is set first.
     */
    public long lastOperationTime = -1L;
    public boolean screenTimeoutReached = false;
    /**
     * Stays 0 until the toolbar is first hidden. animateToolbar then caches the measured height
     * here.
     */
    public int toolbarHeight = 0;
    /**
     * A one-shot switch. A save that completes while this is false skips the result view and sets
     * it back to true.
     */
    public boolean showSaveResult = true;
    public boolean editable = true;
    public boolean cropChanged = false;
    public boolean fragmentPending = false;
    /** Set by the picture's first load: message 8 then opens the panel of the launch's function type, once. */
    public boolean hasPendingTab = false;
    public boolean isFullScreen = false;
    public boolean categoryFloatPending = true;
    public PosterPanelCallback adjustPanel = new PosterPanelCallback();
    public TranslationPanelHost translationPanel = new TranslationPanelHost();
    public SaveHandler stickerPanel = new SaveHandler();
    public TextEditCallback saveState = new TextEditCallback();
    public PhotoEditorActions framePanel = new PhotoEditorActions();
    public SessionHost sceneState = new SessionHost();
    public EditorCallbackImpl alignPanel = new EditorCallbackImpl();
    public SpliceState splicePanel = new SpliceState();
    //设置当前模式，默认是无图的模式
    public EditorMode mode = EditorMode.None;
    public String editSavePath;

    public boolean cuttingSpecifyWidth = false;
    //图片的宽和高
    public int imgWidth = 0;
    public int imgHeight = 0;
    public int computeImageSize;
    public StickerLayer addTextSticker;

    public boolean useDefaultEditor = false;
    public boolean isInitBackground = false;
    public int activityLevel = 3;


    static {
        // This is the only assignment a static final field allows. It runs once, when the class is
        // initialised.
        MESSAGE_RESET_FLAG = 0;
    }


    /**
     * Only builds listener objects; no view, handler or service is touched until a listener fires.
     */
    public PhotoEditorActivity() {
        new ArrayList<>();
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The binder must be a ProcessingService.ServiceBinder, or the cast throws
                // ClassCastException.
                ProcessingService.ServiceBinder serviceBinder = (ProcessingService.ServiceBinder) binder;
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.processingService = serviceBinder.getService();
                // Message 1 is sent unless serviceInitSkipped is set, so uiHandler must already
                // exist when the service connects.
                if (!activity.serviceInitSkipped) {
                    activity.uiHandler.obtainMessage(1).sendToTarget();
                }
                ProcessingService service = activity.processingService;
                if (service != null) {
                    activity.processingSession = service.processingSession;
                    activity.editHistory = service.editHistory;
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped; processingSession keeps its last value.
                PhotoEditorActivity.this.processingService = null;
            }
        };
        fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void onFragmentDestroyed(FragmentManager manager, Fragment fragment) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (fragment instanceof FreeOperatingFragment) {
                    FreeOperatingFragment menuFragment = activity.canvasHelper;
                    if (menuFragment != null) {
                        activity.removeFragment(menuFragment);
                        activity.canvasHelper = null;
                    }
                } else if (!(fragment instanceof RatioFragment) && !(fragment instanceof BorderFragment)) {
                    if (fragment instanceof StickerFragment) {
                        Fragment sticker = activity.stickerFragment;
                        if (sticker != null) {
                            activity.removeFragment(sticker);
                            activity.stickerFragment = null;
                        }
                    } else if (fragment instanceof EditorPanel) {
                        // The brush fragment and the brush panel references are always cleared
                        // together.
                        activity.brushFragment = null;
                        activity.brushPanel = null;
                    } else {
                        boolean isCollageLayout = fragment instanceof LayoutFragment;
                    }
                }
                // These checks run for every fragment type, including ratio and border.
                if (activity.currentFragment == fragment) {
                    activity.currentFragment = null;
                }
                if (activity.floatFragment == fragment) {
                    activity.floatFragment = null;
                }
                if (activity.cutoutFragment == fragment) {
                    activity.cutoutFragment = null;
                }
            }
        };
        categoryListener = new OnCategoryListener() {
            // Each float button toggles. A click while the fragment is open removes it with only
            // the exit animation; otherwise a fresh fragment is created with enter and exit
            // animations.
            public final void onBorderClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                if (activity.borderFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.borderFragment);
                    activity.borderFragment = null;
                } else {
                    activity.borderFragment = new BorderFragment();
                    activity.floatFragment = activity.borderFragment;
                    if (activity.collageLayer != null) {
                        Bundle bundle = new Bundle();
                        // Border widths and regularity come from the collage layer. With no
                        // collage layer, the fragment gets no arguments.
                        bundle.putInt("outerBorderWidth", activity.collageLayer.outerBorderWidth);
                        bundle.putInt("innerBorderWidth", activity.collageLayer.innerBorderWidth);
                        bundle.putInt("filletBorderWidth", activity.collageLayer.filletBorderWidth);
                        bundle.putBoolean("isRegular", activity.collageLayer.isRegular);
                        activity.borderFragment.setArguments(bundle);
                    }
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.borderFragment, "BorderPageFragment");
                }
                transaction.commit();
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            public final void onFreeLayoutClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                if (activity.freeLayoutFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.freeLayoutFragment);
                    activity.freeLayoutFragment = null;
                } else {
                    activity.freeLayoutFragment = new LayoutPageFragment();
                    activity.floatFragment = activity.freeLayoutFragment;
                    Bundle bundle = new Bundle();
                    // The free layout panel opens on the currently selected layout position.
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    activity.freeLayoutFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.freeLayoutFragment, null);
                }
                transaction.commit();
            }

            public final void onCollageLayoutClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                if (activity.layoutFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.layoutFragment);
                    activity.layoutFragment = null;
                } else {
                    activity.layoutFragment = new LayoutFragment();
                    activity.floatFragment = activity.layoutFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    activity.layoutFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.layoutFragment, "CollageLayoutPageFragment");
                }
                transaction.commit();
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            public final void onEditPanelClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.isPanelExpanded = false;
                if (activity.animatedPanel != null) {
                    activity.historyExpandButton.setVisibility(View.GONE);
                    activity.redoButton.setVisibility(View.GONE);
                    // On tab 0, a click toggles the panel. On any other tab, it closes float
                    // fragments, expands the panel if needed and switches to tab 0.
                    if (activity.animatedPanel.currentTab == 0) {
                        // On the first tab a click toggles the panel open or closed
                        if (!(activity.isMultiplePanelShown ^= true)) {
                            activity.isPanelExpanded = false;
                            activity.contrastButton.setVisibility(View.GONE);
                            // Closing animates over 200 ms and opening over 500 ms. The compare
                            // button is hidden on close.
                            activity.animatedPanel.animatePanel(200, false);
                        } else {
                            activity.closeFloatFragments();
                            activity.animatedPanel.animatePanel(500, true);
                        }
                    } else {
                        activity.closeFloatFragments();
                        if (!activity.isMultiplePanelShown) {
                            activity.isMultiplePanelShown = true;
                            activity.animatedPanel.animatePanel(500, true);
                        }
                        EditorMainFragment panel = activity.animatedPanel;
                        if (panel != null) {
                            panel.selectTab(0);
                        }
                    }
                    // Category item 0 mirrors the panel's expanded state after either path.
                    activity.categoryFragment.setSelection(0, activity.isMultiplePanelShown);
                } else if (activity.fragmentManager != null && activity.categoryFragment != null) {
                    PhotoEditorActivity.showEditPanel(activity);
                }
            }

            public final void onPosterLayoutClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // While loading, the click is deferred. Any pending message 5 is removed before a
                // new one is posted after 500 ms, so repeated taps queue at most one. If uiHandler
                // is null, the click goes ahead at once.
                if (activity.isLoading) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        activity.uiHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                PosterFragment layoutFragment = activity.posterLayoutFragment;
                if (layoutFragment != null) {
                    // The panel-shown flag is set before showing and cleared before hiding.
                    if (show) {
                        layoutFragment.showPanel(200);
                        activity.setLayoutPanelShown(true);
                    } else {
                        activity.setLayoutPanelShown(false);
                        activity.posterLayoutFragment.hidePanel(200, true);
                    }
                } else {
                    activity.setLayoutPanelShown(true);
                    activity.posterLayoutFragment = new PosterFragment();
                    activity.floatFragment = activity.posterLayoutFragment;
                    // Layout panels get a transparent float frame background.
                    activity.categoryContainer.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_select_path", activity.selectPath);
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    // With no image list, the size key is left out of the bundle.
                    ArrayList<Uri> list = activity.imageUris;
                    if (list != null) {
                        bundle.putInt("posterImageSize", list.size());
                    }
                    bundle.putBoolean("key_is_domestic", activity.domestic);
                    // layoutInitLoad is passed once and then cleared, so only the first layout
                    // fragment after a mode change receives true. onModeChanged sets it back.
                    bundle.putBoolean("layoutInitLoad", activity.layoutInitLoad);
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    activity.layoutInitLoad = false;
                    activity.posterLayoutFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.posterLayoutFragment, null);
                }
                transaction.commit();
            }

            public final void onRatioClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                // Closing the ratio panel also clears floatFragment and currentFragment.
                if (activity.ratioFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.ratioFragment);
                    activity.ratioFragment = null;
                    activity.floatFragment = null;
                    activity.currentFragment = null;
                } else {
                    activity.ratioFragment = new RatioFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("radioSelectPosition", activity.ratioPosition);
                    activity.ratioFragment.setArguments(bundle);
                    activity.floatFragment = activity.ratioFragment;
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.ratioFragment, "CategoryRatioFragment");
                }
                transaction.commit();
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            public final void onSplicingLayoutClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Same deferral as the poster layout click: one pending message 5 at most, and no
                // deferral when uiHandler is null.
                if (activity.isLoading) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        activity.uiHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                SplicingCoverFragment splicing = activity.splicingFragment;
                if (splicing != null) {
                    if (show) {
                        splicing.showPanel(200);
                        activity.setLayoutPanelShown(true);
                    } else {
                        activity.setLayoutPanelShown(false);
                        activity.splicingFragment.hidePanel(200, true);
                    }
                } else {
                    activity.setLayoutPanelShown(true);
                    activity.splicingFragment = new SplicingCoverFragment();
                    activity.floatFragment = activity.splicingFragment;
                    activity.categoryContainer.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    ArrayList<Uri> list = activity.imageUris;
                    if (list != null) {
                        bundle.putInt("splicingImageSize", list.size());
                    }
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    activity.splicingFragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.replace(R.id.editor_categoryFloatFragment, activity.splicingFragment, null);
                }
                transaction.commit();
            }
        };
        drawListener = new editor.brush.BrushLayer.OnDrawListener() {
            public final void onDrawingChanged(boolean drawing) {
                EditorPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    EditorPanel brush = panel;
                    // While drawing is true, every brush control is made inert; all are restored
                    // when it turns false. The cast requires brushPanel to be an EditorPanel.
                    if (drawing) {
                        brush.sizeBar.setEnabled(false);
                        brush.colorList.selectable = false;
                        brush.eraserButton.setClickable(false);
                        brush.clearButton.setClickable(false);
                        brush.colorButton.setClickable(false);
                        brush.sizeButton.setClickable(false);
                        brush.styleButton.setClickable(false);
                    } else {
                        brush.sizeBar.setEnabled(true);
                        brush.colorList.selectable = true;
                        brush.eraserButton.setClickable(true);
                        brush.clearButton.setClickable(true);
                        brush.colorButton.setClickable(true);
                        brush.sizeButton.setClickable(true);
                        brush.styleButton.setClickable(true);
                    }
                }
            }

            public final void onHistoryStateChanged(int state) {
                EditorPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    EditorPanel brush = panel;
                    // State 2 enables only undo, 1 only redo, and 3 neither. Any other value
                    // enables both.
                    if (state == 2) {
                        brush.undoButton.setEnabled(true);
                        brush.redoButton.setEnabled(false);
                    } else if (state == 1) {
                        brush.undoButton.setEnabled(false);
                        brush.redoButton.setEnabled(true);
                    } else if (state == 3) {
                        brush.undoButton.setEnabled(false);
                        brush.redoButton.setEnabled(false);
                    } else {
                        brush.undoButton.setEnabled(true);
                        brush.redoButton.setEnabled(true);
                    }
                }
            }

            public final void onBrushMoved(float x, float y) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // The preview follows the brush, so the first move shows it again if it was
                // hidden.
                if (activity.previewImage.getVisibility() == View.GONE) {
                    activity.previewImage.setVisibility(View.VISIBLE);
                }
                float translationX;
                float offsetY;
                int halfHeight;
                // Both branches measure the touch from the centre of editorView in gestureLayout
                // coordinates; the second also subtracts the top frame. Example: x 500, editor
                // left 40, width 1000 and gesture left 0 give translationX 500 - 40 - 500 = -40.
                // The halves use integer division, so an odd size drops half a pixel.
                if (activity.bannerAdTop.getHeight() == 0) {
                    translationX = x - activity.editorView.getLeft() - activity.editorView.getWidth() / 2
                            - activity.gestureLayout.getLeft();
                    float relativeY = y - activity.editorView.getTop() - activity.gestureLayout.getTop();
                    offsetY = relativeY - activity.statusBarHeight;
                    halfHeight = activity.editorView.getHeight() / 2;
                } else {
                    translationX = x - activity.editorView.getLeft() - activity.editorView.getWidth() / 2
                            - activity.gestureLayout.getLeft();
                    float relativeY = y - activity.editorView.getTop() - activity.gestureLayout.getTop();
                    offsetY = relativeY - activity.statusBarHeight - activity.bannerAdTop.getHeight();
                    halfHeight = activity.editorView.getHeight() / 2;
                }
                // Example: y 900, editor top 100, gesture top 0, status bar 60, no top frame and
                // editor height 1200 give offsetY 740 and translationY 140. The preview then sits
                // 140 px below the editor centre.
                float translationY = offsetY - halfHeight;
                activity.previewImage.setTranslationX(translationX);
                activity.previewImage.setTranslationY(translationY);
            }
        };
        itemTouchListener = new OnItemTouchListener() {
            public final void onItemTouched(MotionEvent event, BaseElement item, boolean pressed) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (item != null && activity.editMode == EditorView2.EditorMode.Single && item == activity.tappedItem
                        && item.elementType != 8 || item instanceof TextElement) {
                    activity.tappedItem = null;
                }
                if (activity.itemMenuActive && activity.canvasHelper != null) {
                    activity.suppressPulse = true;
                }
                if (item instanceof BaseElement && activity.editMode == EditorView2.EditorMode.Splicing) {
                    BaseElement editorItem = item;
                    boolean scaling = editorItem.scaling;
                    // Taken together, these branches switch scrolling off only for a type 8 item
                    // that is scaling, moving, rotating or pressed. Every other touch switches it
                    // on, and ACTION_UP below always switches it back on.
                    if (!scaling && !editorItem.isMoving && !pressed && !editorItem.isRotating || editorItem.elementType != 8) {
                        if (!scaling && !editorItem.isMoving && editorItem.elementType == 8 && !pressed) {
                            activity.scrollView.setCanScroll(true);
                        } else {
                            activity.scrollView.setCanScroll(true);
                        }
                    } else {
                        activity.scrollView.setCanScroll(false);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.scrollView.setCanScroll(true);
                    }
                    activity.autoScroll(event);
                }
                // On release, a type 8 item in touch mode 1 or 2 becomes tappedItem only if it
                // differs from the current one and is not rotating, scaling or moving. A second
                // tap on the same item therefore never pulses again.
                if (item != null && item.elementType == 8 && event.getAction() == MotionEvent.ACTION_UP) {
                    BaseElement editorItem = item;
                    int touchMode = editorItem.touchMode;
                    if (touchMode == 1 || touchMode == 2) {
                        if (editorItem != activity.tappedItem && !editorItem.isRotating && !editorItem.scaling
                                && !editorItem.isMoving) {
                            activity.tappedItem = editorItem;
                            if (!activity.suppressPulse && !editorItem.pulseDisabled) {
                                (editorItem.pulseAnimator = ValueAnimator.ofInt(10, 11, 10)).setDuration(300L);
                                editorItem.pulseAnimator.setInterpolator(new OvershootInterpolator());
                                editorItem.pulseAnimator.addUpdateListener(new PulseUpdateListener(editorItem));
                                editorItem.pulseAnimator.addListener(new PulseAnimatorListener(editorItem));
                                editorItem.pulseAnimator.start();
                            }
                            // suppressPulse is set above while the item menu is active. It is
                            // cleared here once a new item has been tapped, whether or not a pulse
                            // ran.
                            activity.suppressPulse = false;
                        }
                    }
                }
            }
        };
        editorActionListener = new OnEditorActionListener() {};
        menuActionListener = new OnMenuActionListener() {};
        backgroundListener = new OnBackgroundListener() {
            // Choosing an image leaves colour and blur modes and records the path and position
            // before the render task is built.
            public final void onImageSelected(String path, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                ImageLoadTask task;
                if (activity.backgroundEditor != null) {
                    activity.backgroundEditor.setColorMode(false);
                    BackgroundLayer layer = activity.backgroundEditor;
                    layer.blurMode = false;
                    layer.path = path;
                    layer.imagePosition = position;
                    task = layer.createImageTask(path);
                } else {
                    task = null;
                }
                if (task != null) {
                    activity.applyFilter(task);
                }
            }

            public final void onBlurChanged(int radius) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundEditor;
                if (layer != null) {
                    String sourcePath = layer.sourcePath;
                    layer.setColorMode(false);
                    BackgroundLayer current = activity.backgroundEditor;
                    current.blurMode = true;
                    current.blurRadius = radius;
                    ImageLoadTask task;
                    // With no source path, the blur starts from the first image, so imageUris must
                    // hold at least one entry; get(0) throws on an empty list.
                    if (TextUtils.isEmpty(sourcePath)) {
                        task = activity.backgroundEditor.createBlurTask(activity.imageUris.get(0));
                    } else {
                        BackgroundLayer latest = activity.backgroundEditor;
                        task = latest.createImageTask(latest.sourcePath);
                    }
                    activity.applyFilter(task);
                }
            }

            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.removeFragment(activity.backgroundFragment);
                // Closing marks the background as changed, even if nothing was picked.
                activity.backgroundChanged = true;
            }

            public final void onColorSelected(int color, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundEditor;
                if (layer == null && activity.cacheHelper != null) {
                    // The first colour adds the background layer, as the first picked background does.
                    layer = activity.backgroundEditor = new BackgroundLayer(activity, activity.cacheHelper);
                    activity.currentItem.add(layer);
                    activity.currentItem.updateVisibility(1);
                }
                if (layer != null) {
                    // Colour changes go through setColor alone; no render task is queued.
                    layer.setColorMode(true);
                    activity.backgroundEditor.setColor(color);
                    BackgroundLayer current = activity.backgroundEditor;
                    current.useGradient = false;
                    current.colorPosition = position;
                }
            }

            public final void onGradientSelected(int color, int position, GradientInfo gradient) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundEditor;
                if (layer != null) {
                    layer.setColorMode(true);
                    activity.backgroundEditor.setColor(color);
                    BackgroundLayer current = activity.backgroundEditor;
                    current.useGradient = true;
                    current.colorPosition = position;
                    current.gradient = gradient;
                }
            }

            public final void onOpenStore() {
                ServiceProvider provider = ArrayUtils.getServiceProvider();
                // With no store provider or store, this does nothing.
                if (provider != null) {
                    ServiceHandle store = provider.getHandle();
                    if (store != null) {
                        ((ActionLauncher) store).launch(PhotoEditorActivity.this, null, 7);
                    }
                }
            }

            // Restore order: blur with an image path rebuilds that image, and blur without one
            // blurs the first image. Colour mode only sets the colour and renders nothing here;
            // anything else rebuilds from the saved image path.
            public final void onRestore(BackgroundState state) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundEditor;
                if (layer != null && state != null) {
                    String path = state.imagePath;
                    layer.setColorMode(state.colorMode);
                    BackgroundLayer current = activity.backgroundEditor;
                    boolean blur = current.blurMode = state.blurMode;
                    current.blurRadius = state.blurRadius;
                    current.path = path;
                    current.colorPosition = state.colorPosition;
                    int position = current.imagePosition = state.imagePosition;
                    ImageLoadTask task = null;
                    if (blur) {
                        if (!TextUtils.isEmpty(path)) {
                            task = activity.backgroundEditor.createImageTask(path);
                        } else {
                            task = activity.backgroundEditor.createBlurTask(activity.imageUris.get(0));
                        }
                    } else if (state.colorMode) {
                        current.setColor(state.color);
                    } else {
                        current.imagePosition = position;
                        task = current.createImageTask(path);
                    }
                    if (task != null) {
                        activity.applyFilter(task);
                    }
                }
            }
        };
        posterLayoutListener = new OnPosterLayoutListener() {
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                if (activity.posterLayoutFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.posterLayoutFragment);
                    activity.posterLayoutFragment = null;
                    transaction.commit();
                }
            }

            public final void onLayoutSelected(PosterLayout ratio, String path, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.posterLayer != null) {
                    // The position and path are recorded before the layout is applied, so a layout
                    // panel opened later starts on this choice.
                    activity.selectedLayoutPosition = position;
                    activity.selectPath = path;
                    int width = ratio.width;
                    int height = ratio.height;
                    EditorView view = activity.editorView;
                    if (view != null) {
                        // The aspect ratio is width over height; for example, 3:4 gives 0.75.
                        // Float division does not throw, so a height of 0 gives infinity.
                        view.setRadio(width * 1.0F / height);
                    }
                    activity.filterController.setLayout(ratio);
                    PhotoEditorActivity.applyPosterLayout(activity, path, ratio);
                }
            }
        };
        shapeLayerListener = new SplicingLayer.Listener() {};
        splicingLayoutListener = new OnSplicingLayoutListener() {
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                FragmentTransaction transaction = activity.fragmentManager.beginTransaction();
                if (activity.splicingFragment != null) {
                    transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.remove(activity.splicingFragment);
                    activity.splicingFragment = null;
                    transaction.commit();
                }
            }
        };
        collageCellListener = new OnCollageCellListener() {
            public final void onCellSelected(CollageCell cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.tappedItem = null;
                activity.selectedCell = cell;
                activity.loadingAnimation.setVisibility(View.GONE);
                cell.setBorderColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scale;
                // In swap or replace mode, no cell fragment is shown. Deselection still dismisses
                // an open one, and in replace mode a new selection is cleared straight away.
                if (!activity.swapMode && !activity.replaceMode) {
                    if (selected) {
                        // The toolbar is hidden only when the edit panel is expanded.
                        // panelHiddenBySelection records this so that deselection can reverse it.
                        if (activity.isMultiplePanelShown) {
                            activity.panelHiddenBySelection = true;
                            activity.animateToolbar(false);
                        }
                        CategoryMainFragment category = activity.categoryFragment;
                        if (category != null) {
                            category.resetSelection();
                        }
                        // Other category fragments close before the cell fragment is shown. An
                        // existing cell fragment is reused as the current one.
                        PhotoEditorActivity.closeCategoryFragments(activity);
                        OperateFragment cellFragment = activity.operateFragment;
                        if (cellFragment == null) {
                            activity.operateFragment = new OperateFragment();
                            activity.showCategoryFragment(activity.operateFragment);
                        } else {
                            activity.currentFragment = cellFragment;
                        }
                        CollageLayer layer = activity.collageLayer;
                        if (layer != null && layer.edited) {
                            ProcessingService service = activity.processingService;
                            if (service != null && layer.canCompare(activity)) {
                                activity.contrastButton.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        activity.contrastButton.setVisibility(View.GONE);
                    } else {
                        if (activity.isMultiplePanelShown) {
                            activity.panelHiddenBySelection = false;
                            activity.animateToolbar(true);
                        }
                        OperateFragment cellFragment = activity.operateFragment;
                        if (cellFragment != null) {
                            activity.removeFragment(cellFragment);
                            CollageLayer layer = activity.collageLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.operateFragment = null;
                        }
                    }
                } else {
                    if (!selected) {
                        OperateFragment cellFragment = activity.operateFragment;
                        if (cellFragment != null) {
                            activity.removeFragment(cellFragment);
                            CollageLayer layer = activity.collageLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.operateFragment = null;
                        }
                    }
                    if (activity.replaceMode && selected) {
                        CollageLayer layer = activity.collageLayer;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                CollageCell cell = activity.selectedCell;
                // A new drag starts only when no shapeView exists and dragLocked is false, so
                // further move events during a drag create nothing.
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.region;
                    if (activity.editorView != null) {
                        // dragOffsetY is the distance from the touch to the cell's bottom edge,
                        // reduced by half the cell height when the touch is in the cell's upper
                        // half. Example: bounds 200..600 (height 400) and touch y 300 give a
                        // distance of 300, which is more than 200, so the offset is editor top +
                        // status bar + 100.
                        float distanceToBottom = bounds.bottom - event.getY();
                        if (distanceToBottom > bounds.height() / 2.0F) {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom
                                    - bounds.height() / 2.0F;
                        } else {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom;
                        }
                        // rawY - getY gives the screen y of the event's view origin, and adding
                        // bounds.top gives the cell's top on screen. Example: rawY 500, y 300 and
                        // bounds.top 200 give top 400 and, for a height of 400, centreY 600.
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        activity.shapeView = new ShapeView(activity, bounds, centerX, centerY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.selectedCell.image.bitmap);
                        activity.shapeView.show();
                        activity.shapeView.startDrag();
                    }
                }
            }
        };
        posterCellListener = new OnPosterCellListener() {
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                OperatingFragment cellFragment = activity.adjustFragment4;
                if (cellFragment != null) {
                    activity.removeFragment(cellFragment);
                    EditorHost layer = activity.filterController;
                    if (layer != null) {
                        layer.clearSelection();
                    }
                    activity.adjustFragment4 = null;
                }
            }

            public final void onCellSelected(ShapeEditor cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.tappedItem = null;
                // Selecting a poster cell closes the poster layout panel first.
                if (activity.posterLayoutFragment != null) {
                    activity.setLayoutPanelShown(false);
                    activity.removeFragment(activity.posterLayoutFragment);
                    activity.posterLayoutFragment = null;
                }
                activity.loadingAnimation.setVisibility(View.GONE);
                activity.bottomTool = cell;
                cell.setStrokeColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scaleX;
                if (!activity.swapMode && !activity.replaceMode) {
                    CategoryMainFragment category = activity.categoryFragment;
                    if (category != null) {
                        category.resetSelection();
                    }
                    if (selected) {
                        if (activity.isMultiplePanelShown) {
                            activity.panelHiddenBySelection = true;
                            activity.animateToolbar(false);
                        }
                        OperatingFragment cellFragment = activity.adjustFragment4;
                        if (cellFragment == null) {
                            activity.adjustFragment4 = new OperatingFragment();
                            if (activity.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", activity.imageUris.size());
                                activity.adjustFragment4.setArguments(bundle);
                            }
                            activity.itemMenuActive = false;
                            activity.showCategoryFragment(activity.adjustFragment4);
                        } else {
                            activity.currentFragment = cellFragment;
                        }
                        EditorHost layer = activity.filterController;
                        if (layer != null && layer.edited && layer.canCompare(activity)) {
                            activity.contrastButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        activity.contrastButton.setVisibility(View.GONE);
                    } else {
                        if (activity.isMultiplePanelShown) {
                            activity.panelHiddenBySelection = false;
                            activity.animateToolbar(true);
                        }
                        OperatingFragment cellFragment = activity.adjustFragment4;
                        if (cellFragment != null) {
                            activity.removeFragment(cellFragment);
                            EditorHost layer = activity.filterController;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.adjustFragment4 = null;
                        }
                    }
                } else {
                    if (!selected) {
                        OperatingFragment cellFragment = activity.adjustFragment4;
                        if (cellFragment != null) {
                            activity.removeFragment(cellFragment);
                            EditorHost layer = activity.filterController;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.adjustFragment4 = null;
                        }
                    }
                    // In swap or replace mode, a new poster selection is cleared straight away.
                    if (selected) {
                        EditorHost layer = activity.filterController;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                ShapeEditor cell = activity.bottomTool;
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.viewBounds;
                    if (activity.editorView != null) {
                        // Same offset rule as the collage drag. Example: bounds 100..500 and touch
                        // y 400 give a distance of 100, which is not above 200, so the offset is
                        // editor top + status bar + 100.
                        float distanceToBottom = bounds.bottom - event.getY();
                        if (distanceToBottom > bounds.height() / 2.0F) {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom
                                    - bounds.height() / 2.0F;
                        } else {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom;
                        }
                        // The centre is computed in screen coordinates, the same way as for
                        // collage cells.
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        activity.shapeView = new ShapeView(activity, bounds, centerX, centerY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.bottomTool.bitmapHolder.bitmap);
                        activity.shapeView.show();
                        activity.shapeView.startDrag();
                    }
                }
            }
        };
        splicingCellListener = new OnSplicingCellListener() {
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.shapeFragment != null) {
                    activity.scrollView.setCanScroll(true);
                    activity.removeFragment(activity.shapeFragment);
                    SplicingLayer layer = activity.doodleController;
                    if (layer != null) {
                        layer.clearSelection();
                    }
                    activity.shapeFragment = null;
                }
            }

            public final void onCellSelected(CanvasView cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.loadingAnimation.setVisibility(View.GONE);
                activity.tappedItem = null;
                // Selecting a splicing cell closes the splicing layout panel first.
                if (activity.splicingFragment != null) {
                    activity.setLayoutPanelShown(false);
                    activity.removeFragment(activity.splicingFragment);
                    activity.splicingFragment = null;
                }
                activity.currentMaskItem = cell;
                cell.setBorderColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scaleX;
                // Only swapMode is checked here; replaceMode does not affect splicing cells.
                if (!activity.swapMode) {
                    CategoryMainFragment category = activity.categoryFragment;
                    if (category != null) {
                        category.resetSelection();
                    }
                    // Unlike collage and poster cells, the hidden-by-selection flag follows the
                    // selection even when the edit panel is collapsed.
                    activity.panelHiddenBySelection = selected;
                    if (selected) {
                        if (activity.isMultiplePanelShown) {
                            activity.animateToolbar(false);
                        }
                        // An open free cell panel is removed before the cell fragment takes over.
                        Fragment fragment = activity.currentFragment;
                        if (fragment instanceof FreeOperatingFragment) {
                            activity.removeFragment(fragment);
                            activity.currentFragment = null;
                        }
                        if (activity.shapeFragment == null) {
                            activity.shapeFragment = new OperateFragment2();
                            if (activity.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", activity.imageUris.size());
                                // selectedLayout must be non-null whenever imageUris is set, or
                                // this line throws.
                                bundle.putBoolean("isUseTemplates", activity.selectedLayout.useTemplates);
                                activity.shapeFragment.setArguments(bundle);
                            }
                            activity.itemMenuActive = false;
                            // An expanded cell keeps the scroll view still while its fragment is
                            // open.
                            if (cell.isExpanded) {
                                activity.scrollView.setCanScroll(false);
                            }
                            activity.showCategoryFragment(activity.shapeFragment);
                        } else {
                            activity.currentFragment = activity.shapeFragment;
                        }
                        SplicingLayer layer = activity.doodleController;
                        if (layer != null && layer.edited && layer.canCompare(activity)) {
                            activity.contrastButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        activity.contrastButton.setVisibility(View.GONE);
                    } else {
                        if (activity.shapeFragment != null) {
                            activity.scrollView.setCanScroll(true);
                            activity.removeFragment(activity.shapeFragment);
                            SplicingLayer layer = activity.doodleController;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.shapeFragment = null;
                        }
                        // On deselection, the toolbar animates to match the edit panel state.
                        activity.animateToolbar(activity.isMultiplePanelShown);
                    }
                } else {
                    // In swap mode, scrolling stays on. Deselection dismisses an open cell
                    // fragment, and a new selection is cleared straight away.
                    activity.scrollView.setCanScroll(true);
                    if (!selected) {
                        OperateFragment2 cellFragment = activity.shapeFragment;
                        if (cellFragment != null) {
                            activity.removeFragment(cellFragment);
                            SplicingLayer layer = activity.doodleController;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.shapeFragment = null;
                        }
                    }
                    if (selected) {
                        SplicingLayer layer = activity.doodleController;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                // Scrolling is turned off before any check, even when no drag starts. onDragEnd
                // and the close and deselect paths turn it back on.
                activity.scrollView.setCanScroll(false);
                CanvasView cell = activity.currentMaskItem;
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.bounds;
                    if (activity.editorView != null) {
                        if (!cell.isExpanded) {
                            // Collapsed cells drag a half-size preview around their centre
                            RectF scaled = new RectF();
                            Matrix matrix = new Matrix();
                            // Example: bounds (0, 0, 400, 200) scaled by 0.5 around (200, 100)
                            // become (100, 50, 300, 150).
                            matrix.setScale(0.5F, 0.5F, bounds.centerX(), bounds.centerY());
                            matrix.mapRect(scaled, bounds);
                            bounds = scaled;
                        }
                        // Unlike collage and poster drags, the shadow view is placed at the raw
                        // touch point rather than at the cell centre.
                        activity.shapeView = new ShapeView(activity, bounds, rawX, rawY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.currentMaskItem.bitmap);
                        activity.shapeView.setShapeViewListener(new ShapeView.OnShapeViewListener() {
                            public final void onDragEnd() {
                                // dismiss runs only while the view is still shown. The shapeView
                                // field itself is not cleared here.
                                PhotoEditorActivity.this.scrollView.setCanScroll(true);
                                View view = PhotoEditorActivity.this.shapeView;
                                if (view != null && view.isShown()) {
                                    PhotoEditorActivity.this.shapeView.dismiss();
                                }
                            }
                        });
                        activity.shapeView.show();
                        activity.shapeView.startDrag();
                    }
                }
            }
        };
        decorLayerListener = new DecorLayer.Listener() {};
        frameListener = new OnFrameListener() {};
        modeListener = new OnModeChangeListener() {
            public final void onModeChanged(String mode) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.editorModeName = mode;
                // Only non-splicing modes reset editorView to centred wrap_content; splicing keeps
                // its current layout parameters.
                if (!"splicing".equals(mode)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
                    params.gravity = Gravity.CENTER;
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    activity.editorView.setLayoutParams(params);
                }
                // Clearing the selected path and setting layoutInitLoad make the next layout panel
                // start as a first load.
                activity.selectPath = null;
                activity.layoutInitLoad = true;
                // The layer list and the layer fields are cleared before setupEditor, so the new
                // mode is built from an empty layer set.
                activity.currentItem.layers.clear();
                activity.posterLayer = null;
                activity.backgroundEditor = null;
                activity.shapeLayer = null;
                activity.effectLayer = null;
                activity.frameLayer = null;
                activity.collageLayer = null;
                activity.overlayLayer = null;
                activity.doodleController = null;
                activity.decorLayer = null;
                activity.setupEditor(activity.editorModeName, false);
                PhotoEditorActivity.refreshCategories(activity);
            }
        };
        cropListener = new OnCropListener() {};
        rotateListener = new OnRotateListener() {};
        filterSelectListener = new OnFilterSelectListener() {};
        textStyleListener = new OnTextStyleListener() {
            // Every text style setter acts only on the selected element of the current layer, and
            // only when that layer is a TextLayer. Each writes the value both to textStyle and to
            // the element's own field, so the two stay in step.
            public final void onAlphaChanged(int alpha) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.textAlpha = alpha;
                        text.textAlpha = alpha;
                        text.setTextAlpha(alpha);
                        text.refresh();
                    }
                }
            }

            public final void onStrokeColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.strokeColor = color;
                        // hasStroke follows the current width, so choosing a colour while the
                        // width is 0 leaves the stroke off.
                        if (text.strokeWidth == 0.0F) {
                            text.hasStroke = false;
                        } else {
                            text.hasStroke = true;
                        }
                        text.strokeColor = color;
                        text.strokePaint.setColor(color);
                        text.refresh();
                    }
                }
            }

            public final void onStrokeWidthChanged(int width) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        float strokeWidth = width;
                        text.textStyle.strokeWidth = strokeWidth;
                        text.strokeWidth = strokeWidth;
                        text.strokePaint.setStrokeWidth(strokeWidth);
                        // A width of 0 turns the stroke off; any other width turns it on.
                        if (text.strokeWidth == 0.0F) {
                            text.hasStroke = false;
                        } else {
                            text.hasStroke = true;
                        }
                        text.refresh();
                    }
                }
            }

            public final void onTextColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.textColor = color;
                        text.textColor = color;
                        text.textPaint.setColor(color);
                        text.refresh();
                    }
                }
            }

            public final void onBackgroundColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.backgroundColor = color;
                        // The style always records the colour, but the element and its paint
                        // change only when the text is non-empty.
                        if (text.text.length() > 0) {
                            text.hasBackground = true;
                            text.backgroundColor = color;
                            text.backgroundPaint.setColor(color);
                            // Paint.setColor also replaces the paint's alpha with the colour's own
                            // alpha, so the element's backgroundAlpha is applied again afterwards.
                            text.backgroundPaint.setAlpha(text.backgroundAlpha);
                            text.refresh();
                        }
                    }
                }
            }

            public final void onAlignmentChanged(Layout.Alignment alignment) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.alignment = alignment;
                        text.alignment = alignment;
                        // Alignments other than these three leave alignName unchanged.
                        switch (alignment) {
                            case ALIGN_NORMAL:
                                text.alignName = "left";
                                break;
                            case ALIGN_CENTER:
                                text.alignName = "center";
                                break;
                            case ALIGN_OPPOSITE:
                                text.alignName = "right";
                                break;
                            default:
                                break;
                        }
                        text.refresh();
                    }
                }
            }

            public final void onSpacingChanged(int spacing) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.letterSpacing = spacing;
                        text.letterSpacing = spacing / 500F;
                        // Spacing changes the text layout, so both dirty flags are set before
                        // refresh; the other style setters only refresh.
                        text.layoutDirty.set(true);
                        text.boundsDirty.set(true);
                        text.refresh();
                    }
                }
            }

            public final void onShadowColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        text.textStyle.shadowColor = color;
                        // Picking any shadow colour turns the shadow on. The radius and offsets
                        // already on the element are kept.
                        text.hasShadow = true;
                        text.shadowColor = color;
                        text.textPaint.setShadowLayer(text.shadowRadius, text.shadowDx, text.shadowDy, color);
                        text.refresh();
                    }
                }
            }

            public final void onShadowDxChanged(int offset) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        float value = offset;
                        text.textStyle.shadowDx = value;
                        text.hasShadow = true;
                        // The style keeps the raw slider value, while the element and the paint
                        // use twice that value. Example: slider 5 stores 5 and gives a 10 px
                        // shadow offset.
                        float dx = text.shadowDx = value * 2.0F;
                        text.textPaint.setShadowLayer(text.shadowRadius, dx, text.shadowDy, text.shadowColor);
                        text.updateShadowBounds();
                        text.refresh();
                    }
                }
            }

            public final void onShadowDyChanged(int offset) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelected();
                    if (text != null) {
                        float value = offset;
                        text.textStyle.shadowDy = value;
                        text.hasShadow = true;
                        // Same doubling as the x offset. Example: slider -3 stores -3 and draws
                        // the shadow 6 px upward.
                        float dy = text.shadowDy = value * 2.0F;
                        text.textPaint.setShadowLayer(text.shadowRadius, text.shadowDx, dy, text.shadowColor);
                        text.updateShadowBounds();
                        text.refresh();
                    }
                }
            }
        };
        brushListener = new OnBrushListener() {
            public final void onBrushChanged(int type, int mode, int size) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.currentItem.current;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    editor.brush.BrushLayer current = brushLayer.currentElement;
                    if (current != null) {
                        // The existing item gets status 16 before it is reconfigured.
                        // onBrushFinished later moves every item to status 8.
                        current.setState(16);
                    }
                    // requireNonNull throws NullPointerException at the first null entry, so every
                    // brush item must be non-null before the new settings are applied.
                    for (editor.brush.BrushLayer item : brushLayer.elements) {
                        Objects.requireNonNull(item);
                    }
                    // An existing current item is reused. A new item is created with brushStyle
                    // and added to the layer only when there is none.
                    if (current != null) {
                        current.brushMode = mode;
                        current.setBrushType(type);
                        current.touchEnabled = true;
                        current.setBrushSize(size);
                    } else {
                        editor.brush.BrushLayer item = brushLayer.createBrushElement(brushLayer, activity.brushStyle);
                        item.brushMode = mode;
                        item.setBrushType(type);
                        item.touchEnabled = true;
                        item.setBrushSize(size);
                        brushLayer.addElement(item);
                    }
                    // the panel's colour and magic stamps go to the element with its tool
                    EditorPanel panel = activity.brushPanel;
                    if (panel != null) {
                        editor.brush.BrushLayer element = brushLayer.currentElement;
                        element.setBrushColor(panel.brushColor);
                        element.magicPosition = panel.magicIndex;
                        element.setStampDrawables(element.stampSets[panel.magicIndex]);
                    }
                }
                // Message 4 is posted after 100 ms only while the size preview is visible.
                if (activity.previewImage.getVisibility() == View.VISIBLE) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4, 100L);
                    }
                }
            }

            // Same flow as onBrushChanged, but the chosen pattern path is stored on the item as
            // well.
            public final void onPatternBrushChanged(String pattern, int type, int mode, int size) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.currentItem.current;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    editor.brush.BrushLayer current = brushLayer.currentElement;
                    if (current != null) {
                        current.setState(16);
                    }
                    for (editor.brush.BrushLayer item : brushLayer.elements) {
                        Objects.requireNonNull(item);
                    }
                    if (current != null) {
                        current.brushMode = mode;
                        current.setBrushType(type);
                        current.setBrushSize(size);
                        current.text = pattern;
                    } else {
                        editor.brush.BrushLayer item = brushLayer.createBrushElement(brushLayer, activity.brushStyle);
                        item.brushMode = mode;
                        item.setBrushType(type);
                        item.setBrushSize(size);
                        item.text = pattern;
                        brushLayer.addElement(item);
                    }
                }
            }

            public final void onBrushFinished() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.currentItem.current;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    brushLayer.setVisibility(View.GONE);
                    brushLayer.setDrawingEnabled(false);
                    brushLayer.currentElement = null;
                    if (activity.collageLayer != null) {
                        // Edit mode 1 is set only when a collage layer exists.
                        activity.currentItem.updateVisibility(1);
                    }
                    // Every item, not only the current one, is marked finished, taken out of
                    // painting and editing, reattached to the layer and refreshed.
                    for (editor.brush.BrushLayer item : brushLayer.elements) {
                        item.setState(8);
                        item.isSaved = true;
                        // A zero first matrix value makes the item reset its matrix before it is
                        // attached.
                        if (item.matrixValues[0] == 0.0F) {
                            item.resetMatrix();
                        }
                        item.touchEnabled = false;
                        item.attach(brushLayer);
                        item.isDrawing = false;
                        item.refresh();
                    }
                }
                // The compare button appears only when more than two layers exist.
                if (activity.currentItem.layers.size() > 2) {
                    activity.contrastButton.setVisibility(View.VISIBLE);
                }
                if (activity.editMode == EditorView2.EditorMode.Splicing) {
                    View scroll = activity.scrollView;
                    if (scroll != null) {
                        // Centres the scroll position on the editor. Example: editor height 3000
                        // and scroll view height 1200 give scrollY 1500 - 600 = 900.
                        scroll.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
                    }
                }
                activity.animateToolbar(activity.isMultiplePanelShown);
            }

            public final void onClearToggled(boolean clear) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof BrushLayer) {
                    editor.brush.BrushLayer current = ((BrushLayer) layer).currentElement;
                    if (current != null) {
                        current.setState(16);
                        // true empties the current paths. false replaces them with the first
                        // savedCount saved paths, so savedCount must not exceed the size of
                        // savedPaths. With no saved list, the paths end up empty.
                        if (clear) {
                            if (current.strokes.size() > 0) {
                                current.strokes.clear();
                                current.refresh();
                            }
                        } else {
                            current.strokes.clear();
                            if (current.redoStrokes != null) {
                                for (int i = 0; i < current.strokeCount; i++) {
                                    current.strokes.add(current.redoStrokes.get(i));
                                }
                            }
                            current.refresh();
                        }
                    }
                }
            }

            public final void onBrushSizePreview(float scale, boolean reset) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // A reset shows the preview recentred and keeps its scale. Otherwise only the
                // scale changes.
                if (!reset) {
                    activity.previewImage.setScaleX(scale);
                    activity.previewImage.setScaleY(scale);
                } else {
                    activity.previewImage.setVisibility(View.VISIBLE);
                    activity.previewImage.setTranslationX(0.0F);
                    activity.previewImage.setTranslationY(0.0F);
                }
            }

            /** Starts or ends picking the brush colour from the image on the current element. */
            public final void onPickModeChanged(boolean enabled) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof BrushLayer) {
                    editor.brush.BrushLayer current = ((BrushLayer) layer).currentElement;
                    if (current != null) {
                        current.isMagnifying = enabled;
                    }
                }
            }
        };
        mosaicListener = new OnMosaicListener() {};
        effectListener = new OnEffectListener() {
            public final void onApply() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.editorView != null) {
                    EffectLayer layer = activity.effectLayer;
                    RenderTask task;
                    // The effect layer is created on the first apply with type 4, added to the
                    // layer manager, and layer 1 is selected. Later applies reuse it.
                    if (layer != null) {
                        task = layer.createTask();
                    } else {
                        activity.effectLayer = new EffectLayer(activity, activity.cacheHelper);
                        task = activity.effectLayer.createTask();
                        EffectLayer created = activity.effectLayer;
                        created.layerType = 4;
                        activity.currentItem.add(created);
                        activity.currentItem.selectIndex(1);
                    }
                    activity.applyFilter(task);
                }
                if (!activity.keepCompareVisible) {
                    activity.contrastButton.setVisibility(View.GONE);
                    activity.keepCompareVisible = false;
                }
            }
        };
        colorPickListener = new OnColorPickListener() {
            public final void onPickModeChanged(boolean enabled) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(enabled);
                }
                if (enabled) {
                    // The gesture layout's touch state is reset before it is blocked for colour
                    // picking.
                    activity.gestureLayout.resetTouch();
                    activity.gestureLayout.setCanOperate(false);
                    activity.gestureEnabled = false;
                } else {
                    activity.gestureLayout.setCanOperate(true);
                    activity.gestureEnabled = true;
                }
            }
        };
        whiteBalanceListener = new OnWhiteBalanceListener() {
            public final void onValueChanged(float value, boolean committed) {
                AdjustLayer layer = PhotoEditorActivity.this.adjustLayer;
                if (layer != null) {
                    layer.setTemperature(value);
                    AdjustLayer current = PhotoEditorActivity.this.adjustLayer;
                    // The adjust layer previews while the value is not yet committed.
                    current.previewing = !committed;
                    current.update();
                }
            }

            public final void onReset() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureEnabled = true;
                activity.setOperationsHidden(false);
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(false);
                }
                AdjustLayer layer = activity.adjustLayer;
                if (layer != null) {
                    // Reset sets the intensity to 10.0, re-enables editing and renders again.
                    layer.setIntensity(10.0F);
                    activity.adjustLayer.setEditable(true);
                    activity.adjustLayer.render();
                }
            }
        };
        curveListener = new OnCurveListener() {
            public final void onReset() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureEnabled = true;
                activity.setOperationsHidden(false);
                AdjustLayer layer = activity.adjustLayer;
                if (layer != null) {
                    layer.setEditable(true);
                    activity.adjustLayer.render();
                }
            }

            public final void onPickModeChanged(boolean enabled) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(enabled);
                }
                // Curve pick mode only flips gestureEnabled; unlike the colour picker, it leaves
                // gestureLayout operable.
                if (enabled) {
                    activity.gestureEnabled = false;
                } else {
                    activity.gestureEnabled = true;
                }
            }

            public final void onCurveChanged(int index, ProcessingSession.Params params, boolean committed) {
                AdjustLayer layer = PhotoEditorActivity.this.adjustLayer;
                if (layer != null) {
                    layer.updateCurve(index, committed, params);
                }
            }

            public final void onCurveDataChanged(CurveData data) {
                AdjustLayer layer = PhotoEditorActivity.this.adjustLayer;
                if (layer != null) {
                    CurveData current = layer.curveData;
                    // Control points and channel are copied into the layer's existing CurveData; a
                    // null on either side does nothing. The layer's own curveChannel selects what
                    // applyCurve uses.
                    if (current != null && data != null) {
                        current.controlPoints = data.controlPoints;
                        current.channel = data.channel;
                        layer.applyCurve(layer.curveChannel, current);
                    }
                }
            }
        };
        seekBarListener = new OnSeekBarStateListener() {
            public final void onSeekBarVisibilityChanged(boolean visible) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // UI changes are skipped once the activity is destroyed or finishing.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    int visibility = activity.contrastButton.getVisibility();
                    // The compare button is shown when the seek bar appears and is never hidden
                    // here.
                    if (visibility == View.GONE && visible) {
                        activity.contrastButton.setVisibility(View.VISIBLE);
                    }
                    activity.fxSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                    activity.fxTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        activity.bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (visible) {
                        // The bar gets the dark background only when visible under a non-default
                        // theme; otherwise it is transparent.
                        if (activity.theme != EditorView2.BackgroundStyle.DEFAULT) {
                            activity.bottomBar.setBackgroundColor(activity.getResources().getColor(R.color.editor_black_five));
                            return;
                        }
                    }
                    activity.bottomBar.setBackgroundColor(0);
                }
            }

            public final void onProgressChanged(int progress) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (!activity.isDestroyed()) {
                    activity.fxSeekBar.setProgress(progress);
                }
            }

            public final void onSeekBarStateChanged(boolean enabled, boolean showHint, boolean locked) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // The locked flag is recorded even when the UI updates are skipped.
                activity.seekBarLocked = locked;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.fxSeekBar.setEnabled(enabled);
                    if (activity.bottomBar.getVisibility() == View.GONE) {
                        activity.bottomBar.setVisibility(View.VISIBLE);
                    }
                    if (!enabled && showHint) {
                        // The hint appears only when the bar is disabled and showHint is true. It
                        // uses the application context.
                        Toast.makeText(activity.getApplication(), "no selected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        labelLayerListener = new LabelLayer.Listener() {};
        blendListener = new OnBlendListener() {
            public final void onModeChanged(int mode, int eraseType) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                int editorFlags = PhotoEditorActivity.MESSAGE_RESET_FLAG;
                activity.setOperationsHidden(true);
                // Mode 0 makes the blend layer current, shows the eraser layer without editing,
                // and hides the blend layer with erasing off. Any other mode switches to the
                // eraser.
                if (mode == 0) {
                    activity.currentItem.select(activity.dualExposureLayer);
                    DoodleLayer eraser = activity.dualExposureDoodleLayer;
                    if (eraser != null) {
                        eraser.setEditing(false);
                        activity.dualExposureDoodleLayer.setVisibility(View.VISIBLE);
                    }
                    Layer layer = activity.currentItem.current;
                    if (layer instanceof DualExposureLayer) {
                        DualExposureLayer blend = (DualExposureLayer) layer;
                        blend.setVisibility(View.GONE);
                        blend.setEditing(false);
                        BlendSticker item = blend.currentElement;
                        if (item != null) {
                            item.setState(8);
                            item.locked = false;
                        }
                    }
                } else {
                    DoodleLayer eraser = activity.dualExposureDoodleLayer;
                    if (eraser != null) {
                        activity.currentItem.select(eraser);
                        activity.dualExposureDoodleLayer.setVisibility(View.GONE);
                        activity.dualExposureDoodleLayer.setEditing(true);
                        DoodleSticker item = activity.dualExposureDoodleLayer.currentElement;
                        // The erase item is configured only when an adjust layer exists.
                        if (item != null && activity.adjustLayer != null) {
                            item.setState(16);
                            item.locked = true;
                            item.setBrushMode(eraseType);
                        }
                    }
                }
            }

            public final void onApply(boolean apply) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                LayerDocumentView imageEngine = activity.cacheHelper;
                // needsRender is set only when apply is true, but pending blend and eraser items
                // are committed in both cases.
                if (imageEngine != null && apply) {
                    imageEngine.needsRender = true;
                }
                EditorContext blend = activity.dualExposureLayer;
                if (blend != null) {
                    BlendSticker item = (BlendSticker) blend.currentElement;
                    if (item != null) {
                        blend.removeElement(item);
                        activity.dualExposureLayer.finishEdit();
                    }
                }
                EditorContext eraser = activity.dualExposureDoodleLayer;
                if (eraser != null) {
                    DoodleSticker item = (DoodleSticker) eraser.currentElement;
                    if (item != null) {
                        eraser.removeElement(item);
                        activity.dualExposureDoodleLayer.finishEdit();
                    }
                }
            }

            public final void onAlphaChanged(int alpha) {
                Layer layer = PhotoEditorActivity.this.currentItem.current;
                if (layer instanceof DualExposureLayer) {
                    DualExposureLayer blend = (DualExposureLayer) layer;
                    blend.setEditing(false);
                    BlendSticker item = blend.currentElement;
                    if (item != null) {
                        item.locked = false;
                        item.alpha = alpha;
                        item.paint.setAlpha(alpha);
                        item.refresh();
                    }
                }
            }

            public final void onEraseStart(int eraseType) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // The gesture layout is reset and blocked before erasing starts.
                activity.gestureLayout.resetTouch();
                activity.gestureLayout.setCanOperate(false);
                DoodleLayer eraser = activity.dualExposureDoodleLayer;
                if (eraser != null) {
                    activity.currentItem.select(eraser);
                    activity.dualExposureDoodleLayer.setVisibility(View.GONE);
                    activity.dualExposureDoodleLayer.setEditing(true);
                    DoodleSticker item = activity.dualExposureDoodleLayer.currentElement;
                    if (item != null) {
                        item.setState(16);
                        item.locked = true;
                        item.setBrushMode(eraseType);
                    }
                }
            }

            public final void onBlendModeSelected(BitmapStyle info) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                DualExposureLayer dualExposureLayer = activity.dualExposureLayer;
                if (dualExposureLayer != null) {
                    activity.currentItem.select(dualExposureLayer);
                }
                Layer layer = activity.currentItem.current;
                if (layer instanceof DualExposureLayer) {
                    DualExposureLayer blend = (DualExposureLayer) layer;
                    blend.setEditing(false);
                    BlendSticker item = blend.currentElement;
                    if (item != null) {
                        item.locked = false;
                        int blendMode = item.blendModeIndex = info.alpha;
                        // info.alpha (the mode's place in the panel's list) indexes the xfermodes
                        // array, so it must lie within that array.
                        Xfermode xfermode = item.blendModes[blendMode];
                        item.paint.setXfermode(xfermode);
                        item.refresh();
                    }
                }
            }

            public final void onStrokeWidthChanged(int width) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EditorContext eraser = activity.dualExposureDoodleLayer;
                if (eraser != null) {
                    eraser.setVisibility(View.GONE);
                    activity.dualExposureDoodleLayer.setEditing(true);
                    DoodleSticker item = activity.dualExposureDoodleLayer.currentElement;
                    if (item != null) {
                        // The erase paint and the preview paint always get the same width.
                        float strokeWidth = item.strokeWidth = width;
                        item.eraserPaint.setStrokeWidth(strokeWidth);
                        item.strokePaint.setStrokeWidth(item.strokeWidth);
                    }
                }
            }

            public final void onPanelToggled(boolean editing) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                int editorFlags = PhotoEditorActivity.MESSAGE_RESET_FLAG;
                activity.setOperationsHidden(editing);
            }
        };
        stickerSelectListener = new OnStickerSelectListener() {};
        cutoutListener = new OnCutoutListener() {};
        ratioListener = new OnRatioListener() {};
    }


    /**
     * Sets the editor up again in the named mode ("single", "collage", "free", "poster",
     * "splicing"), from the emptied layer set that the mode switch leaves.
     */
    public final void setupEditor(String modeName, boolean firstLoad) {
        for (EditorView2.EditorMode mode : EditorView2.EditorMode.values()) {
            if (mode.name().equalsIgnoreCase(modeName)) {
                editMode = mode;
            }
        }
        configureEditorMode(this);
    }


    /**
     * Puts a new tool bar in place of the old one, so that its tools follow the new mode.
     */
    public static void refreshCategories(PhotoEditorActivity activity) {
        Bundle arguments = activity.categoryFragment.getArguments();
        activity.categoryFragment = new CategoryMainFragment();
        activity.categoryFragment.setArguments(arguments);
        activity.fragmentManager.beginTransaction()
                .replace(R.id.editor_categoryFragment, activity.categoryFragment, null).commit();
    }


    public static void configureEditorMode(PhotoEditorActivity activity) {
        // Sticker data loads on a separate thread so the UI thread is not blocked. The started
        // flag keeps run() from being launched twice for the same panel.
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
        // The usable editor height leaves room for the status bar and three action-bar heights.
        // For example, 2340 − 63 − 3 × 144 = 1845 px.
        view.setScreenHeight(metrics.heightPixels - activity.statusBarHeight - actionBarHeight * 3);
        EditorView2.EditorMode mode = activity.editMode;
        if (mode == EditorView2.EditorMode.Collage) {
            activity.initEditorViews();
            activity.toolbar.setTitle(R.string.editor_collage);
            activity.gestureLayout.setCanOperate(false);
            activity.scrollView.setCanScroll(false);
            activity.registerLayoutListener(activity.gestureLayout);
            activity.registerLayoutListener(activity.scrollView);
        } else if (mode == EditorView2.EditorMode.Free) {
            LayerDocumentView cacheHelper = activity.cacheHelper;
            // The background layer is created only once and only when a renderer and layer list
            // already exist, so entering this mode again does not stack backgrounds.
            if (cacheHelper != null && activity.currentItem != null && activity.freeBackgroundLayer == null) {
                activity.freeBackgroundLayer = new FreeBackgroundLayer(activity, cacheHelper);
                activity.freeBackgroundLayer.setShowColor(true);
                // -1 is 0xFFFFFFFF, which is opaque white.
                activity.freeBackgroundLayer.setColor(-1);
                ArrayList<Uri> uris = activity.imageUris;
                if (uris != null && uris.get(0) != null) {
                    // The first image's URI becomes the default background source.
                    activity.freeBackgroundLayer.setPath(activity.imageUris.get(0).toString());
                }
                activity.currentItem.add(activity.freeBackgroundLayer);
                activity.currentItem.updateVisibility(1);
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
            activity.backIcon.setVisibility(View.GONE);
            activity.registerLayoutListener(activity.gestureLayout);
            activity.registerLayoutListener(activity.scrollView);
            activity.gestureLayout.setCanOperate(true);
            activity.scrollView.setCanScroll(false);
        } else if (mode == EditorView2.EditorMode.Poster) {
            activity.fixedLayout = true;
            activity.gestureLayout.setCanOperate(false);
            activity.toolbar.setTitle(R.string.editor_poster);
            ArrayList<Uri> uris = activity.imageUris;
            // With exactly one image, the title arrow is hidden and the toolbar cannot be clicked.
            if (uris != null && uris.size() == 1) {
                activity.backIcon.setVisibility(View.GONE);
                activity.toolbar.setClickable(false);
            }
            activity.scrollView.setCanScroll(false);
            activity.registerLayoutListener(activity.scrollView);
            activity.registerLayoutListener(activity.gestureLayout);
        } else if (mode == EditorView2.EditorMode.Splicing) {
            // Splicing is the only mode here that lets the scroll view scroll, because the spliced
            // image can be taller than the screen.
            activity.fixedLayout = true;
            activity.scrollView.setCanScroll(true);
            activity.gestureLayout.setCanOperate(false);
            LayerDocumentView cacheHelper = activity.cacheHelper;
            if (cacheHelper != null && activity.currentItem != null && activity.splicingBackgroundLayer == null) {
                SplicingBackgroundLayer backgroundLayer = new SplicingBackgroundLayer(activity, cacheHelper);
                activity.splicingBackgroundLayer = backgroundLayer;
                backgroundLayer.showColor = true;
                backgroundLayer.customImage = false;
                // -1 is opaque white, the starting background before any layout is applied.
                backgroundLayer.color = -1;
                backgroundLayer.reset();
                ArrayList<Uri> uris = activity.imageUris;
                if (uris != null) {
                    activity.splicingBackgroundLayer.imageSize = uris.size();
                }
                activity.currentItem.add(activity.splicingBackgroundLayer);
                activity.currentItem.updateVisibility(1);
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
        // This runs after the per-mode branches, so for new multiple selections it overrides
        // whatever title they set.
        if (activity.isNewMultiple) {
            activity.toolbar.setTitle("");
            activity.loadingAnimation.setVisibility(View.GONE);
        }
    }


    /**
     * A non-null fragment means an edit panel is open, so undo and redo are hidden. Passing null
     * restores them.
     */
    public static void onFloatFragmentChanged(PhotoEditorActivity activity, Fragment fragment) {
        if (fragment != null) {
            activity.redoButton.setVisibility(View.GONE);
            activity.undoButton.setVisibility(View.GONE);
        } else {
            activity.showUndoRedoButtons();
        }
    }


    public static void showText(PhotoEditorActivity activity) {
        // Nothing below runs unless ImageUtils.canEdit returns true for the current intent and
        // mode.
        if (DensityUtils.prepareLayout(activity, activity.editorName, activity.intentAction, activity.intentUri,
                activity.intentFrom, activity.downloadTipTitle, activity.imageUris, activity.downloadTipContent,
                activity.pendingIndex, activity.editMode.toString(), activity.jumpAppTipTitle, activity.isCollage)) {
            CategoryMainFragment categoryFragment = activity.categoryFragment;
            if (categoryFragment != null) {
                categoryFragment.hide(200, true);
            }
            activity.textInputMode = true;
            Layer current = activity.currentItem.current;
            if (current instanceof TextLayer) {
                TextElement element = ((TextLayer) current).currentElement;
                if (element != null) {
                    element.setState(16);
                    element.update();
                }
            }
            activity.titleText.setVisibility(View.GONE);
            activity.cancelTextButton.setVisibility(View.VISIBLE);
            // Text input is capped at 999 characters.
            activity.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
            activity.editText.setText("");
            activity.editText.setFocusable(true);
            activity.editText.setFocusableInTouchMode(true);
            activity.editText.requestFocus();
            activity.inputMethodManager.showSoftInput(activity.editText, 0);
            SpannableStringBuilder builder = new SpannableStringBuilder(activity.getResources()
                    .getString(R.string.fenvaro_type_something));
            activity.editText.setHint(builder);
            // The hint text is also appended to the new element as its placeholder content. The
            // text layer is only created when that resource string is non-empty.
            if (!TextUtils.isEmpty(builder)) {
                TextLayer textLayer = new TextLayer(activity, activity.cacheHelper);
                activity.currentItem.add(textLayer);
                TextElement element = new TextElement(textLayer);
                // The element records whether a collage layer exists when it is created.
                element.inCollage = activity.collageLayer != null;
                element.posterListener = activity;
                if (!TextUtils.isEmpty(builder)) {
                    element.append(builder);
                    textLayer.editing = true;
                    textLayer.addElement(element);
                    activity.keyboardOkButton.setVisibility(View.VISIBLE);
                }
            }
            if (activity.editMode == EditorView2.EditorMode.Splicing) {
                // Center the new text vertically in the visible part of the long image
                activity.scrollView.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
            }
        }
    }


    public static void showCutoutBackground(PhotoEditorActivity activity, String path) {
        EditorCutoutBackgroundFragment fragment = new EditorCutoutBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", path);
        // This requires bitmapTask to be set. Width and height are sent as 0 if the source
        // bitmap has not been decoded yet.
        Bitmap widthBitmap = activity.bitmapTask.sourceBitmap;
        bundle.putInt("key_image_width", widthBitmap != null ? widthBitmap.getWidth() : 0);
        Bitmap heightBitmap = activity.bitmapTask.sourceBitmap;
        bundle.putInt("key_image_height", heightBitmap != null ? heightBitmap.getHeight() : 0);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "EditorCutoutBackgroundFragment");
        // DialogFragment.show commits asynchronously, so the listener is assigned before the
        // fragment attaches.
        fragment.listener = new PanelCallbackListener(activity);
    }


    public static void loadImages(PhotoEditorActivity activity) {
        if (activity.imageUris != null) {
            // Because && binds tighter than ||, this reads as Single, or (isNewMultiple and
            // recordOrigin). In those cases an ORIGIN session goes into history first, giving undo
            // a base state.
            if (activity.editMode == EditorView2.EditorMode.Single || activity.isNewMultiple && activity.recordOrigin) {
                EditSession session = new EditSession();
                session.editType = EditHistory.EditType.ORIGIN;
                session.layers = new ArrayList<>();
                session.imageUris = activity.imageUris;
                session.viewWidth = activity.imageWidth;
                session.viewHeight = activity.imageHeight;
                session.maxHeight = activity.maxSize;
                activity.addHistory(session);
            }
            EditorView2.EditorMode mode = activity.editMode;
            // Poster and splicing layouts arrive through LiveData observed on the activity's
            // lifecycle. The layout is applied in the observer, not here.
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
                // A PNG source is saved as PNG, which keeps its transparency; any other takes the stored
                // save format
                if (!TextUtils.isEmpty(activity.imagePath)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // inJustDecodeBounds reads only the header, so no pixels are allocated. An
                    // unreadable file leaves outMimeType null, which falls through to the stored format.
                    BitmapFactory.decodeFile(activity.imagePath, options);
                    String outMimeType = options.outMimeType;
                    if ("image/png".equals(outMimeType)) {
                        activity.isTransparentBackground = true;
                        activity.outputFormat = "png";
                    } else if ("image/webp".equals(outMimeType)) {
                        activity.outputFormat = activity.saveFormat;
                        activity.isTransparentBackground = false;
                    } else if ("image/jpeg".equals(outMimeType)) {
                        activity.outputFormat = activity.saveFormat;
                        activity.isTransparentBackground = false;
                    } else {
                        activity.outputFormat = activity.saveFormat;
                        activity.isTransparentBackground = false;
                    }
                } else {
                    activity.outputFormat = activity.saveFormat;
                    activity.isTransparentBackground = false;
                }
                SingleImageLayer layer = new SingleImageLayer(activity, activity.cacheHelper);
                activity.bitmapTask = layer;
                // A deviceLevel of 0 or below uses a fixed 3000 px cap. Otherwise the cap is the
                // editor view's maximum size.
                if (activity.deviceLevel <= 0) {
                    layer.maxWidth = 3000;
                    layer.maxHeight = 3000;
                } else {
                    int maxWidth = activity.editorView.getMaxWidth();
                    int maxHeight = activity.editorView.getMaxHeight();
                    layer.maxWidth = maxWidth;
                    layer.maxHeight = maxHeight;
                }
                SingleImageLayer imageLayer = activity.bitmapTask;
                imageLayer.imageUri = uri;
                imageLayer.onFilterListener = activity;
                activity.currentItem.add(imageLayer);
                CropControllerView cropController = activity.cropController;
                if (cropController != null) {
                    cropController.setOnCropParamsChangeListener(activity.bitmapTask);
                }
                CropControllerView controller = activity.cropController;
                if (controller != null) {
                    controller.setOnCropParamsChangeListener(activity.bitmapTask);
                }
            } else if (activity.imageUris.size() > 1) {
                EditorView2.EditorMode multiMode = activity.editMode;
                // With several images, only Collage and Free load layouts here. Other modes load
                // nothing in this branch.
                if (multiMode == EditorView2.EditorMode.Collage) {
                    new ViewModelProvider(activity).get(LayoutViewModel.class)
                            .loadLayouts(activity.imageUris.size())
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
     * Each fragment is removed while its reference is still held, then the field is cleared so the
     * next open creates a fresh instance.
     */
    public static void closeCategoryFragments(PhotoEditorActivity activity) {
        activity.removeFragment(activity.currentFragment);
        activity.removeFragment(activity.borderFragment);
        activity.removeFragment(activity.textEditFragment);
        activity.removeFragment(activity.layoutFragment);
        activity.removeFragment(activity.ratioFragment);
        activity.removeFragment(activity.freeLayoutFragment);
        activity.currentFragment = null;
        activity.borderFragment = null;
        activity.textEditFragment = null;
        activity.layoutFragment = null;
        activity.ratioFragment = null;
        activity.freeLayoutFragment = null;
    }


    /**
     * Places a poster layout. An existing poster layer is reused and its bounds are reset to the
     * container size. A new layer gets the item listener and is added to the layer list only once.
     */
    public static void applyPosterLayout(PhotoEditorActivity activity, String layoutName, PosterLayout posterLayout) {
        PosterBackgroundLayer layer = activity.posterLayer;
        ImageLoadTask item;
        if (layer != null) {
            View view = activity.editorContainer;
            if (view != null) {
                int width = view.getWidth();
                int height = activity.editorContainer.getHeight();
                RectF bounds = layer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            PosterBackgroundLayer posterLayer = activity.posterLayer;
            // Clearing applied makes the layer apply the new layout again.
            posterLayer.animating = false;
            posterLayer.path = layoutName;
            posterLayer.bindPosterLayout(posterLayout);
            item = activity.posterLayer.createItem(layoutName);
        } else {
            PosterBackgroundLayer newLayer = activity.posterLayer = new PosterBackgroundLayer(activity, activity.cacheHelper);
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
            posterLayer.animating = false;
            posterLayer.path = layoutName;
            posterLayer.bindPosterLayout(posterLayout);
            PosterBackgroundLayer listenedLayer = activity.posterLayer;
            listenedLayer.tapListener = activity.posterItemListener;
            item = listenedLayer.createItem(layoutName);
            activity.currentItem.add(activity.posterLayer);
        }
        // Both paths end with the item created for the new layout name.
        activity.applyFilter(item);
    }


    /**
     * Applies a splicing layout. resetScroll moves the view back to the top, and layoutChanged
     * records that a layout was chosen.
     */
    public static void applySplicingLayout(PhotoEditorActivity activity, SplicingLayout layout, String path, int position, boolean resetScroll) {
        activity.layoutChanged = true;
        if (resetScroll) {
            activity.scrollView.setScrollY(0);
        }
        activity.layoutSelectPosition = position;
        activity.selectedLayout = layout;
        int width = layout.width;
        int height = layout.height;
        EditorView view = activity.editorView;
        if (view != null && layout.fixedRatio) {
            // The aspect ratio is applied only for fixed-ratio layouts. 1080 × 1920 gives 0.5625,
            // and a height of 0 would give an infinite ratio.
            view.setRadio(width * 1.0F / height);
        }
        // The layout must be set before the next lines, because contentSize, bounds and border are
        // read from the splicing layer.
        activity.doodleController.setLayout(layout, true);
        SplicingBackgroundLayer backgroundLayer = activity.splicingBackgroundLayer;
        if (backgroundLayer != null) {
            String backgroundName = layout.backgroundName;
            backgroundLayer.fixedRatio = layout.fixedRatio;
            backgroundLayer.contentSize = activity.doodleController.getContentSize();
            SplicingBackgroundLayer targetLayer = activity.splicingBackgroundLayer;
            SplicingLayer doodleController = activity.doodleController;
            RectF bounds = doodleController.bounds;
            float borderWidth;
            // Scale the border from layout units to the current view size
            if (bounds != null && doodleController.layout != null) {
                // Layout units are converted to view pixels. With bounds 540 wide, a layout 1080
                // wide and a border of 20, the border is drawn 10 px wide.
                float scale = bounds.width() / doodleController.layout.width;
                borderWidth = doodleController.border * scale;
            } else {
                borderWidth = doodleController.border;
            }
            targetLayer.borderWidth = borderWidth;
            // A non-empty backgroundName selects an asset image. Otherwise backgroundColor is
            // used.
            if (!TextUtils.isEmpty(backgroundName)) {
                SplicingBackgroundLayer imageLayer = activity.splicingBackgroundLayer;
                imageLayer.showColor = false;
                String assetPath = "editor_splicing/layouts2/" + layout.backgroundName;
                imageLayer.backgroundPath = assetPath;
                if (!TextUtils.isEmpty(assetPath)) {
                    imageLayer.backgroundImage = DensityUtils.loadImage(imageLayer.context, assetPath);
                }
                imageLayer.reset();
            } else {
                SplicingBackgroundLayer colorLayer = activity.splicingBackgroundLayer;
                colorLayer.showColor = true;
                String color = layout.backgroundColor;
                colorLayer.customImage = false;
                // backgroundColor must be a string Color.parseColor accepts, such as "#FFFFFF".
                // Anything else throws.
                colorLayer.color = Color.parseColor(color);
                colorLayer.reset();
            }
        }
        // Listeners are notified only after the layer and its background reflect the new layout.
        activity.onSplicingLayoutChanged(path, layout);
    }


    /**
     * Opens the category float panel over the editor, with the bottom panel and main tools hidden.
     * imageUris must be non-null.
     */
    public static void showCategoryFloat(PhotoEditorActivity activity) {
        activity.categoryContainer.setVisibility(View.VISIBLE);
        activity.setBottomBarVisible(false);
        activity.categoryFragment.hide(0, true);
        activity.categoryShown = true;
        FragmentManager manager = activity.fragmentManager;
        FragmentTransaction transaction = manager.beginTransaction();
        // floatFragment and categoryFloatFragment refer to the same instance.
        activity.floatFragment = activity.categoryFloatFragment = new EditorMainFragment();
        activity.categoryContainer.setBackgroundColor(Color.TRANSPARENT);
        Bundle bundle = new Bundle();
        bundle.putInt("imageSize", activity.imageUris.size());
        bundle.putInt("mode", activity.editMode == EditorMode.Splicing ? EditorMainFragment.MODE_SPLICING : 0);
        bundle.putBoolean("isNewMultiple", activity.isNewMultiple);
        bundle.putString("key_select_path", activity.selectPath);
        bundle.putInt("layoutSelectPosition", activity.layoutSelectPosition);
        bundle.putBoolean("key_is_domestic", activity.domestic);
        bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
        activity.categoryFloatFragment.setArguments(bundle);
        // Pop animations are 0 because this transaction is not added to the back stack.
        transaction.setCustomAnimations(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
        // Using replace keeps at most one fragment in the float container.
        transaction.replace(R.id.editor_categoryFloatFragment, activity.categoryFloatFragment, null);
        transaction.commit();
    }


    public static void readImageSize(PhotoEditorActivity activity, Context context, Uri uri) {
        try {
            ExifInterface exif;
            // This assignment also sets imagePath, which loadImages later uses to pick the output
            // format. If no file path resolves and the platform is newer than API 24, EXIF is read
            // from the content stream; otherwise it is read from the path.
            if (TextUtils.isEmpty(activity.imagePath = ImageUtils.getPath(context, uri)) && Build.VERSION.SDK_INT > 24) {
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    exif = new ExifInterface(in);
                }
            } else {
                exif = new ExifInterface(activity.imagePath);
            }
            // If a size tag is missing, Integer.valueOf(null) throws NumberFormatException. The
            // catch below absorbs it and leaves imageWidth and imageHeight as they were, so the
            // provider fallback runs.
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
                    // Media document IDs have the form "type:id", and the part after the colon is
                    // the MediaStore _id, so "image:42" queries _id = 42.
                    String[] selectionArgs = {documentId.split(":")[1]};
                    size = ImageUtils.queryImageSize(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download document IDs are parsed as a numeric row ID and appended to the
                    // public downloads URI.
                    try {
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
            if (activity.imageWidth == 0 || activity.imageHeight == 0) {
                // Last resort is a square the size of the shorter screen side. A 1080x2340 screen
                // gives 1080x1080.
                activity.imageWidth = activity.imageHeight = Math.min(activity.screenWidth, activity.screenHeight);
            }
        }
    }


    /**
     * The tool bar's host (CategoryMainFragment): each tool opener is a categoryListener method.
     */
    public final class PhotoEditorCallbacks implements app.editor.contract.CategoryListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public final void showLayouts() {
            categoryListener.onCollageLayoutClick();
        }

        public final void showAspectRatio() {
            categoryListener.onRatioClick();
        }

        public final void showBorder() {
            categoryListener.onBorderClick();
        }

        public final void showSecondLayout() {
            categoryListener.onFreeLayoutClick();
        }

        public final void showMultipleLayout() {
            categoryListener.onEditPanelClick();
        }

        public final void setPosterEnabled(boolean show) {
            categoryListener.onPosterLayoutClick(show);
        }

        public final void setSplicingEnabled(boolean show) {
            categoryListener.onSplicingLayoutClick(show);
        }

        /** The beauty button leaves the editor for the screen that opened it. */
        @Override
        public final void onClose() {
            finish();
        }
    }

    /**
     * The filter panel's host (FxFragment): the fx seek bar's progress, state and visibility.
     */
    public final class EditorCallbacks implements EditorUtils {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public final void setProgress(int progress) {
            seekBarListener.onProgressChanged(progress);
        }

        public final void setToolbarState(boolean enabled, boolean showHint, boolean locked) {
            seekBarListener.onSeekBarStateChanged(enabled, showHint, locked);
        }

        public final void setLoading(boolean visible) {
            seekBarListener.onSeekBarVisibilityChanged(visible);
        }
    }

    /**
     * The focus panel's host (FocusEditorFragment): picks the blur mode of the single image and
     * previews its parameters.
     */
    public final class EditorCallbackImpl implements app.editor.contract.EditorCallback2, app.editor.contract.EditorCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        /** While the panel is active, touches on the image go to the panel, not to gestures. */
        public final void setActive(boolean active) {
            gestureEnabled = !active;
        }

        /** The panel is gone: the compare view and the operations come back, as after OK. */
        public final void onPanelClosed() {
            showComparison = true;
            setOperationsHidden(false);
        }

        public final void selectEffect(int mode, EditHistory.EditType editType, boolean commit) {
            if (bitmapTask != null) {
                bitmapTask.enterMode(mode, commit, editType);
            }
        }

        /** The round blur's bars: the blur takes their strength and gradient and shows again. */
        public final void updateFilter(FilterParameters params) {
            SingleImageLayer layer = bitmapTask;
            if (layer != null && layer.balanceOperation != null) {
                layer.balanceOperation.setIntensity(params.getIntensity());
                layer.balanceOperation.setGradientRadius(params.getGradientRadius());
                layer.recordAdjustment(layer.balancePaths, layer.balanceOperation);
            }
        }

        /** The splicing cover panel has slid out: it is removed. */
        public void onPanelHidden() {
            splicingLayoutListener.onClose();
        }
    }

    /**
     * The skin smoothing panel's host (SkinSmoothFragment): in paint mode the image takes brush
     * strokes, so the gesture layout is locked.
     */
    public final class SessionHost implements app.editor.contract.EditorSession {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public final void setPaintMode(boolean paint) {
            gestureLayout.setCanOperate(!paint);
        }
    }

    /**
     * Reads the save size preference off the main thread. Splicing defaults to 1080 and every
     * other mode to 1920. onPostExecute runs on the main thread and configures the editor mode
     * only after the size is known.
     */
    public final class ImageSizeTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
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
            if (!activity.isNewMultiple) {
                activity.loadingAnimation.setVisibility(View.GONE);
            }
            PhotoEditorActivity.configureEditorMode(PhotoEditorActivity.this);
        }
    }


    public final void setWBalanceMode(boolean enable) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(enable);
        }
        if (enable) {
            EditorGestureFrameLayout gesture = gestureLayout;
            if (gesture.active) {
                gesture.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }
        if (enable && contrastButton.getVisibility() == View.VISIBLE) {
            contrastButton.setVisibility(View.GONE);
            awaitingResult = true;
        } else if (awaitingResult) {
            contrastButton.setVisibility(View.VISIBLE);
        }
    }


    public final void onBackgroundBlurChanged(int blur, AspectRatio ratio) {
        this.backgroundBlur = blur;
        EditorView view = editorView;
        if (view != null) {
            AspectRatio current = view.getRatio();
            AspectRatio target = current == null ? AspectRatio.OneToOne : current;
            Pair<Integer, Integer> size = ImageSaver.PhotoSize.P1920.convert(target);
            if (backgroundEditor != null) {
                float max = Math.max(size.first * 1.0F / editorView.getEditorWidth(),
                        size.second * 1.0F / editorView.getEditorHeight());
                BackgroundLayer layer = backgroundEditor;
                layer.blurScale = max;
                layer.blurRadius = blur;
            }
        }
    }


    /**
     * Reuses the existing splicing layer or creates one, and sizes its bounds to the container in
     * both cases. A new layer gets its callback before its background is created and is added to
     * the item only once. editing is cleared before the layout is set.
     */
    public final void onSplicingLayoutChanged(String type, SplicingLayout layout) {
        SplicingLayer layer = doodleController;
        SplicingBackgroundLoader background;
        if (layer != null) {
            View container = editorContainer;
            if (container != null) {
                int width = container.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = layer.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            SplicingLayer current = doodleController;
            current.editing = false;
            current.splicingType = type;
            current.setLayout(layout, false);
            background = doodleController.createBackground(type);
        } else {
            SplicingLayer created = doodleController = new SplicingLayer(this, cacheHelper);
            created.cellListener = splicingCellListener;
            View container = editorContainer;
            if (container != null) {
                int width = container.getWidth();
                int height = editorContainer.getHeight();
                RectF bounds = created.bounds;
                if (bounds != null) {
                    bounds.set(0.0F, 0.0F, width, height);
                }
            }
            SplicingLayer sized = doodleController;
            editorView.getMaxWidth();
            sized.maxHeight = editorView.getMaxHeight();
            SplicingLayer configured = doodleController;
            configured.editing = false;
            configured.splicingType = type;
            configured.setLayout(layout, false);
            SplicingLayer withCallback = doodleController;
            withCallback.callback = splicingCallback;
            background = withCallback.createBackground(type);
            currentItem.add(doodleController);
        }
        applyFilter(background);
    }


    /**
     * With edits in the history, only the dialog is shown (discard them, or stay). Otherwise the
     * result is sent from onClosed after the interstitial ad, or right away if no ad was shown.
     * Both paths send the same extras, and -1 is RESULT_OK.
     */
    public final void exitToHome() {
        // The tools push their steps to the history themselves: a step there counts as an edit.
        hasUndoSteps = hasUndoSteps || editHistory != null && editHistory.historyList.size() > 1;
        if (hasUndoSteps) {
            ExitDialog dialog = new ExitDialog(this);
            dialog.listener = new ExitCallback(dialog);
            dialog.show();
        } else if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(this, "", new PromotionConfig() {
            @Override
            public final void onClosed() {
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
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
     * Undo and redo appear only with more than one history step, so a single entry does not count.
     * The contrast button follows hasUndoSteps without recomputing it.
     */
    public final void updateHistoryButtons() {
        EditHistory history = this.editHistory;
        if (history != null && history.historyList.size() > 1) {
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
     * Unlike updateHistoryButtons, this recomputes hasUndoSteps from the history, and all three
     * buttons follow it.
     */
    public final void showUndoRedoButtons() {
        EditHistory history = this.editHistory;
        boolean hasSteps = true;
        if (history == null || history.historyList.size() <= 1) {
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


    /**
     * The background panel's colour pick (its colour and place in the list; -1 for a custom
     * colour): recorded for the panel's next opening and shown on the collage background.
     */
    @Override
    public final void setScrollPosition(int color, int colorPosition) {
        BackgroundState state = obtainBackgroundState();
        state.selectColor = color;
        state.colorPosition = colorPosition;
        state.isShowColor = true;
        state.isCustomImage = false;
        backgroundListener.onColorSelected(color, colorPosition);
    }


    /**
     * Other fragments leave the layer type as it is.
     */
    public final void updateLayerType(Fragment fragment) {
        // Drawing tools render in software below API 28.
        if (fragment instanceof EditorPanel || fragment instanceof MosaicFragment) {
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
                // From API 28 on, the layer type is cleared.
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }


    /**
     * Bits 0x30 are the night-mode mask of Configuration.uiMode, and 32 means night mode is on. An
     * unforced call with an unchanged night mode does nothing. An empty theme returns early even
     * when forced. When following the system, the night mode overrides the passed theme.
     */
    public final void applyUiTheme(String theme, boolean force) {
        int nightMode = getResources().getConfiguration().uiMode & 0x30;
        if (!force && nightMode == uiMode || TextUtils.isEmpty(theme)) {
            return;
        }
        if (followSystem) {
            if (nightMode == 32) {
                theme = "default";
            } else {
                theme = "white";
            }
        }
        editorStyle2 = theme;
        if ("white".equals(theme)) {
            editorStyle = BackgroundStyle.WHITE;
            primaryColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        } else {
            editorStyle = BackgroundStyle.DEFAULT;
            primaryColor = getResources().getColor(R.color.editor_colorBackground);
            backgroundColor = getResources().getColor(R.color.editor_colorPrimary);
        }
        if (!force) {
            applyThemeColors();
        }
        // This is recorded last, so the next unforced call with the same mode is skipped.
        uiMode = nightMode;
    }


    @Override
    public final void onBackgroundSelected(CollageBackground background) {
        LayerDocumentView document = cacheHelper;
        if (document != null) {
            BackgroundLayer layer = backgroundEditor;
            ImageLoadTask loader;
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
            applyFilter(loader);
        }
    }


    /**
     * The text layer is added to the item even for empty text, but an element is configured and
     * added only when the text is not empty.
     */
    public final void addTextSticker(Editable text, TextStyle2 style) {
        TextLayer textLayer = new TextLayer(this, cacheHelper);
        currentItem.add(textLayer);
        TextElement element = new TextElement(textLayer);
        CollageLayer collage = this.collageLayer;
        element.inCollage = collage != null;
        element.posterListener = this;
        if (!TextUtils.isEmpty(text)) {
            element.append(text);
            element.refreshLayout();
            element.textStyle = style;
            Typeface typeface = element.loadTypeface(element.fontName = style.fontName);
            element.textPaint.setTypeface(typeface);
            element.strokePaint.setTypeface(typeface);
            element.styleApplied = true;
            // Shadow offsets are doubled and the radius is raised by one, so a style radius of 0
            // still draws a 1px shadow.
            element.shadowDx = style.shadowDx * 2.0F;
            element.shadowDy = style.shadowDy * 2.0F;
            element.shadowRadius = style.shadowRadius + 1.0F;
            int textAlpha = element.textAlpha = style.textAlpha;
            element.textPaint.setAlpha(textAlpha);
            float strokeWidth = element.strokeWidth = style.strokeWidth;
            element.strokePaint.setStrokeWidth(strokeWidth);
            element.hasBackground = true;
            int bgColor = element.backgroundColor = style.backgroundColor;
            element.backgroundPaint.setColor(bgColor);
            int bgAlpha = element.backgroundAlpha = style.backgroundAlpha;
            element.backgroundPaint.setAlpha(bgAlpha);
            int textColor = element.textColor = style.textColor;
            element.textPaint.setColor(textColor);
            float textSize = element.textSize = element.baseTextSize + style.textSizeOffset;
            element.textPaint.setTextSize(textSize);
            element.strokePaint.setTextSize(element.textSize);
            // The stroke is drawn only for a nonzero width.
            if (element.strokeWidth == 0.0F) {
                element.hasStroke = false;
            } else {
                element.hasStroke = true;
            }
            int strokeColor = element.strokeColor = style.strokeColor;
            element.strokePaint.setColor(strokeColor);
            element.shadowColor = style.shadowColor;
            element.textureIndex = style.textureIndex;
            // Style spacing is scaled down by 500, so 50 becomes a letter spacing of 0.1 em.
            float letterSpacing = element.letterSpacing = style.letterSpacing / 500.0F;
            element.lineSpacing = style.lineSpacing;
            element.textPaint.setLetterSpacing(letterSpacing);
            element.strokePaint.setLetterSpacing(element.letterSpacing);
            element.textPaint.setShadowLayer(element.shadowRadius, element.shadowDx, element.shadowDy, element.shadowColor);
            Layout.Alignment alignment = element.alignment = style.alignment;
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
                // Other alignments keep the previous alignName.
                default:
                    break;
            }
            int curve = style.curve;
            element.textStyle.curve = curve;
            element.curve = curve;
            element.applyCurve(curve);
            element.updateBounds();
            if (editMode == EditorMode.Splicing) {
                // In a long splice the text goes into the visible part.
                float x = editorView.getEditorWidth() / 4;
                // With a width of 1080, x is 270 and y is 675 plus the current scroll.
                float y = 2.5F * x + scrollView.getScrollY();
                textLayer.enabled = false;
                textLayer.lastX = x;
                textLayer.lastY = y;
            }
            textLayer.selectText(element);
            contrastButton.setVisibility(View.VISIBLE);
            hasUndoSteps = true;
            Random random = element.random;
            if (random != null) {
                // Each axis moves by 0 to 99 pixels with a random sign, so repeated stickers don't
                // stack exactly.
                element.offset(random.nextInt(100) * (element.random.nextInt(2) == 1 ? 1 : -1),
                        element.random.nextInt(100) * (element.random.nextInt(2) != 1 ? -1 : 1));
                element.applyTransform();
            }
        }
    }


    /**
     * Output switches to PNG with a transparent background, and the size limit becomes the larger
     * side of the result, so 800x1200 gives 1200. The image list is replaced by the single cutout
     * result before addHistory runs, because addHistory copies imageUris into the entry and
     * overwrites the list set here.
     */
    public final void onCutoutImageReady(Uri uri, int width, int height) {
        maxSize = Math.max(width, height);
        imageWidth = width;
        imageHeight = height;
        outputFormat = "png";
        isTransparentBackground = true;
        Fragment fragment = this.cutoutFragment;
        if (fragment != null && fragment.isAdded()) {
            this.cutoutFragment.dismiss();
        }
        EditSession entry = new EditSession();
        entry.editType = EditHistory.EditType.CUTOUT;
        entry.layers = new ArrayList<>();
        entry.viewWidth = width;
        entry.maxHeight = maxSize;
        entry.viewHeight = height;
        EditHistory history = this.editHistory;
        imageUris.clear();
        imageUris.add(uri);
        entry.imageUris = imageUris;
        addHistory(entry);
        redoButton.setEnabled(false);
        undoButton.setEnabled(true);
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        contrastButton.setVisibility(View.VISIBLE);
        SingleImageLayer layer = this.bitmapTask;
        layer.imageUri = uri;
        applyFilter(layer.getFirstRequest());
        progressBar.setVisibility(View.GONE);
        SingleImageLayer current = this.bitmapTask;
        if (current != null) {
            current.resetCutout();
            SingleImageLayer target = this.bitmapTask;
            target.cutoutApplied = true;
        }
        editorView.requestLayout();
    }


    /**
     * Both checks use the scroll position read at the start, so one event moves at most one step
     * each way. The upward check needs the touch within 300px below topOffset and the view not at
     * the top. A scrollStep of 0 moves nothing.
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


    /**
     * While disabled, children may draw outside the container and its padding.
     */
    public final void setClipDisabled(boolean disabled) {
        editorContainer.setClipToPadding(!disabled);
        editorContainer.setClipChildren(!disabled);
    }


    /**
     * Returns false when there is no document.
     */
    public final boolean hasStickerLayers() {
        LayerDocumentView container = cacheHelper;
        if (container != null) {
            for (Layer layer : container.layers) {
                if (layer.getType() == 8) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Poster and splicing win over the image count. Otherwise one image means Single, and two to
     * nine mean Free or Collage. Zero or more than nine images, or a null list, leave editMode as
     * it was. Poster and splicing don't change editorType.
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
            // The limit is the shorter screen side. In splicing mode it is raised by device level:
            // level 2 gives 1.5x and level 1 gives 1.2x, so 1080 becomes 1620 or 1296. Other
            // levels, including the default 3, keep it.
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
        // LoadImagesTask and ImageSizeTask are alternatives, and exactly one runs per call.
        if (loadImages) {
            new LoadImagesTask().execute(new String[0]);
        } else {
            new ImageSizeTask().execute(new String[0]);
        }
    }




    /**
     * The editor panel is dismissed even when no fragment is given.
     */
    public final void hideCategoryFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(0, R.anim.editor_anim_category_float_exit, 0, 0);
                transaction.remove(fragment);
                transaction.commit();
            }
        }
        EditorPanel panel = editorPanel;
        if (panel != null) {
            panel.dismiss();
        }
    }


    /**
     * The loaded flag is written before the rows are inserted. Groups go in before their items.
     */
    public final void saveBackgrounds(List<CollageBackgroundHead> list) {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        EditorDao dao = new ViewModelProvider(this).get(EditorViewModel.class).getEditorRepository();
        dao.insertBackgroundGroups(list);
        for (CollageBackgroundHead group : list) {
            dao.insertBackgrounds(group.items);
        }
    }


    /**
     * Scaling is turned off for every category. In Single mode, gestures are also reset and
     * stopped. currentFragment is set even when the fragment is not added again.
     */
    public final void showCategoryFragment(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        currentFragment = fragment;
        if (!fragment.isAdded() && !fragment.isRemoving()) {
            // The bottom container starts fully transparent when the fragment is shown.
            bottomContainer3.setAlpha(0.0F);
            FragmentManager manager = fragmentManager;
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.editor_category_content, fragment);
            transaction.commit();
            setLoading(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, bottomContainer2.getHeight() * 1.0F);
            // The duration is 0.8 ms per pixel of container height, so 250px lasts 200 ms.
            animator.setDuration((int) (bottomContainer2.getHeight() * 0.8F));
            animator.addUpdateListener(new SlideInUpdateListener(this, fragment));
            animator.start();
        }
    }


    public final void addHistory(EditSession entry) {
        if (editHistory != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.addAll(imageUris);
            entry.imageUris = uris;
            editHistory.push(entry);
            redoButton.setEnabled(false);
            undoButton.setEnabled(true);
        }
    }


    /**
     * Only acts when lineSpacing is not already 50. The label shows the offset from baseSpacing,
     * not the raw value: with a baseSpacing of 30 it would read "20".
     */
    public final void resetAdjustProgress() {
        TextEditorFragment textEditFragment = this.textEditFragment;
        if (textEditFragment != null && textEditFragment.lineSpacing != 50) {
            textEditFragment.lineSpacing = 50;
            textEditFragment.transparencySeek.setProgress(50);
            textEditFragment.transparencyValue.setText(textEditFragment.lineSpacing - textEditFragment.baseSpacing + "");
        }
    }


    /**
     * Does nothing when the list is null or empty, or when no processing service is bound.
     * rebuildFilters rebuilds the filter items from the current snapshot's filter parameters.
     */
    @Override
    public final void showItems(List<EditItem> editItems, boolean rebuildFilters) {
        View view2 = this.curvesView;
        if (editItems != null && editItems.size() > 0 && this.processingService != null) {
            if (view2 != null && view2.getVisibility() == View.VISIBLE) {
                view2.setVisibility(View.GONE);
            }
            EditHistory snapshotEditorView = this.editHistory;
            if (snapshotEditorView != null && rebuildFilters) {
                List<FilterParameters> m = snapshotEditorView.getCurrent().layers;
                ItemProvider itemProvider = this.getPaintState();
                if (itemProvider != null) {
                    List<FilterTask> dataList = itemProvider.createItems(m, new RenderOptions(false, true, false));
                    this.setDataList(dataList);
                }
            }
            // This only ever sets hasMultipleImages to true. refreshCompareVisibility is the place
            // that clears it again.
            if (this.editHistory != null && this.editHistory.getSnapshotCount() > 1) {
                hasMultipleImages = true;
            }
            this.contrastButton.setVisibility(hasMultipleImages ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Opens the sticker panel. onFragmentAttached reverses each step here: scaling, gesture
     * operation, toolbar, bottom panel offset, undo/redo/compare buttons and the sticker progress
     * callbacks.
     */
    public final void showStickerFragment(String groupName) {
        boolean immersive = immersiveStatusBar;
        Bundle bundle = new Bundle();
        bundle.putString("key-group-name", groupName);
        bundle.putBoolean("isImmersiveStatusBar", immersive);
        bundle.putBoolean("key_is_from_editor", true);
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.setArguments(bundle);
        stickerFragment.styleType = editorStyle2;
        stickerFragment.primaryColor = primaryColor;
        stickerFragment.secondaryColor = backgroundColor;
        currentFragment2 = stickerFragment;
        activeStickerFragment = stickerFragment;
        editorView.setCanScale(false);
        if (editMode == EditorView2.EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        currentFragment = stickerFragment;
        // The container starts fully transparent before it is made visible, so it does not flash
        // before its content is in place.
        bottomContainer4.setAlpha(0.0f);
        bottomContainer4.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.editor_sticker_fragment_layout, stickerFragment);
        transaction.commit();
        animateToolbar2(false);
        // Slide the bottom panel out of view while the sticker panel is shown
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, bottomContainer2.getHeight() * 1.0f);
        // The duration in milliseconds equals the panel height in pixels, so a 300 px panel slides
        // for 300 ms.
        animator.setDuration(bottomContainer2.getHeight());
        animator.addUpdateListener(new BottomPanelAnimator(this));
        animator.start();
        redoButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        contrastButton.setVisibility(View.GONE);
        // Every sticker layer reports progress to the open sticker fragment. onFragmentAttached
        // clears activeStickerFragment but does not touch these callbacks.
        int size = currentItem.size();
        for (int i = 0; i < size; i++) {
            Layer layer = currentItem.get(i);
            if (layer instanceof StickerLayer) {
                ((StickerLayer) layer).bindEditor(activeStickerFragment);
            }
        }
        // Splicing mode keeps its current layer type while stickers are open.
        if (editMode != EditorView2.EditorMode.Splicing) {
            updateLayerType(stickerFragment);
        }
    }


    /**
     * Cached results of every input image are cleared before the activity finishes. When a service
     * is bound, imageUris must be non-null here.
     */
    @Override
    public final void loadImage(Uri uri) {
        if (processingService != null) {
            ImageSourceRegistry imageSourceRegistry = processingService.sourceRegistry;
            for (Uri imageUri : imageUris) {
                ArrayList cachedResults = imageSourceRegistry.getSource(imageUri).items;
                if (cachedResults != null) {
                    cachedResults.clear();
                }
            }
        }
        // With a null uri, the activity finishes without setting a result.
        if (uri != null) {
            if (serviceHandle != null) {
                // By class name, so the editor builds while the home screen is out of the build.
                Intent intent = new Intent().setClassName(this, "com.fenvaro.camera.MainActivity");
                intent.setFlags(67108864);
                startActivity(intent);
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("key_go_home", true);
            resultIntent.putExtra("key_go_home_type", "saveBack");
            resultIntent.setData(uri);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }


    /**
     * Unlike showItems, this also clears hasMultipleImages and hides the compare button when one
     * snapshot or fewer remains.
     */
    public final void refreshCompareVisibility() {
        if (editHistory != null) {
            if (editHistory.getSnapshotCount() > 1) {
                hasMultipleImages = true;
                contrastButton.setVisibility(View.VISIBLE);
            } else {
                hasMultipleImages = false;
                contrastButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Does nothing while operateFragment is set.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment != null && fragmentManager != null && operateFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }


    /**
     * Builds the ImageSaver settings, serializes the layer document and runs a SaveTask. A
     * non-final save skips the permission check and the save fragment.
     */
    public final void saveImage(boolean isFinalSave) {
        // Both flags are set before the permission check, so they stay set when the method returns
        // early.
        autoScale = isFinalSave;
        isLoading = true;

        if (isFinalSave) {
            // Check for storage permissions.
            boolean hasPermission;
            // Below API 33, either the read or the write result being 0 is enough. Otherwise both
            // are requested with code 1, and this call returns without saving.
            if (Build.VERSION.SDK_INT < 33) {
                int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                int readPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
                if (writePermission == 0 || readPermission == 0) {
                    hasPermission = true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    hasPermission = false;
                }
            } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") == 0) {
                hasPermission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1);
                hasPermission = false;
            }

            if (!hasPermission) {
                return; // Stop execution if permissions are not granted.
            }

            // Switch to save mode UI.
            loadingAnimation.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);

            boolean isDomestic = this.domestic;
            String editorType = this.editorType;
            int categoryFunction = this.categoryFunctionType;

            // Create and show the save fragment.
            EditorSaveFragment saveFragment = new EditorSaveFragment();
            Bundle args = new Bundle();
            args.putInt("save_type", 0);
            args.putBoolean("key_is_domestic", isDomestic);
            args.putString("key_editor_type", editorType);
            args.putInt("keyCategoryFunctionType", categoryFunction);
            saveFragment.setArguments(args);

            this.saveFragment = saveFragment;
            // The save fragment also serves as the editor helper from here on.
            this.editorHelper = saveFragment;

            FragmentManager manager = this.fragmentManager;
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.editor_save_content, this.saveFragment);
                transaction.commit();
            }
        }
        ImageSaver photoSaver = new ImageSaver(savePath);
        // Non-Single modes first get a 1:1 preset box. The mode branches below may overwrite it.
        if (editMode != EditorView2.EditorMode.Single) {
            applySaveSize(photoSaver, AspectRatio.OneToOne);
        }
        // Decide whether to show a progress bar during save.
        photoSaver.showProgress = (editMode == EditorView2.EditorMode.Single);
        if (mergeMode) {
            photoSaver.lastPath = "merge";
        }
        // Collage save scale is the larger of the two factors that stretch the editor to the
        // converted P1920 box. If that box were 1920x1920 and the editor 960x1280, the factors are
        // 2.0 and 1.5, so the scale is 2.0.
        if (this.editorView != null && this.editorView.getRatio() == null && backgroundEditor != null && operateFragment != null) {
            Pair<Integer, Integer> size2 = ImageSaver.PhotoSize.P1920.convert(AspectRatio.OneToOne);
            float widthScale = size2.first.intValue() * 1f / this.editorView.getEditorWidth();
            float heightScale = size2.second.intValue() * 1f / this.editorView.getEditorHeight();
            float scale = Math.max(widthScale, heightScale);
            this.backgroundEditor.scale = scale;
        }
        // When bitmapTask is also set, this overrides the collage scale above. With computedSize
        // 2048 and a 1024x768 editor, the scale is 2048 / 1024 = 2.0.
        if (this.editorView != null && this.editorView.getRatio() == null && this.backgroundEditor != null && this.bitmapTask != null) {
            float widthScale = (float) this.editorView.getEditorWidth();
            float heightScale = (float) this.editorView.getEditorHeight();
            float scale = (float) this.computedSize / Math.max(widthScale, heightScale);
            this.backgroundEditor.scale = scale;
        }
        try {
            photoSaver.quality = saveQuality;
            // A transparent Single-mode save always uses PNG, whatever outputFormat says, so the
            // alpha channel is kept.
            if (isTransparentBackground && editMode == EditorView2.EditorMode.Single) {
                photoSaver.compressFormat = photoSaver.setFormat("PNG");
            } else {
                photoSaver.compressFormat = photoSaver.setFormat(outputFormat.toUpperCase(java.util.Locale.ROOT));
            }

            // Single mode writes back to the first input image.
            if (editMode == EditorView2.EditorMode.Single && imageUris != null && imageUris.get(0) != null) {
                photoSaver.outputUri = imageUris.get(0);
                photoSaver.cropEnabled = keepExif;
                photoSaver.autoSave = isFinalSave;
            }
            if (editorView != null) {
                AspectRatio currentRatio = editorView.getRatio();
                if (editMode == EditorView2.EditorMode.Free) {
                    applySaveSize(photoSaver, AspectRatio.TwoToThree);
                } else if (editMode == EditorView2.EditorMode.Poster || editMode == EditorView2.EditorMode.Splicing) {
                    // Landscape keeps saveImageSize as the height. At 1920 and ratio 1.5 the
                    // output is 2880x1920. Portrait keeps it as the width instead.
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();
                    if (ratio >= 1f) {
                        photoSaver.setPhotoSize2((int) (saveImageSize * ratio), saveImageSize);
                    } else {
                        // For Splicing mode, check if the image exceeds resolution limits and adjust accordingly.
                        if (editMode == EditorView2.EditorMode.Splicing) {
                            float maxArea = editorView.getMaxWidth() * editorView.getMaxHeight();
                            // The output area is saveImageSize² / ratio. At 1920 and ratio 0.25
                            // that is 14,745,600, which is compared with the editor's max width
                            // times max height.
                            if (saveImageSize * saveImageSize / ratio > maxArea) {
                                // 1166400 is 1080 * 1080
                                saveImageSize = saveImageSize > 1080 && !(1166400 / ratio > maxArea) ? 1080 : 720;

                                Toast.makeText(this, this.getResources().getString(R.string.editor_over_max_size_tip), Toast.LENGTH_SHORT).show();
                            }
                        }
                        int width = saveImageSize;
                        photoSaver.setPhotoSize2(width, (int) (width / ratio));
                    }
                } else if (editMode == EditorView2.EditorMode.Single) {
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();

                    // The returned value becomes the longer edge. At 2000 and ratio 1.25 the
                    // output is 2000x1600. bitmapTask gets the same size as the saver.
                    int shorterAxis = DensityUtils.computeSaveSize(imageWidth, imageHeight, deviceLevel, keepAspect, isFinalSave, maxEditSize);
                    int width;
                    int height;
                    if (ratio >= 1.0f) {
                        width = shorterAxis;
                        height = (int) (shorterAxis / ratio);
                    } else {
                        height = shorterAxis;
                        width = (int) (shorterAxis * ratio);
                    }

                    if (bitmapTask != null) {
                        bitmapTask.singleWidth = width;
                        bitmapTask.singleHeight = height;
                    }
                    photoSaver.setPhotoSize2(width, height);
                } else {
                    // Any other mode uses the editor's ratio, or 1:1 when none is set.
                    AspectRatio defaultRatio = (currentRatio != null) ? currentRatio : AspectRatio.OneToOne;
                    applySaveSize(photoSaver, defaultRatio);
                }
            }

            StringWriter stringStream = new StringWriter();
            JsonWriter viewWriter = new JsonWriter(stringStream);
            // If cacheHelper is null, nothing is written. JsonWriter.close then throws IOException
            // for the empty document, so the save ends in the catch below. No task runs and
            // isLoading stays true.
            if (cacheHelper != null) {
                cacheHelper.serialize(viewWriter);
            }
            viewWriter.close();
            String serializedState = stringStream.toString();
            stringStream.close();
            Log.d("PhotoEditorActivity", "Save : " + serializedState);

            // Each save gets a new document. The SaveTask rebuilds the layers from the serialized
            // state rather than using the on-screen document, which stays the editor's.
            LayerDocumentView saveDocument = new LayerDocumentView(getApplication(), this);

            FinalBitmapProvider imageProvider = new FinalBitmapProvider(photoSaver);
            imageProvider.maxWidth = this.editorView.getMaxWidth();
            imageProvider.maxHeight = this.editorView.getMaxHeight();
            imageProvider.editor = saveDocument;

            Task saveTask = new SaveTask(serializedState, saveDocument, imageProvider, photoSaver);
            saveTask.setTaskCallback(this.layoutChangeListener);
            saveTask.progressListener = this.layoutChangeListener;
            applyFilter(saveTask);
        } catch (IOException ignored) {
        }
    }


    /**
     * Closes the sticker panel. In Single mode, gestures are re-enabled only when no sticker layer
     * remains.
     */
    @Override
    public final void onFragmentAttached(Fragment fragment) {
        editorView.setCanScale(true);
        if (editMode == EditorView2.EditorMode.Single) {
            if (hasStickerLayers()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (hasMultipleImages) {
            contrastButton.setVisibility(View.VISIBLE);
        }
        currentFragment = null;
        currentFragment2 = null;
        activeStickerFragment = null;
        animateToolbar2(true);
        FrameLayout frameLayout = this.bottomContainer4;

        // fragmentReady stays false until the bottom panel is fully back at translation 0.
        fragmentReady = false;
        // Hide the panel, remove its fragment, then slide the bottom panel back in
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, frameLayout.getHeight() * 1f);
        hideAnimator.setDuration(400L);
        hideAnimator.addUpdateListener(animation -> {
            float translationY = (Float) animation.getAnimatedValue();
            frameLayout.setTranslationY(translationY);

            // This relies on the last animation frame reporting exactly the end value. The
            // fragment is removed only then, so it stays visible through the 400 ms slide.
            if (translationY == frameLayout.getHeight() * 1f) {
                FragmentManager supportFragmentManager = fragmentManager;
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();

                FrameLayout frameLayout2 = bottomContainer2;
                ValueAnimator showAnimator = ValueAnimator.ofFloat(frameLayout2.getHeight() * 1f, 0f);
                // As on opening, the duration in milliseconds equals the panel height in pixels.
                showAnimator.setDuration(frameLayout2.getHeight());
                showAnimator.addUpdateListener(showAnim -> {
                    float y = (Float) showAnim.getAnimatedValue();
                    frameLayout2.setTranslationY(y);

                    if (y == 0f) {
                        fragmentReady = true;
                    }
                });
                showAnimator.start();
            }
        });
        hideAnimator.start();
        updateHistoryButtons();
    }


    /**
     * The size is kept only once a background layer exists. Later layers do not get earlier sizes.
     */
    public final void onEditorSizeChanged(int width, int height) {
        BackgroundLayer background = backgroundEditor;
        if (background != null) {
            background.editorWidth = width;
            background.editorHeight = height;
        }
    }


    /**
     * Adds at most one background layer. It needs both the document and the layer list.
     */
    public final void addBackgroundLayer() {
        LayerDocumentView document = cacheHelper;
        if (document != null && currentItem != null && backgroundEditor == null) {
            BackgroundLayer background = new BackgroundLayer(this, document);
            backgroundEditor = background;
            if (editorStyle == EditorView2.BackgroundStyle.DEFAULT) {
                background.setBackgroundResource(R.drawable.editor_cutout_bg_black);
            } else {
                background.setBackgroundResource(R.mipmap.editor_cutout_bg);
            }
            if (isTransparentBackground) {
                // -1 is opaque white as an ARGB int. In this branch the color stays disabled, so
                // only the transparent flag matters for the layer.
                backgroundEditor.showColor = false;
                backgroundEditor.setColor(-1);
                backgroundEditor.transparent = isTransparentBackground;
                backgroundEditor.showColor = false;
                backgroundEditor.overlayEnabled = false;
                backgroundEditor.invalidateBackground();
            } else {
                backgroundEditor.transparent = false;
                backgroundEditor.showColor = false;
                backgroundEditor.overlayEnabled = false;
                // The opaque branch invalidates before enabling color. The white color is applied
                // after that.
                backgroundEditor.invalidateBackground();
                backgroundEditor.showColor = true;
                backgroundEditor.setColor(-1);
            }
            currentItem.add(backgroundEditor);
            // Selects the first layer in the list.
            currentItem.selectIndex(0);
        }
    }


    @Override
    public final ImageSource createItem(Uri imageUri) {
        // Returns null until the processing service is bound.
        if (this.processingService == null) {
            return null;
        }
        return processingService.sourceRegistry.getSource(imageUri);
    }


    /**
     * A saveImageSize outside the listed cases leaves sizePreset as it was. With no preset, the
     * output stays the square saveImageSize box, for example 1500x1500.
     */
    public final void applySaveSize(ImageSaver photoSaver, AspectRatio ratio) {
        switch (saveImageSize) {
            case 720:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P720;
                break;
            case 1024:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P1024;
                break;
            case 1080:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P1080;
                break;
            case 1660:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P1660;
                break;
            case 1920:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P1920;
                break;
            case 2048:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P2048;
                break;
            case 3200:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P3200;
                break;
            case 4096:
                photoSaver.sizePreset = ImageSaver.PhotoSize.P4096;
                break;
        }
        ImageSaver.PhotoSize photoSize = photoSaver.sizePreset;
        // This square size is replaced whenever a preset converts for the given ratio.
        photoSaver.setPhotoSize2(saveImageSize, saveImageSize);
        if (photoSize != null) {
            Pair<Integer, Integer> result = photoSize.convert(ratio);
            photoSaver.setPhotoSize2(result.first, result.second);
        }
    }


    /**
     * The custom style recolors views and switches to the white icon variants. The default style
     * only clears icon color filters; it does not restore view backgrounds or text colors.
     */
    public final void applyThemeColors() {
        if (EditorView2.BackgroundStyle.DEFAULT != editorStyle) {
            int black5Color = getResources().getColor(R.color.editor_black_five);

            toolbar.setTitleTextColor(primaryColor);
            backIcon.setColorFilter(primaryColor);
            rootLayout.setBackgroundColor(backgroundColor);
            toolbar.setBackgroundColor(backgroundColor);
            editorContainer.setBackgroundColor(black5Color);
            categoryContainer.setBackgroundColor(backgroundColor);
            bottomPanelHolder.setBackgroundColor(black5Color);
            bottomContainer3.setBackgroundColor(backgroundColor);
            bottomContainer2.setBackgroundColor(backgroundColor);
            titleText.setTextColor(primaryColor);
            bannerAdBottom.setBackgroundColor(backgroundColor);
            bottomBar2.setBackgroundColor(backgroundColor);
            keyboardPanel.setBackgroundColor(backgroundColor);
            cancelTextButton.setColorFilter(primaryColor);
            keyboardOkButton.setColorFilter(primaryColor);
            editText.setHintTextColor(getResources().getColor(R.color.editor_black_ten));
            editText.setTextColor(primaryColor);

            // Change the color of the back arrow
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
            }

            // Change the color of menu icons
            if (toolbar.getMenu() != null) {
                // The menu is fetched again on every pass, and each item is null-checked before
                // use.
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        Drawable icon = menu.getItem(i).getIcon();
                        if (icon != null) {
                            icon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }

            contrastButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_contrast_white, 0, 0);
            redoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_redo_white, 0, 0);
            undoButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.editor_btn_undo_white, 0, 0);
        } else {
            // Default theme resetting colors
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.clearColorFilter();
            }

            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        Drawable icon = menu.getItem(i).getIcon();
                        if (icon != null) {
                            icon.clearColorFilter();
                        }
                    }
                }
            }
        }
    }


    public final void syncBitmapToEditor() {
        Layer current = this.currentItem.current;
        // This runs only when the top layer is a text layer. That layer is hidden while editing,
        // and its selected element takes the current crop bitmap and the cropping flag.
        if (current instanceof TextLayer) {
            TextLayer layer = (TextLayer) current;
            layer.setShowLayer(false);
            TextElement selected = layer.getSelected();
            SingleImageLayer bitmapTask = this.bitmapTask;
            if (bitmapTask != null && selected != null) {
                Bitmap bitmap = bitmapTask.getCropBitmap();
                boolean cropping = this.bitmapTask.cropBitmapCreated;
                selected.previewBitmap = bitmap;
                selected.cropping = cropping;
            }
        }
    }


    @Override
    public final void applyFilter(Task task) {
        ProcessingService processingService = this.processingService;
        if (processingService != null) {
            // The size limit is set on the service before each submit, so it applies to this task.
            processingService.maxImageSize = this.maxSize;
            processingService.submit(task);
        }
        // The contrast button can only be shown from the second call onward. autoSaveEnabled
        // starts true and is cleared on every call, along with isLoading.
        if (!autoSaveEnabled && contrastButton != null && !isLoading && overlayPending) {
            this.contrastButton.setVisibility(View.VISIBLE);
        }
        this.autoSaveEnabled = false;
        this.isLoading = false;
    }




    public final void matchParentSize(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // -1 is MATCH_PARENT for both dimensions. The view's parameters must be
        // FrameLayout.LayoutParams, or the cast fails.
        layoutParams.width = -1;
        layoutParams.height = -1;
        view.setLayoutParams(layoutParams);
    }


    public final void showDraw() {
        try {
            if (editMode == EditorMode.Splicing) {
                // In splicing mode the scroll view is locked so brush strokes are not taken as
                // scroll gestures.
                scrollView.setCanScroll(false);
            }
            BrushLayer brushLayer = new BrushLayer(this, this.cacheHelper);
            brushLayer.setInteractive(true);
            brushLayer.inCollage = this.operateFragment != null;
            // The controller receives the stack count from before the increment below. Each eraser
            // layer therefore gets the next index, starting from the initial value.
            BrushController bgLayer = new BrushController(brushLayer, this.fragmentStackCount);
            bgLayer.eraserEnabled = true;
            bgLayer.maskTouchListener = this.maskListener;
            SingleImageLayer bitmapTask = this.bitmapTask;
            if (bitmapTask != null) {
                Bitmap bitmap = bitmapTask.getCropBitmap();
                boolean cropping = this.bitmapTask.cropBitmapCreated;
                bgLayer.colorSource = bitmap;
                bgLayer.hasPendingSave = cropping;
            }
            brushLayer.bindEditor(bgLayer);
            brushLayer.setVisibility(View.VISIBLE);
            this.currentItem.add(brushLayer);
            // The brush layer was just appended, so size() - 1 is its index at the top of the
            // list.
            int top = this.currentItem.size();
            this.currentItem.updateVisibility(top - 1);
            this.fragmentStackCount++;
            boolean contain = this.containEraser;
            EditorPanel editorPanel = new EditorPanel();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isContainEraser", contain);
            editorPanel.setArguments(bundle);
            this.editorPanel = editorPanel;
            editorPanel.brushListener = this.brushListener;
            this.brushPanel = editorPanel;
            // The same EditorPanel instance serves as the cutout fragment, the blend controller
            // and the current panel.
            this.blendController = editorPanel;
            this.currentFragment2 = editorPanel;
            showCategoryFragment(editorPanel);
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
        // collageMode is set when showCrop or showAdjust hid the contrast button.
        // Leaving either panel gives the button back and clears the flag, so it is restored only
        // once.
        if ((isCropPanel || fragment instanceof TuneFragment) && collageMode) {
            collageMode = false;
            contrastButton.setVisibility(View.VISIBLE);
        }
        boolean isExposure = fragment instanceof DualExposureFragment;
        fragmentReady = false;
        currentFragment = null;
        animateToolbar2(true);
        // slide the panel out, drop the fragment, then slide the menu back in
        ValueAnimator offsetAnimation = ValueAnimator.ofFloat(0, bottomContainer3.getHeight() * 1f);
        // The slide-out lasts one millisecond per pixel of bottomContainer2's height, so a 300 px
        // container gives 300 ms. The slide-in below uses the same rule. A zero-height container
        // gives a zero-length run.
        offsetAnimation.setDuration(bottomContainer2.getHeight());
        offsetAnimation.addUpdateListener(valueAnimator -> {
            float offset = (float) valueAnimator.getAnimatedValue();
            bottomContainer3.setTranslationY(offset);
            // The transaction is committed only on the frame where the offset equals the full
            // height exactly. That is the animator's final value, so the fragment is swapped once,
            // after the panel is fully out of view.
            if (offset == bottomContainer3.getHeight() * 1f) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                ValueAnimator animator2 = ValueAnimator.ofFloat(bottomContainer2.getHeight() * 1f, 0);
                animator2.setDuration((long) bottomContainer2.getHeight());
                animator2.addUpdateListener(valueAnimator2 -> {
                    float value = (float) valueAnimator2.getAnimatedValue();
                    bottomContainer2.setTranslationY(value);
                    if (value == 0) {
                        // fragmentReady stays false from the start of the swap until the menu is
                        // fully back at offset 0. showTextEditor ignores requests while it is
                        // false.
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
                        // pendingSwitch is cleared before use, so a queued panel switch is played
                        // at most once per slide-in.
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
        updateHistoryButtons();
        // The crop panel hid the sticker, text and brush layers, so they are shown again here.
        // Leaving the dual exposure panel also suppresses the layer context, and showDualExposure
        // lifts that again on the next open.
        if (isCropPanel || isExposure) {
            setOperationsHidden(false);
            if (isExposure) {
                LayerDocumentView context = cacheHelper;
                if (context != null) {
                    context.suppressed = true;
                }
            }
        }
    }


    public final void showCrop() {
        this.cropFragment = new CropFragment();
        CropControllerView cropController = this.cropController;
        if (cropController != null) {
            // A last crop rect of 1 px width or less means no crop has been applied yet. In that
            // case the controller's current crop rect seeds the panel instead of the last one.
            if (cropController.getLastCropRect().width() <= 1.0f) {
                CropFragment cropFragment = this.cropFragment;
                RectF cropRectF = this.cropController.getCropRectF();
                if (cropRectF != null) {
                    RectF currentRect = cropFragment.currentRect;
                    if (currentRect != null) {
                        currentRect.set(cropRectF);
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
            this.cropController.setSaveImageSize(this.computedSize);
        }
        CropFragment cropFragment3 = this.cropFragment;
        // The saved ratio and the current ratio start equal, so the panel opens with no pending
        // ratio change.
        if (this.cropController != null) {
            cropFragment3.currentRatio = cropFragment3.savedRatio = this.cropController.getCropRatio();
        }
        if (this.bitmapTask != null) {
            Bundle bundle2 = new Bundle();
            Bitmap bitmap2 = this.bitmapTask.sourceBitmap;
            boolean hasCrop = false;
            // A missing source bitmap passes 0 for both width and height rather than leaving the
            // keys out.
            bundle2.putInt("key_image_width", bitmap2 != null ? bitmap2.getWidth() : 0);
            Bitmap bitmap3 = this.bitmapTask.sourceBitmap;
            bundle2.putInt("key_image_height", bitmap3 != null ? bitmap3.getHeight() : 0);
            EditHistory editHistory = this.editHistory;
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
            collageMode = true;
            contrastButton.setVisibility(View.GONE);
        }
        setOperationsHidden(true);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // While autoScale is false, every touch is consumed here and never reaches any view.
        if (!autoScale) {
            return true;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            this.lastInteractionTime = System.currentTimeMillis();
            if (this.pendingTouchReset && uiHandler != null) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Clearing message 3 before re-sending it keeps at most one pending, so each
                // finger lift restarts the one-second delay. pendingTouchReset is cleared, so this
                // runs once until it is set again.
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
                pendingTouchReset = false;
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }


    public final void showDualExposure() {
        LayerDocumentView context = cacheHelper;
        if (context != null) {
            context.suppressed = false;
        }
        SingleImageLayer bitmapTask = this.bitmapTask;
        // The dual exposure panel opens only when a source bitmap exists. The layer context is
        // re-enabled first in every case.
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


    public final void launchAction() {
        ActionLauncher launcher = this.actionLauncher;
        // Nothing is launched when no launcher is set.
        if (launcher != null) {
            launcher.launch(this, null, 5);
        }
    }


    public final void showFocus() {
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


    public final void showFilter() {
        FxFragment fxFragment = new FxFragment();
        this.adjustFragment3 = fxFragment;
        currentFragment2 = fxFragment;
        // In poster mode the panel is also tracked as currentFragment.
        if (this.editMode == EditorMode.Poster) {
            currentFragment = fxFragment;
        }
        showCategoryFragment(fxFragment);
    }


    @Override
    public final void onItemSelected(GroupLayout layout, int sticker) {
        StickerData stickerData = new StickerData(layout);
        StickerLayer stickerLayer = new StickerLayer(this, this.cacheHelper);
        if (editMode == EditorMode.Splicing) {
            // In splicing mode the sticker is placed a third of the editor width in from the left.
            // It sits the same distance below the current scroll position. With width 900 and
            // scrollY 1200 that gives x 300 and y 1500.
            float offset = editorView.getEditorWidth() / 3;
            float lastY = this.scrollView.getScrollY() + offset;
            stickerLayer.enabled = false;
            stickerLayer.lastX = offset;
            stickerLayer.lastY = lastY;
        }
        boolean inCollage = this.operateFragment != null;
        StickerElement stickerElement = new StickerElement(stickerLayer, stickerData);
        stickerElement.layer = stickerLayer;
        stickerElement.stickerIndex = sticker;
        boolean autoCenter = stickerLayer.enabled;
        // Only a sticker that is not auto-centred carries the layer's last position. Otherwise the
        // element keeps no position of its own.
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
        // A load task exists only when the layer reports that it needs loading. The layer is added
        // to the list first, so the task's target is already in place when the task runs.
        if (stickerLayer.pending) {
            task = new StickerDrawable(this, stickerData);
            task.callback = stickerElement;
        } else {
            task = null;
        }
        currentItem.add(stickerLayer);
        stickerLayer.bindEditor(this.activeStickerFragment);
        stickerLayer.callback = this.sliderListener;
        this.hasMultipleImages = true;
        if (task != null) {
            applyFilter(task);
        }
        this.contrastButton.setVisibility(View.GONE);
        EditorGestureFrameLayout gestureLayout = this.gestureLayout;
        // An active gesture is reset and gesture operation is turned off, so a pan or zoom in
        // progress does not act on the new sticker.
        if (gestureLayout.active) {
            gestureLayout.resetGesture();
            this.gestureLayout.setCanOperate(false);
        }
    }


    public final void setToolsHidden(boolean hidden) {
        // Hiding hides all three buttons. Showing defers to updateNavigationVisibility rather than
        // making them all visible.
        if (hidden) {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            contrastButton.setVisibility(View.GONE);
            return;
        }
        updateHistoryButtons();
    }


    public final void showMosaic() {
        MosaicFragment mosaicFragment = new MosaicFragment();
        currentFragment2 = mosaicFragment;
        setOperationsHidden(true);
        if (bitmapTask != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = bitmapTask.sourceBitmap;
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            bundle.putFloat("key_view_width", bitmapTask.cropBound.width());
            bundle.putFloat("key_view_height", bitmapTask.cropBound.height());
            mosaicFragment.setArguments(bundle);
            RectF rectF = bitmapTask.mBound;
            mosaicFragment.brushScope = rectF;
        }
        showCategoryFragment(mosaicFragment);
        currentPanel = mosaicFragment;
    }


    public final void animateToolbar2(boolean show) {
        EditorMainFragment panel = this.animatedPanel;
        // Nothing happens when there is no panel or auto-hide is off. Showing takes 500 ms and
        // hiding takes 200 ms.
        if (panel == null || !canAutoHide) {
            return;
        }

        if (show) {
            panel.animatePanel(500, true);
            return;
        }

        panel.animatePanel(200, false);
    }


    public final void showSmooth() {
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
        // A null or empty list leaves the buttons untouched. Redo is disabled only when a non-zero
        // crop ratio index is set.
        if (list == null || list.size() <= 0) {
            return;
        }
        View curves = this.curvesView;
        if (curves != null && curves.getVisibility() == View.VISIBLE) {
            this.curvesView.setVisibility(View.GONE);
        }
        this.undoButton.setEnabled(true);
        if (this.cropRatioIndex != 0) {
            this.redoButton.setEnabled(false);
        }
        if (this.autoShowOverlay) {
            this.hasMultipleImages = true;
            this.contrastButton.setVisibility(View.VISIBLE);
        }
    }


    public final void showTextEditor(TextElement textElement) {
        if (categoryShown) {
            animateToolbar(false);
        }
        CategoryMainFragment menuFragment = this.categoryFragment;
        if (menuFragment != null) {
            menuFragment.hide(200, true);
        }
        // The request is dropped while a text editor is already open or a panel swap is still
        // animating. Any open panel is removed before the editor is created.
        if (!textEditing && fragmentReady) {
            pendingEditor = textElement;
            clearCurrentFragment(true);
            TextEditorFragment editorFragment = new TextEditorFragment();
            textEditFragment = editorFragment;
            textPanel = editorFragment;
            textEditing = true;
            currentFragment2 = editorFragment;
            showCategoryFragment(editorFragment);
            // The text state is bound after the fragment is handed over for display. The crop
            // preview is copied to the selected element after that.
            textEditFragment.applyState(textElement.getTextState());
            syncBitmapToEditor();
        }
    }


    public final void showAdjust() {
        TuneFragment tuneFragment = new TuneFragment();
        currentFragment2 = tuneFragment;
        if (editMode == EditorMode.Poster) {
            currentFragment = tuneFragment;
        }
        showCategoryFragment(tuneFragment);
        // The contrast button is hidden only while a collage is active, and collageMode records
        // that so it can be restored.
        if (operateFragment != null && contrastButton != null && contrastButton.getVisibility() == View.VISIBLE) {
            collageMode = true;
            contrastButton.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onIntensityChanged(ToolbarProgress r) {
        FxFragment fxFragment = this.adjustFragment3;
        if (fxFragment != null) {
            // Progress runs from 0 to 100 and becomes a 0 to 1 intensity, so 75 becomes 0.75.
            fxFragment.intensity = r.progress / 100.0f;
            // The filter is reapplied at once only in single-image mode, and only when a
            // non-original filter is active.
            if (!fxFragment.originFilter && fxFragment.editorHost.getCurrentMode() == EditorMode.Single) {
                fxFragment.applySelectedItem();
            }
            EditorUtils editorUtils = fxFragment.editorCallback;
            if (editorUtils != null && !fxFragment.previewEnabled) {
                boolean hasSelection = fxFragment.selectedIndex != -1;
                boolean artFilter = fxFragment.artFilterActive;
                ((EditorCallbacks) editorUtils).setToolbarState(hasSelection, true, artFilter);
            }
            // previewEnabled suppresses the notification for a single change only, because it is
            // cleared after every change.
            fxFragment.previewEnabled = false;
        }
    }


    public final void setOperationsHidden(boolean hidden) {
        ListIterator iterator = this.currentItem.layers.listIterator();
        while (iterator.hasNext()) {
            Layer layer = (Layer) iterator.next();

            // only sticker, text and brush layers are toggled
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushLayer) {
                // INVISIBLE rather than GONE keeps these layers in the layout while hidden. Each
                // toggled layer is also reset.
                layer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
                layer.reset();
            }
        }
    }


    public final void clearCurrentFragment(boolean removeAll) {
        OperateFragment operateFragment = this.operateFragment;
        // An open collage operation panel is handed back through showFragment, and the collage
        // controller is released before the reference is dropped.
        if (operateFragment != null) {
            showFragment(operateFragment);
            CollageLayer collage = collageLayer;
            if (collage != null) {
                collage.release();
            }
            operateFragment = null;
        }
        // With removeAll, any open panel is removed. Otherwise one is removed only after a text
        // layer has been recorded, and never when it is the text editor or the sticker panel.
        if (removeAll) {
            Fragment fragment = currentFragment2;
            if (fragment != null) {
                removeFragment(fragment);
                // The cached panel references are dropped so the next open creates a fresh
                // instance.
                currentFragment2 = null;
                ratioFragment = null;
                layoutFragment = null;
                borderFragment = null;
                cropFragment = null;
                CategoryMainFragment category = categoryFragment;
                if (category != null) category.resetSelection();
            }
        } else if (lastTextLayer != null) {
            Fragment fragment = currentFragment2;
            if (fragment != null && !(fragment instanceof TextEditorFragment) && !(fragment instanceof StickerFragment)) {
                removeFragment(fragment);
                currentFragment2 = null;
                ratioFragment = null;
                layoutFragment = null;
                borderFragment = null;
                cropFragment = null;
                CategoryMainFragment category = categoryFragment;
                if (category != null) category.resetSelection();
            }
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                // Only the first selected URI is kept, and imageUris is replaced by a one-element
                // list before message 1 is sent.
                ArrayList<Uri> selectArray =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (selectArray == null || selectArray.isEmpty()) {
                    return;
                }
                Uri uri = selectArray.get(0);
                imageUris = new ArrayList<>();
                imageUris.add(uri);
                uiHandler.obtainMessage(1).sendToTarget();
            } else if (requestCode == 2) {
                // Get the picked images.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");

                // imageUris is replaced even when the extra is missing or holds one image; layouts
                // are loaded only for two or more images.
                if (imageUris != null && imageUris.size() > 1) {
                    // The view model is scoped to this activity, so the same instance survives
                    // configuration changes.
                    LayoutViewModel layoutViewModel = new ViewModelProvider(PhotoEditorActivity.this).get(LayoutViewModel.class);
                    // The observer runs on every value the LiveData delivers while this activity
                    // is started, and each non-empty delivery adds another CollageLayer built from
                    // the first layout.
                    layoutViewModel.loadLayouts(imageUris.size()).observe(PhotoEditorActivity.this, new Observer() {
                        @Override
                        public void onChanged(Object o) {
                            LayoutPageCollection<ShapeLayout> imageLayoutList = (LayoutPageCollection<ShapeLayout>) o;

                            if (imageLayoutList != null && imageLayoutList.size() > 0) {
                                // Only the first layout offered for this image count is used.
                                ShapeLayout layout = imageLayoutList.valueAt(0);

                                CollageLayer op = new CollageLayer(PhotoEditorActivity.this, cacheHelper);
                                op.setShapeLayout(layout);
                                currentItem.add(op);
                            }
                        }
                    });
                }

            } else if (requestCode == 4) {
                // The picking flag is cleared before the result list is checked, so an empty
                // selection still resets it.
                isPickingImage = false;

                List<Uri> mResultList = // Get select image
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    if (this.collageLayer != null && this.selectedCell != null && processingService != null) {
                        // A URI already present in imageUris is refused with a toast, so the same
                        // picture never fills two slots.
                        if (!imageUris.contains(uri)) {
                            // Entries are matched by path, not full Uri equality, and there is no
                            // break, so every entry with the same path is replaced.
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (selectedCell.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            CollageLayer op = collageLayer;
                            ImageSourceRegistry registry = processingService.sourceRegistry;
                            CollageCell cell = op.currentElement;
                            if (cell != null) {
                                // Both the layer and its cell are flagged as changed.
                                op.changed = true;
                                cell.changed = true;
                                for (int i = 0; i < op.uris.size(); i++) {
                                    Uri mUri = op.uris.get(i);
                                    if (op.currentElement.imageUri.equals(mUri)) {
                                        op.uris.set(i, uri);
                                        // The old source must be looked up while the cell still
                                        // holds its previous URI; the cell's imageUri is only
                                        // overwritten further down.
                                        ImageSource oldItem = registry.getSource(op.currentElement.imageUri);
                                        ImageSource item = registry.getSource(uri);
                                        // Any edits already recorded for the new URI are dropped,
                                        // so filters from an earlier use of that image do not
                                        // stack with the copied ones.
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        // The fresh type 1 task for the new URI is applied before
                                        // the copied filters, so the copies land on top of it.
                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.callback = op.currentElement;
                                        // In this branch the tasks are only applied when the layer
                                        // has a task listener; the layer, cell and URI lists are
                                        // still updated when it is null.
                                        if (op.taskListener != null) {
                                            applyFilter(task);
                                        }

                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        // filterCount counts every old edit item, including
                                        // non-filter items and type 1 filters that are not copied.
                                        op.filterCount = originFilterItems.size();
                                        if (originFilterItems.size() > 0) {
                                            // Copies walk the old edit list from last to first, so
                                            // the group's children come out reversed. With old
                                            // items [A type 2, B type 1, C type 3] the group gets
                                            // C then A; B is dropped because a type 1 task for the
                                            // new URI was already queued above.
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.callback = op.currentElement;
                                                    cp.enabled = true;
                                                    // The copy is built before this check, so type 1
                                                    // copies are made and then discarded; only the one
                                                    // fresh type 1 task per swap reaches applyFilter.
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            if (op.taskListener != null) {
                                                applyFilter(multiTask);
                                            }
                                        }

                                        CollageCell current = op.currentElement;
                                        current.imageUri = uri;
                                        // The same cell object is written back at the matched
                                        // index, keeping cells aligned index for index with uris.
                                        op.elements.set(i, current);
                                        break;
                                    }
                                }
                                // The pending cell is cleared once the selected cell exists,
                                // whether or not any URI in the layer matched.
                                op.pendingCell = null;
                            }
                        } else {
                            // If select the image already being used
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 10) {
                isPickingImage = false;
                // selected image
                List<Uri> mResultList =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    if (filterController != null && this.bottomTool != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (bottomTool.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            EditorHost host = filterController;
                            ShapeEditor editor = host.current;
                            if (editor != null) {
                                editor.firstLoad = true;
                                for (int i = 0; i < host.imageUris.size(); i++) {
                                    Uri mUri = host.imageUris.get(i);
                                    if (host.current.imageUri.equals(mUri)) {
                                        host.imageUris.set(i, uri);
                                        ImageSource oldItem = createItem(host.current.imageUri);
                                        ImageSource item = createItem(uri);
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.callback = host.current;
                                        applyFilter(task);

                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        originFilterItems.size();
                                        if (originFilterItems.size() > 0) {
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.callback = host.current;
                                                    cp.enabled = true;
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            applyFilter(multiTask);
                                        }

                                        ShapeEditor current = host.current;
                                        current.imageUri = uri;
                                        host.cells.set(i, current);
                                        break;
                                    }
                                }
                                host.hovered = null;
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 11) {
                isPickingImage = false;
                List<Uri> mResultList = // get selected image
                        data.getParcelableArrayListExtra("key-select-uris");
                if (mResultList != null && mResultList.size() > 0) {
                    Uri uri = mResultList.get(0);
                    if (doodleController != null && this.currentMaskItem != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri temp = imageUris.get(i);
                                if (currentMaskItem.imageUri.getPath().equals(temp.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            SplicingLayer op = doodleController;
                            if (op.selected != null) {
                                op.changed = true;
                                CanvasView op2 = op.selected;
                                op2.changed = true;
                                for (int i = 0; i < op.uris.size(); i++) {
                                    Uri mUri = op.uris.get(i);
                                    if (op.selected.imageUri.equals(mUri)) {
                                        op.uris.set(i, uri);
                                        ImageSource oldItem = createItem(op2.imageUri);
                                        ImageSource item = createItem(uri);
                                        if (item.items.size() > 0) {
                                            item.items.clear();
                                        }

                                        FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                        task.imageUri = uri;
                                        task.callback = op.selected;
                                        applyFilter(task);

                                        MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                        ArrayList<EditItem> originFilterItems = oldItem.items;
                                        if (originFilterItems.size() > 0) {
                                            for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                                EditItem editItem = originFilterItems.get(k);
                                                if (editItem.task instanceof FilterTask) {
                                                    FilterTask oldTask = (FilterTask) editItem.task;
                                                    FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                    cp.imageUri = uri;
                                                    cp.setPresets(oldTask.presets);
                                                    cp.callback = op.selected;
                                                    cp.enabled = true;
                                                    if (oldTask.processType == 1)
                                                        continue;
                                                    multiTask.addChild(cp);
                                                }
                                            }

                                            applyFilter(multiTask);
                                        }

                                        op2.imageUri = uri;
                                        op.items.set(i, op2);
                                        break;
                                    }
                                }
                                op.pendingCanvas = null;
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (requestCode == 5) {
                //query background from folders
                ArrayList<Uri> list =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        BackgroundLayer bgItem;
                        ImageLoadTask task;
                        if (backgroundEditor != null) {
                            backgroundEditor.manualUpdate = false;
                            backgroundEditor.selectedIndex = backgroundEditor.selectedIndex;
                            task = backgroundEditor.createLoader(uri);
                        } else {
                            // The first background pick creates the layer and adds it to the layer
                            // list; later picks reuse it, so only one background layer is ever
                            // added here.
                            bgItem = new BackgroundLayer(this, cacheHelper);
                            backgroundEditor = bgItem;
                            bgItem.manualUpdate = false;
                            bgItem.selectedIndex = 0;
                            task = bgItem.createLoader(uri);

                            // updateVisibility is given 1 right after the new layer is added.
                            currentItem.add(backgroundEditor);
                            currentItem.updateVisibility(1);
                        }
                        if (progressController != null) {
                            progressController.setVisible(true);
                        }
                        applyFilter(task);
                    }
                    // The preference is written even when editorView is null and nothing was
                    // loaded.
                    if (preferences != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        if (editor != null) {
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }
                }

            } else if (requestCode == 6) {
                //get saving quality
                boolean isChange = data.getBooleanExtra("isChange", false);
                if (isChange) {
                    // Save settings change only when the caller reports a change. A missing string
                    // extra sets savePath or outputFormat to null, while missing numbers fall back
                    // to 100 and 1920, the same as the field defaults.
                    savePath = data.getStringExtra("save_path");
                    outputFormat = data.getStringExtra("save_image_format");
                    saveQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }

            } else if (requestCode == 7) {
                //get background from folders
                ArrayList<Uri> list =
                        data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        ImageLoadTask task = null;
                        // This local shadows the field; the else branch assigns the field so the
                        // new layer is reused on the next pick.
                        FreeBackgroundLayer freeBackgroundLayer = this.freeBackgroundLayer;
                        if (freeBackgroundLayer != null) {
                            freeBackgroundLayer.setShowColor(false);
                            freeBackgroundLayer.customImage = true;
                            freeBackgroundLayer.setPath(uri.toString());
                            task = freeBackgroundLayer.createUriLoader(uri);
                        } else {
                            FreeBackgroundLayer bgItem = new FreeBackgroundLayer(this, cacheHelper);
                            this.freeBackgroundLayer = bgItem;

                            bgItem.setShowColor(false);
                            bgItem.customImage = true;
                            bgItem.setPath(uri.toString());
                            task = bgItem.createUriLoader(uri);

                            currentItem.add(this.freeBackgroundLayer);
                            currentItem.updateVisibility(1);
                        }
                        if (progressController != null) {
                            progressController.setVisible(true);
                        }
                        if (editFragment != null) {
                            // Refresh adapters, clear the preset selection
                            editFragment.showColor = false;
                            if (editFragment.thumbAdapter != null) {
                                // Position -1 clears the preset thumbnail selection so no preset
                                // is shown as chosen for a picked image.
                                editFragment.thumbAdapter.setSelectedPosition(-1);
                            }
                            if (editFragment.colorAdapter != null) {
                                editFragment.colorAdapter.setSelected(editFragment.colorPosition);
                            }
                            // Hides the color row, since showColor was just set to false.
                            editFragment.setColorLayoutVisible(editFragment.showColor);
                        }
                        applyFilter(task);
                    }
                }
            } else if (requestCode == 8) {
                // Replace the image of the active item with the one picked from a folder
                if (categoryListeners != null) {
                    List<Uri> uris =
                            data.getParcelableArrayListExtra("key-select-uris");
                    if (uris != null && uris.size() > 0) {
                        Uri uri = uris.get(0);
                        // The replacement runs only for a new URI when a crop item exists;
                        // otherwise the same-image toast is shown.
                        if (!imageUris.contains(uri) && this.cropTool != null) {
                            // Unlike the other replace branches, this loop stops at the first
                            // entry whose path matches.
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri mUri = imageUris.get(i);
                                if (cropTool.imageUri.getPath().equals(mUri.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            FreeSplicingLayer op = categoryListeners;
                            // The active item is changed in place; the owner of the copied tasks
                            // below is this same object.
                            ImageItem2 shape = op.currentElement;
                            shape.displayRect = null;


                            Uri mUri = shape.imageUri;
                            shape.firstLoad = true;
                            for (int i = 0; i < op.imageUris.size(); i++) {
                                Uri mUri2 = op.imageUris.get(i);
                                if (mUri.equals(mUri2)) {
                                    // The old source is fetched before shape.imageUri is
                                    // reassigned on the next line; swapping these two lines would
                                    // copy filters from the new URI instead of the old one.
                                    ImageSource oldItem = createItem(shape.imageUri);
                                    shape.imageUri = uri;
                                    shape.dirty = true;
                                    op.imageUris.set(i, uri);
                                    // elements and orderIds are kept aligned by index; both are
                                    // written at the same position.
                                    op.elements.set(i, shape);
                                    ImageSource item = createItem(uri);
                                    if (item.items.size()>0){
                                        item.items.clear();
                                    }

                                    FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
                                    task.imageUri = uri;
                                    task.callback = shape;
                                    applyFilter(task);


                                    MultiTaskGroup<FilterTask> multiTask = new MultiTaskGroup<>(DeserializeContext.Preview);
                                    ArrayList<EditItem> originFilterItems = oldItem.items;
                                    if (originFilterItems.size() > 0) {
                                        for (int k = originFilterItems.size() - 1; k >= 0; k--) {
                                            EditItem editItem = originFilterItems.get(k);
                                            if (editItem.task instanceof FilterTask) {
                                                FilterTask oldTask = (FilterTask) editItem.task;
                                                FilterTask cp = new FilterTask(DeserializeContext.Preview, oldTask.processType);
                                                cp.imageUri = uri;
                                                cp.setPresets(oldTask.presets);
                                                cp.callback = op.currentElement;
                                                cp.enabled = true;
                                                if (oldTask.processType == 1)
                                                    continue;
                                                multiTask.addChild(cp);
                                            }
                                        }

                                        applyFilter(multiTask);
                                    }
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(R.string.editor_not_select_same_image), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else if (requestCode == 12) {
                Uri resultUri = data.getData();
                // 720 by 1280 is used when the cutout size extras are absent; the callback only
                // runs with a non-null result URI.
                int width = data.getIntExtra("cutoutWidth", 720);
                int height = data.getIntExtra("cutoutHeight", 1280);
                if (resultUri != null) {
                    onCutoutImageReady(resultUri, width, height);
                }
            }
        } else {
            // RESULT_CANCELED is 0. A cancelled background pick (5 or 7) that returns no data
            // hides the progress indicator; other cancelled requests leave it as it is.
            if (resultCode == 0 && data == null && (requestCode == 7 || requestCode == 5)) {
                if (progressController != null) {
                    progressController.setVisible(false);
                }
            }
        }
    }


    /**
     * Back closes only the topmost open thing, checked in this order: save screen, keyboard panel,
     * free-operating, operating, shape, current non-category fragment, category sub-panels,
     * operate fragment. Only when none is open does it leave the editor. Each branch nulls its
     * field so the next press falls through to the next branch.
     */
    @Override
    public final void onBackPressed() {
        // While the save screen is shown, back reloads the saved image instead of closing
        // anything.
        if (saveFragment != null) {
            loadImage(saveFragment.savedUri);
        } else if (keyboardPanel.getVisibility() == View.VISIBLE) {
            TextStyle2 textPaintPanelState = null;
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // A new text is kept and the text panel is shown for it. Otherwise the selected text
            // item is removed from the active TextLayer.
            if (isNewText) {
                if (textEditFragment != null && isNewText) {
                    // State is only captured when the text fragment already existed. A freshly
                    // created fragment keeps its own defaults.
                    textPaintPanelState = textEditFragment.buildState();
                }
                if (textEditFragment == null) {
                    TextEditorFragment fragment = new TextEditorFragment();
                    textEditFragment = fragment;
                    currentFragment2 = fragment;
                    showCategoryFragment(fragment);
                    syncBitmapToEditor();
                }
                if (textPaintPanelState != null) {
                    textEditFragment.applyState(textPaintPanelState);
                }
                isTextEditing = true;
                isNewText = false;
            } else {
                LayerList currentItem = this.currentItem;
                if (currentItem != null) {
                    Layer currentEntry = currentItem.current;
                    if (currentEntry instanceof TextLayer) {
                        TextLayer controller = (TextLayer) currentEntry;
                        controller.removeElement(controller.getSelected());
                        controller.reset();
                    }
                }
                setToolsHidden(false);
            }
            // Both flags are reset on either path, so the next keyboard session starts clean.
            hasChanges = false;
            isKeyboardShown = false;
        } else if (canvasHelper != null) {
            removeFragment(canvasHelper);
            if (categoryListeners != null)
                categoryListeners.resetElements();
            canvasHelper = null;
        } else if (adjustFragment4 != null) {
            removeFragment(adjustFragment4);
            if (operatingLayer != null) {
                operatingLayer.clearSelection();
            }
            adjustFragment4 = null;
            selectedCell = null;
        } else if (shapeFragment != null) {
            removeFragment(shapeFragment);
            if (shapeLayer != null) {
                shapeLayer.cancelEdit();
            }
            shapeFragment = null;
            bottomTool = null;
            scrollView.setCanScroll(true);
        } else if (currentFragment != null && !(currentFragment instanceof CategoryMainFragment)) {
            isTextEditing = false;
            if (currentFragment instanceof StickerFragment) {
                removeFragment(currentFragment);
                if (canAutoHide) {
                    redoButton.setVisibility(View.GONE);
                    undoButton.setVisibility(View.GONE);
                    animateToolbar(categoryShown);
                }
            } else if (currentFragment instanceof TuneFragment) {
                TuneFragment tuneFragment = (TuneFragment) currentFragment;
                // The tune panel handles its own cancel. currentFragment is not cleared here.
                tuneFragment.confirmCancel();
            } else {
                removeFragment(currentFragment);
                // The collage edit is only cancelled when an operate fragment is also open.
                if (collageLayer != null && operateFragment != null) {
                    collageLayer.cancelEdit();
                    operateFragment = null;
                }
            }
        } else {
            // All open category sub-panels are closed in a single press, not one per press.
            if (layoutFragment != null || borderFragment != null || ratioFragment != null || freeLayoutFragment != null || posterLayoutFragment != null || splicingFragment != null) {
                if (layoutFragment != null) {
                    hideCategoryFragment(layoutFragment);
                    layoutFragment = null;
                }
                if (borderFragment != null) {
                    hideCategoryFragment(borderFragment);
                    borderFragment = null;
                }
                if (ratioFragment != null) {
                    hideCategoryFragment(ratioFragment);
                    ratioFragment = null;
                }
                if (freeLayoutFragment != null) {
                    hideCategoryFragment(freeLayoutFragment);
                    freeLayoutFragment = null;
                }
                if (posterLayoutFragment != null) {
                    setToolsHidden(false);
                    hideCategoryFragment(posterLayoutFragment);
                    posterLayoutFragment = null;
                }
                if (splicingFragment != null) {
                    setToolsHidden(false);
                    hideCategoryFragment(splicingFragment);
                    splicingFragment = null;
                }

            } else if (operateFragment != null) {
                removeFragment(operateFragment);
                if (collageLayer != null)
                    collageLayer.cancelEdit();
                operateFragment = null;
            } else {
                exitToHome();

            }
        }
    }


    /**
     * Undo and redo rewrite position and appliedEntries directly, then rebuild the image from
     * either the applied entries or the current entry's snapshot.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_historyExpandBtn) {
            // Desc: Show/hide the history layer
            if (historyExpandButton.isSelected()) {
                historyExpandButton.setSelected(false);
                historyList.setVisibility(View.VISIBLE);
            } else {
                historyExpandButton.setSelected(true);
                historyList.setVisibility(View.GONE);
            }

        } else if (id == R.id.editor_historyUndoBtn) {
            // Taps failing the 500 ms interval check are dropped before any history change.
            if (!DensityUtils.canClick(500)) return;

            // Desc: step back in the edited history
            if (historyLocked) {
                return;
            }

            ItemProvider provider = getPaintState();
            if (editHistory != null && !historyBusy) {
                progressBar.setVisibility(View.VISIBLE);
                historyBusy = true;
                // Captured before the position moves, so in Single mode the type of the entry
                // being undone, not the one landed on, chooses how the image is rebuilt.
                EditSession session = editHistory.getCurrent();
                EditHistory history = editHistory;
                // Position is floored at 0, and appliedEntries is rebuilt as the first position
                // entries. With 5 entries at position 3, undo gives position 2 and applies entries
                // 0 and 1.
                history.currentPosition--;
                if (history.currentPosition < 0) history.currentPosition = 0;
                history.snapshotList.clear();
                for (int i = 0; i < history.currentPosition; i++) {
                    history.snapshotList.add(history.historyList.get(i));
                }

                int sizeHistory = editHistory.historyList.size();
                int position = editHistory.currentPosition;
                EditSession editSession = editHistory.getCurrent();
                // On the Single-mode paths historyBusy and the progress bar stay set here. Only
                // the other modes clear them immediately after rebuilding.
                if (editMode == EditorView2.EditorMode.Single) {
                    EditHistory.EditType type = session.editType;
                    if (type == EditHistory.EditType.CUTOUT) {
                        EditSession restored = editHistory.findLastBaseEdit();
                        List<EditSession> sessions = editHistory.snapshotList;
                        bitmapTask.applyHistory(editHistory);
                        applyPhotoData(restored, provider, sessions);
                    } else {
                        if (type == EditHistory.EditType.CROP) {
                            bitmapTask.applyHistory(editHistory);
                        }
                        setDataList(provider.filterItems(editHistory.snapshotList, true));
                    }
                } else {
                    setDataList(provider.createItems(editSession.layers, new RenderOptions(false, true, false)));
                    historyBusy = false;
                    progressBar.setVisibility(View.GONE);
                }
                // historyOffset counts undone steps and is capped below the entry count. With 4
                // entries it stops at 3.
                if (historyOffset < sizeHistory - 1) {
                    historyOffset++;
                }

                if (historyOffset > sizeHistory) {
                    historyOffset = sizeHistory;
                }

                redoButton.setEnabled(true);
                // Uses the position after the step back. Undo is disabled once only one entry
                // remains applied, so the button never steps to an empty history.
                if (position <= 1) {
                    undoButton.setEnabled(false);
                }
            }

        } else if (id == R.id.editor_historyRedoBtn) {
            if (!DensityUtils.canClick(500)) return;

            // Desc: step forward in the edited history
            if (historyLocked) {
                return;
            }
            ItemProvider provider = getPaintState();
            EditHistory history = editHistory;
            if (history != null && !historyBusy) {
                historyBusy = true;
                // Position is capped at entries.size(). With 5 entries at position 5, redo keeps
                // position 5 and reapplies all of them.
                if (++history.currentPosition >= history.historyList.size()) {
                    history.currentPosition = history.historyList.size();
                }
                history.snapshotList.clear();
                for (int i = 0; i < history.currentPosition; i++) {
                    history.snapshotList.add(history.historyList.get(i));
                }
                int sizeHistory = editHistory.historyList.size();
                int position = editHistory.currentPosition;
                EditSession editSession = editHistory.getCurrent();
                EditHistory.EditType type = editSession.editType;
                // A null type rebuilds nothing and leaves the offset and both buttons unchanged.
                if (type != null) {
                    if (editMode == EditorView2.EditorMode.Single) {
                        if (type == EditHistory.EditType.CUTOUT) {
                            // The cutout is restored on the layer before the photo data is applied
                            // from the same entry.
                            bitmapTask.redoCutout();
                            applyPhotoData(editSession, provider, editHistory.snapshotList);
                        } else {
                            if (type == EditHistory.EditType.CROP) {
                                bitmapTask.applyHistory(editHistory);
                                setDataList(provider.filterItems(Collections.singletonList(editSession), false));
                            } else {
                                // hand-drawn and similar edits are replayed from the entry itself
                                boolean isHandEdit = type == EditHistory.EditType.SMOOTH_HAND
                                        || type == EditHistory.EditType.BLUR_HAND
                                        || type == EditHistory.EditType.DOUBLE_EXPOSURE
                                        || type == EditHistory.EditType.CROP
                                        || type == EditHistory.EditType.MOSAIC;

                                if (isHandEdit) {
                                    setDataList(provider.filterItems(Collections.singletonList(editSession), false));

                                } else {
                                    setDataList(provider.createItems(editSession.layers, new RenderOptions(false, true, false)));
                                }

                            }
                        }

                    } else {
                        setDataList(provider.createItems(editSession.layers, new RenderOptions(false, false, false)));
                        historyBusy = false;
                        progressBar.setVisibility(View.GONE);
                    }

                    // One undone step is consumed, and the count never drops below 0.
                    if (--historyOffset < 0) {
                        historyOffset = 0;
                    }

                    // Redo is disabled once every entry is applied again.
                    if (position == sizeHistory) {
                        redoButton.setEnabled(false);
                    }
                    undoButton.setEnabled(true);
                } else {
                    historyBusy = false;
                }
            }

        } else if (id == R.id.iv_text_clear) {
            // clear button
            editText.setText("");

        } else if (id == R.id.iv_text_keyboard_ok) {
            // "OK" button: accept the text
            TextStyle2 paintPanelState = null;
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            // Unlike the back and cancel paths, this call requires inputMethodManager to be set.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            Editable mStringBuffer2 = editText.getText();
            // In Poster or Splicing mode, without pending changes and for existing text, the text
            // goes straight to that layer and no text panel is opened.
            if (editMode == EditorView2.EditorMode.Poster && !hasChanges && !isNewText) {
                if (posterLayer != null)
                    posterLayer.updateSelectedText(mStringBuffer2.toString());
                editText.setText("");
            } else if (editMode == EditorView2.EditorMode.Splicing && !hasChanges && !isNewText) {
                if (overlayHolder != null)
                    overlayHolder.updateText(mStringBuffer2.toString());

                editText.setText("");
            } else {
                textChanged = true;
                contrastButton.setVisibility(View.VISIBLE);
                if (textEditFragment != null && isNewText) {
                    paintPanelState = textEditFragment.buildState();
                }
                lastTextFragment = textEditFragment;
                isTextEditing = true;
                if (textEditFragment == null) {
                    TextEditorFragment fragment = new TextEditorFragment();
                    textEditFragment = fragment;
                    currentFragment2 = fragment;
                    showCategoryFragment(fragment);
                    syncBitmapToEditor();

                }
                // Blank or whitespace-only input is replaced by the placeholder string resource.
                if (TextUtils.isEmpty(mStringBuffer2.toString().trim())) {
                    mStringBuffer2 = new SpannableStringBuilder(getResources().getString(R.string.fenvaro_type_something));
                }
                // currentItem must be non-null on this path.
                Layer currentEntry = currentItem.current;
                if (currentEntry instanceof TextLayer) {
                    TextLayer controller = (TextLayer) currentEntry;
                    TextElement textItem = controller.getSelected();
                    // Only a selected item with category 8 has its content replaced.
                    if (textItem != null && textItem.elementType == 8) {
                        // Records whether the text sits in a collage at the time it is accepted.
                        textItem.inCollage = collageLayer != null;
                        textItem.clear();
                        if (!TextUtils.isEmpty(mStringBuffer2)) {
                            textItem.append(mStringBuffer2);
                        }
                    }
                }
                // State taken from the earlier fragment is applied after any new fragment is
                // created.
                if (paintPanelState != null) {
                    textEditFragment.applyState(paintPanelState);
                }
                isTextEditing = true;
                isNewText = false;
            }
            // Reset on every OK path, including the Poster and Splicing shortcuts.
            hasChanges = false;

        } else if (id == R.id.iv_text_keyboard_cancel) {
            // "Cancel" button: reject the text
            hasChanges = false;
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            TextStyle2 textPaintPanelState = null;
            if (isNewText) {
                if (textEditFragment != null && isNewText) {
                    textPaintPanelState = textEditFragment.buildState();
                }
                if (textEditFragment == null) {
                    textEditFragment = new TextEditorFragment();
                    showCategoryFragment(textEditFragment);
                    syncBitmapToEditor();

                }
                if (textPaintPanelState != null) {
                    textEditFragment.applyState(textPaintPanelState);
                }
                isTextEditing = true;
                isNewText = false;
            } else {
                // currentFragment is cleared so the next back press skips the current-fragment
                // branch.
                if (categoryFragment != null)
                    showCategoryFragment(categoryFragment);
                currentFragment = null;
                LayerList currentItem = this.currentItem;
                if (currentItem != null) {
                    Layer currentEntry = currentItem.current;
                    if (currentEntry instanceof TextLayer) {
                        TextLayer controller = (TextLayer) currentEntry;
                        if (controller != null) {
                            TextElement contentTextItem = controller.getSelected();
                            if (contentTextItem != null) {
                                // Cancelling an existing (not new) text deletes the selected text
                                // item from the layer.
                                controller.removeElement(contentTextItem);
                                controller.reset();

                            }
                        }
                    }

                }

            }

            animateToolbar(categoryShown);

        } else if ((id == R.id.editor_toolbar_title || id == R.id.editor_toolbar) && !canAutoHide) {
            // The type-switch dialog opens only when canAutoHide is false.
            typeDialogShown = true;
            loadingAnimation.setVisibility(View.GONE);
            // Tapping the title hides the guide animation and stores KEY_IS_FIRST_COLLAGE as
            // false.
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (null != editor) {
                    editor.putBoolean(KEY_IS_FIRST_COLLAGE, false);
                    editor.apply();
                }
            }
            TypeSwitchDialog dialogPlus = new TypeSwitchDialog(this, imageUris, editMode, backIcon, editorStyle,
                    editorName, intentUri, intentFrom, downloadTipTitle,
                    downloadTipContent, jumpAppTipTitle, jumpAppIcon, intentAction, isCollage, immersiveStatusBar);
            dialogPlus.show();
            dialogPlus.callback = new TypeSwitchCallback(this);
            // The same backIcon passed to the dialog is turned 180 degrees when it opens.
            backIcon.setRotation(180);
        }

    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // Saved fragments are dropped so the editor panels start fresh
        if (savedInstanceState != null) {
            // This removal has to come before super.onCreate, because the fragment manager
            // restores saved fragments from this bundle during that call. Removing the key
            // afterwards would be too late to stop the old panels coming back.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity_photo);

        // currentItem is the layer list owned by this document. The history adapter below is built
        // on that same list.
        this.cacheHelper = new LayerDocumentView(this, this);
        this.currentItem = this.cacheHelper.layers;


        final Intent intent = this.getIntent();
        if (intent != null) {

            this.imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            this.savePath = intent.getStringExtra("key-save-path");
            // A missing extra yields null here, which is reset to DEFAULT_NAME further down.
            this.editorName = intent.getStringExtra("key_function_type");
            this.intentUri = intent.getStringExtra("key_intent_uri");
            this.intentFrom = intent.getStringExtra("key_intent_from");
            this.downloadTipTitle = intent.getStringExtra("key_download_tip_title");
            this.downloadTipContent = intent.getStringExtra("key_down_load_tip_content");
            this.jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            this.jumpAppIcon = intent.getIntExtra("key_jump_app_icon", -1);
            this.intentAction = intent.getStringExtra("key_intent_action");


            this.loadAds = intent.getBooleanExtra("key_load_ads", true);

            this.keepExif = intent.getBooleanExtra("key_keep_exif", false);

            this.isCollage = intent.getBooleanExtra("key_private_directory", false);

            this.cropMode = intent.getIntExtra("key_select_position", 0);

            this.selectPath = intent.getStringExtra("key_select_path");

            // When this is false, the toolbar's setting item is hidden.
            this.isLeftAligned = intent.getBooleanExtra("key_show_setting", true);

            this.isTransparentBackground = intent.getBooleanExtra("isTransparentBackground", true);

            this.followSystem = intent.getBooleanExtra("key_follow_system", false);

            this.immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            this.imageFormat = intent.getStringExtra("key_image_format");

            // Using the current field value as the default leaves the initializer's value in place
            // when the extra is missing.
            this.startBeauty = intent.getBooleanExtra("key_go_beauty", this.startBeauty);
            this.domestic = intent.getBooleanExtra("key_is_domestic", this.domestic);
            this.categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);

            // Same fallback rule as above: a missing extra keeps the field initializer's value.
            this.useCutoutLib = intent.getBooleanExtra("key_use_cutout_lib_cutout", this.useCutoutLib);
            this.mainFlag = true;

            // An empty or missing tip falls back to the editor_go_shop_tip string resource.
            if (TextUtils.isEmpty(this.downloadTipContent)) {
                this.downloadTipContent = this.getResources().getString(R.string.editor_go_shop_tip);
            }

            // "key_remove_promotion" set to true means no banner ad is loaded below.
            this.adShowing = intent.getBooleanExtra("key_remove_promotion", false);
            this.canAutoHide = intent.getBooleanExtra("key_is_new_multiple", false);

            // Without an explicit URI list, the intent's data URI is used as the only image. If
            // there is no data URI either, the list stays empty rather than null.
            if (this.imageUris == null) {
                this.imageUris = new ArrayList<>();
                final Uri data = intent.getData();
                if (data != null) {
                    this.imageUris.add(data);
                }
            }

            if (TextUtils.isEmpty(this.editorName)) {
                this.editorName = DEFAULT_NAME;
            }

            // An empty or missing value falls back to SHOP_PKG_NAME.
            if (TextUtils.isEmpty(this.intentUri)) {
                this.intentUri = SHOP_PKG_NAME;
            }

            this.containEraser = intent.getBooleanExtra("key-contain-eraser", false);

            this.showStyle = intent.getBooleanExtra("key_is_show_style", false);

            this.editorStyle2 = intent.getStringExtra("key_editor_style");

            // An empty or missing style falls back to STATE_EDITOR_STYLE.
            if (TextUtils.isEmpty(this.editorStyle2)) {
                this.editorStyle2 = STATE_EDITOR_STYLE;
            }

            // Runs before the system-bar setup below, which branches on editorStyle.
            this.applyUiTheme(this.editorStyle2, true);

            // When the extra is absent, editorType becomes null and the "single" default is lost.
            // The "single" comparisons that follow then treat a null type the same as a
            // multi-image editor.
            this.editorType = intent.getStringExtra("key_editor_type");
            this.initialLayoutPath = intent.getStringExtra("key_sticker_group_name");

        }

        if (this.immersiveStatusBar) {
            DensityUtils.applyImmersiveStatusBar(this, this.editorStyle);
        } else {
            final Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = this.getWindow().getDecorView();
            // OR keeps whatever visibility flags are already set and adds LAYOUT_STABLE, so the
            // layout does not jump when the system bars change.
            final int index = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(index);
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the window ignores the status and
            // navigation bar colours set below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (this.editorStyle == EditorView2.BackgroundStyle.DEFAULT) {
                final int color = R.color.editor_colorPrimary;
                window.setNavigationBarColor(ContextCompat.getColor(this, color));
                window.setStatusBarColor(ContextCompat.getColor(this, color));

            } else {
                // This call overwrites the visibility flags set above instead of adding to them.
                // Light status and navigation bars give dark system icons that suit the light
                // backgroundColor.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(this.backgroundColor);
                window.setStatusBarColor(this.backgroundColor);
            }
        }

        this.rootLayout = this.findViewById(R.id.editor_main_constrain);
        this.categoryContainer = this.findViewById(R.id.editor_categoryFloatFragment);
        this.bottomPanelHolder = this.findViewById(R.id.editor_categoryPanel);
        this.toolbar = (Toolbar) this.findViewById(R.id.editor_toolbar);
        this.backIcon = (AppCompatImageView) this.findViewById(R.id.editor_toolbar_title);
        this.backIcon.setOnClickListener(this);
        this.toolbar.setOnClickListener(this);

        this.toolbar.setTitleTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        this.toolbar.inflateMenu(R.menu.editor_toolbar_menu);


        if (this.toolbar.getMenu() != null) {
            final MenuItem item = this.toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (item != null) {
                // The layer-step detail item is shown only for the "single" editor type. Any other
                // value, including null, hides it.
                if (TextUtils.equals(this.editorType, "single")) {
                    item.setIcon(R.drawable.editor_ic_layer_step);
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            final MenuItem setting = this.toolbar.getMenu().findItem(R.id.editor_toolbar_setting);
            if (setting != null) {

                if (!this.isLeftAligned) {
                    setting.setVisible(false);
                }
            }
            // canAutoHide still holds the raw "key_is_new_multiple" extra here. The "single"
            // override further down runs after this check, so the back icon can be hidden even for
            // a single-image editor.
            if (canAutoHide) {
                this.backIcon.setVisibility(View.GONE);
            }
        }
        this.gestureLayout = this.findViewById(R.id.editor_gesture);
        this.editorContainer = this.findViewById(R.id.editor_container);

        this.bottomContainer = this.findViewById(R.id.editor_save_content);
        this.editorView = this.findViewById(R.id.editor_editorView);
        this.curvesView = this.findViewById(R.id.editor_curveView);
        this.cropController = this.findViewById(R.id.editor_cropView);
        this.previewImage = this.findViewById(R.id.editor_touch_point);

        this.historyExpandButton = this.findViewById(R.id.editor_historyExpandBtn);
        this.undoButton = this.findViewById(R.id.editor_historyUndoBtn);
        // Undo and redo start disabled because a fresh editor has no history to step through.
        this.undoButton.setEnabled(false);
        this.redoButton = this.findViewById(R.id.editor_historyRedoBtn);
        this.redoButton.setEnabled(false);
        this.contrastButton = this.findViewById(R.id.editor_original_comparsion);

        this.bottomContainer2 = this.findViewById(R.id.editor_categoryFragment);
        this.bottomContainer3 = this.findViewById(R.id.editor_category_content);
        this.bottomContainer4 = this.findViewById(R.id.editor_sticker_fragment_layout);
        this.freeFragmentLayout = this.findViewById(R.id.editor_free_fragment_layout);


        this.fxSeekBar = this.findViewById(R.id.editor_fx_seekBar);

        this.fxSeekBar.setOnSeekChangeListener(this);
        this.fxTextView = this.findViewById(R.id.editor_fx_text);
        this.bottomBar = this.findViewById(R.id.editor_fx_linear);

        this.loadingAnimation = this.findViewById(R.id.editor_lottie);
        this.fragmentLayouts = this.findViewById(R.id.editor_fragment_layouts);


        this.clearTextButton = this.findViewById(R.id.iv_text_clear);
        this.keyboardOkButton = this.findViewById(R.id.iv_text_keyboard_ok);
        this.titleText = this.findViewById(R.id.tv_text_size);

        this.clearTextButton.setOnClickListener(this);
        this.keyboardOkButton.setOnClickListener(this);


        this.editorContainer.addOnLayoutChangeListener(this);

        this.scrollView = this.findViewById(R.id.editor_scrollView);

        // Before/after comparison is offered only when there is at most one image.
        if (this.imageUris.size() > 1) {
            this.contrastButton.setVisibility(View.GONE);
        }

        this.historyExpandButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.curvesView.setController(this);
        this.editorView.setEditor(this.cacheHelper);
        this.editorView.setLayerOverEditor(this.cropController);

        this.historyList = this.findViewById(R.id.editor_historyList);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        linearLayoutManager.setStackFromEnd(true);
        this.historyList.setLayoutManager(linearLayoutManager);
        // The adapter and the item touch helper both work on the layer list shared with
        // cacheHelper.
        final LayerHistoryAdapter historyAdapter = new LayerHistoryAdapter(this, this.currentItem);
        this.historyList.setAdapter(historyAdapter);

        this.fragmentManager = this.getSupportFragmentManager();
        // true makes the callbacks recursive, so child fragments of the editor panels are reported
        // as well. onDestroy unregisters the same callback object.
        this.fragmentManager.registerFragmentLifecycleCallbacks(this.fragmentLifecycleCallbacks, true);

        this.keyboardPanel = this.findViewById(R.id.editor_text_input);
        this.keyboardPanel.setOnClickListener(this);
        this.textTab = this.findViewById(R.id.editor_text_tab);
        this.editText = this.findViewById(R.id.editor_text_input_edit);
        this.cancelTextButton = this.findViewById(R.id.iv_text_keyboard_cancel);
        this.cancelTextButton.setOnClickListener(this);
        this.inputMethodManager = (InputMethodManager) this.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.bannerAdTop = this.findViewById(R.id.editor_bannerAd);
        this.bannerAdBottom = this.findViewById(R.id.editor_bannerAdBottom);
        this.progressBar = this.findViewById(R.id.editor_loading);
        this.bottomBar2 = this.findViewById(R.id.editor_main);
        this.toolbar.setNavigationOnClickListener(new EditorActionClickListener(this));
        new ItemTouchHelper(new EditorItemTouchCallback(this))
                .attachToRecyclerView(this.historyList);
        this.toolbar.setOnMenuItemClickListener(this);
        // Only the last navigation listener set on the toolbar is kept.
        // EditorSecondaryClickListener therefore replaces the EditorActionClickListener set
        // earlier and handles every navigation click.
        this.toolbar.setNavigationOnClickListener(new EditorSecondaryClickListener(this));

        // The flag value 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
        // running. onDestroy unbinds with the same connection object.
        this.bindService(new Intent(this.getApplicationContext(), ProcessingService.class), this.serviceConnection, 1);

        final FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
        this.categoryFragment = new CategoryMainFragment();

        Bundle extra = new Bundle();
        extra.putBoolean("key_go_beauty", this.startBeauty);
        // A "single" editor always forces canAutoHide off and passes false to the category
        // fragment. Other types forward the intent's "key_is_new_multiple" value unchanged.
        if ("single".equals(this.editorType)) {
            this.canAutoHide = false;
            extra.putBoolean("key_new_multiple", false);
        } else {
            extra.putBoolean("key_new_multiple", this.canAutoHide);
        }

        this.categoryFragment.setArguments(extra);
        fragmentTransaction.replace(R.id.editor_categoryFragment, this.categoryFragment, null);
        fragmentTransaction.commit();

        this.defaultFreeImageSize = this.getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        // The dimension is read in pixels, replacing the 0 initializer.
        this.compareMode = this.getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);
        this.uiHandler = new ActivityHandler(this);
        this.layoutChangeListener = new PhotoEditorPresenter();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This replaces the initial level of 3 with the value measured for the device.
        this.deviceLevel = DeviceUtils.getDeviceLevel(this);

        ServiceProvider serviceProvider = ArrayUtils.getServiceProvider();
        if (serviceProvider != null) {
            // With no provider registered, serviceHandle stays null.
            this.serviceHandle = serviceProvider.getHandle();
        }

        // This holds the status bar height in pixels. The immersive branch below uses it as a top
        // margin.
        this.pendingAction = DensityUtils.getStatusBarHeight(this);
        // The banner is loaded only when promotion is not removed.
        if (!this.adShowing) {
            AdsHelper.getInstance(this.getApplication()).loadBannerAd(this, this.bannerAdTop, "", -1, new BannerAdListener(this));
        }

        this.contrastButton.setOnTouchListener(new EditorTouchListener(this));
        this.editText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        this.editText.addTextChangedListener(new CounterTextWatcher(this));
        this.editText.setOnEditorActionListener(new TextSubmitListener(this));
        this.scrollView.setOnScrollChangedListener(new EditorScrollListener(this));
        this.applyThemeColors();
        // Push content below the status bar when drawing behind it
        if (this.immersiveStatusBar) {
            // Both casts require the view's parent to be a ConstraintLayout, otherwise they throw
            // ClassCastException. Margins are used instead of padding so the whole view moves
            // below the status bar.
            final ViewGroup.MarginLayoutParams animationParams =
                    (ConstraintLayout.LayoutParams) this.loadingAnimation.getLayoutParams();
            animationParams.topMargin = this.pendingAction;
            this.loadingAnimation.setLayoutParams(animationParams);
            final ViewGroup.MarginLayoutParams rootParams =
                    (ConstraintLayout.LayoutParams) this.rootLayout.getLayoutParams();
            rootParams.topMargin = this.pendingAction;
            this.rootLayout.setLayoutParams(rootParams);
        }
        // Runs last, once every view, listener and fragment above has been bound.
        this.configureEditorType(this.editorType, true);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Queued handler messages are dropped before the bitmaps are recycled, so no pending
        // callback can draw from a recycled bitmap. Each bitmap is recycled only if it is not
        // already recycled.
        if (this.bitmapTask != null) {
            if (this.bitmapTask.layerHandler != null) {
                this.bitmapTask.layerHandler.removeCallbacksAndMessages(null);
                this.bitmapTask.layerHandler = null;
            }

            if (this.bitmapTask.loadTask != null) {
                this.bitmapTask.loadTask.cancel();
            }

            if (this.bitmapTask.sourceBitmap != null && !this.bitmapTask.sourceBitmap.isRecycled()) {
                this.bitmapTask.sourceBitmap.recycle();
                this.bitmapTask.sourceBitmap = null;
            }

            if (this.bitmapTask.previewBitmap != null && !this.bitmapTask.previewBitmap.isRecycled()) {
                this.bitmapTask.previewBitmap.recycle();
                this.bitmapTask.previewBitmap = null;
            }

            this.bitmapTask = null;
        }

        if (this.scrollView.scrollHandler != null) {
            this.scrollView.scrollHandler.removeCallbacksAndMessages(null);
            this.scrollView.scrollHandler = null;
        }

        // This unbind pairs with the bindService call in onCreate.
        this.unbindService(this.serviceConnection);

        // The banner is destroyed before the container is emptied and the field is cleared.
        AdsHelper.getInstance(this.getApplication()).destroyBannerAd(this.bannerAdTop);
        if (this.bannerAdTop != null) {
            this.bannerAdTop.removeAllViews();
            this.bannerAdTop = null;
        }

        if (this.textEditFragment != null) {
            this.removeFragment(this.textEditFragment);
            this.textEditFragment = null;
        }

        if (this.editorPanel != null) {
            this.removeFragment(this.editorPanel);
            this.editorPanel = null;
        }

        if (this.cropFragment != null) {
            this.removeFragment(this.cropFragment);
            this.cropFragment = null;
        }

        if (this.adjustFragment4 != null) {
            this.removeFragment(this.adjustFragment4);
            this.adjustFragment4 = null;
        }

        if (this.editorHelper != null) {
            this.editorHelper = null;
        }

        if (this.fragmentManager != null) {
            // This pairs with the registration made in onCreate.
            this.fragmentManager.unregisterFragmentLifecycleCallbacks(this.fragmentLifecycleCallbacks);
        }



        if (this.blendController != null) {
            this.blendController = null;
        }

        if (this.activeStickerFragment != null) {
            this.activeStickerFragment = null;
        }

        if (this.editorCallbacks != null) {
            this.editorCallbacks = null;
        }

        if (this.cacheHelper != null) {
            if (this.cacheHelper.bitmapCallback != null) {
                this.cacheHelper.bitmapCallback = null;
            }
            this.cacheHelper = null;
        }

        if (this.borderFragment != null) {
            this.removeFragment(this.borderFragment);
            this.borderFragment = null;
        }


        if (this.layoutChangeListener != null) {
            this.layoutChangeListener = null;
        }



        if (this.layoutListener2 != null) {
            this.layoutListener2 = null;
        }



        // Each of these loops throws NullPointerException on the first null entry. The field is
        // cleared only after every entry has been checked.
        if (this.categoryListeners != null) {
            for (final ImageItem2 listener : this.categoryListeners.elements) {
                Objects.requireNonNull(listener);
            }
            this.categoryListeners = null;
        }
        if (this.filterController != null) {
            for (final ShapeEditor listener2 : this.filterController.cells) {
                Objects.requireNonNull(listener2);
            }
            this.filterController = null;
        }


        if (this.doodleController != null) {
            for (final CanvasView listener3 : this.doodleController.items) {
                Objects.requireNonNull(listener3);
            }
            this.doodleController = null;
        }


        if (this.collageLayer != null) {
            for (final CollageCell collageCell : this.collageLayer.elements) {
                Objects.requireNonNull(collageCell);
            }
            this.collageLayer = null;
        }
    }


    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Only layout changes of the editor container are handled here. Other views passed to this
        // listener are ignored.
        if (view.getId() == R.id.editor_container) {

            // Restore the old bounds when the container is pushed above the screen
            if (top < 0) {
                this.editorContainer.setTop(oldTop);
                this.editorContainer.setBottom(oldBottom);

                // Centres the editor view vertically inside the restored bounds, using its height
                // from before the move. For example, oldTop 0, oldBottom 1000 and a height of 600
                // give n = 500 - 300 = 200.
                final int n = (oldBottom - oldTop) / 2 - this.editorView.getHeight() / 2;
                this.editorView.setTop(n);
                this.editorView.setBottom(this.editorView.getHeight() + n);

                // Pins the curves view 10 px above the container's bottom. A container height of
                // 1000 and a curves height of 300 put its top at 690.
                final int top2 = this.editorContainer.getHeight() - this.curvesView.getHeight() - 10;
                this.curvesView.setTop(top2);
                this.curvesView.setBottom(this.curvesView.getHeight() + top2);

            }
        }
    }


    /**
     * 根据编辑模式返回对应的图层提供者（单图/拼版/自由拼/海报/拼接）。
     *
     * @return ItemProvider 或 null（未初始化对应层时）。
     */
    @Override
    public final ItemProvider getPaintState() {
        if (this.editMode == EditorMode.Single) {
            return this.bitmapTask;
        } else if (this.editMode == EditorMode.Collage) {
            return this.collageLayer;
        } else if (this.editMode == EditorMode.Free) {
            // 自由拼贴
            return this.categoryListeners;
        } else if (this.editMode == EditorMode.Poster) {
            // 海报
            return this.filterController;
        } else if (this.editMode == EditorMode.Splicing) {
            return this.doodleController;
        }
        // Also reached for None, or when the field for the current mode has not been created yet.
        // Callers must null-check.
        return null;
    }


    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Set on every menu click, whichever item was chosen.
        this.posterMode = true;

        int id = menuItem.getItemId();
        if (id == R.id.editor_toolbarMenuSave) {
            // Save runs only when DensityUtils.canClick(500) allows it. Otherwise the click is
            // still consumed.
            if (DensityUtils.canClick(500)) {
                if (!adShowing && loadAds) {
                    AdsHelper helper = AdsHelper.getInstance(getApplication());
                    var cb = new PromotionConfig() {
                        @Override
                        public final void onAdClosed() {
                            saveImage(true);
                        }

                        @Override
                        public final void onAdFailed() {
                        }
                    };
                    if (!helper.showInterstitialAd(this, String.valueOf(cb), null))
                        saveImage(true);
                    else
                        saveImage(true);
                } else {
                    saveImage(true);
                }
            }
            // Only Save reports the click as handled. The detail and setting items fall through to
            // return false.
            return true;
        } else if (id == R.id.editor_toolbar_detail) {
            if (this.editMode == EditorMode.Single && this.bitmapTask != null) {
                LayerPopupWindow popup;
                // Uses the first URI, so single mode requires imageUris to hold at least one
                // entry.
                popup = new LayerPopupWindow(this, this.imageUris.get(0), this.currentItem, this.bitmapTask.sourceBitmap);
                popup.host = new LayerPopupWindow.LayerMergeHost() {
                    /** Saves the layers as one image; the save's result opens it in a new editor. */
                    @Override
                    public void onMergeLayers() {
                        mergeMode = true;
                        showSaveResult = false;
                        saveImage(true);
                    }
                };
                View view = findViewById(id);
                // Adds the top banner height plus 10 px so the popup opens below the banner. With
                // a 150 px banner the y offset is 160 px plus 5 dp.
                int dpOffset = bannerAdTop.getHeight() + 10;
                if (isLeftAligned) {
                    popup.showAsDropDown(view, -70, DensityUtils.dpToPx(popup.activity, 5.0f) + dpOffset);
                } else {
                    // Right-aligned layout shifts the popup left by 40% of its width. For example,
                    // a 500 px wide popup moves 200 px left.
                    popup.showAsDropDown(view, (int) (-popup.getWidth() * 0.4f), DensityUtils.dpToPx(popup.activity, 5.0f) + dpOffset);
                }
            }
        } else if (id == R.id.editor_toolbar_setting) {
            Intent v = new Intent(this, EditorSettingActivity.class);
            v.putExtra("save_path", this.savePath);
            v.putExtra("save_image_format", this.outputFormat);
            v.putExtra("save_image_size", this.saveImageSize);
            v.putExtra("save_image_quality", this.saveQuality);
            v.putExtra("key_style_type", this.editorStyle2);
            v.putExtra("key_show_style", this.showStyle);
            v.putExtra("key_device_level", this.deviceLevel);
            v.putExtra("key_is_single_editor", this.editMode == EditorMode.Single);
            v.putExtra("key_follow_system", this.followSystem);
            v.putExtra("isTransparentBackground", this.isTransparentBackground);
            // Request code 6 tags this result when the settings screen returns.
            this.startActivityForResult(v, 6);
        }
        return false;
    }


    @Override
    public final void onPause() {
        super.onPause();
        // If the activity pauses mid-animation, the animation is cancelled and the crop reloaded.
        // The operation panels are shown again so the UI is not left half-hidden.
        if (this.isAnimating) {
            if (this.bitmapTask != null) {
                this.isAnimating = false;
                this.bitmapTask.reloadCrop();
            }
            setOperationsHidden(false);
        }
        // The keyboard is hidden only when both the manager and the text field exist.
        if (this.inputMethodManager != null) {
            View v = this.editText;
            if (v != null)
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }


    @Override
    public final void onResume() {
        super.onResume();

        // The flag is raised only for the duration of the read below. It is cleared again before
        // its result is used.
        if (!this.isReadingTimeout) {
            this.isReadingTimeout = true;
            ContentResolver cr = this.getContentResolver();

            int timeout;
            try {
                // A missing or unreadable setting becomes 0. That is below the threshold, so
                // keep-screen-on is switched on in that case too.
                timeout = Settings.System.getInt(cr, "screen_off_timeout");
            } catch (Exception exception) {
                timeout = 0;
            }

            this.isReadingTimeout = false;
            this.originalTimeout = timeout;
            // A system timeout under 180,000 ms turns on keep-screen-on and records the time.
            // Message 3 is removed before being re-posted after 1000 ms, so at most one is queued.
            // Nothing happens without uiHandler.
            if (timeout < MILLIS_PER_MINUTE * 3 && this.uiHandler != null) {
                this.lastInteractionTime = System.currentTimeMillis();
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000);
            }
        }
        if (this.keyboardPanel.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            // The first measurement only records the baseline height; no margin is applied yet.
            if (this.lastWindowHeight == 0) {
                this.lastWindowHeight = height;
                // Both early returns also skip the applyUiTheme call at the end of this method.
                return;
            }
            if (this.lastWindowHeight == height) {
                return;
            }
            int m = 0;
            // The bar is lifted by however much the visible frame shrank. 2000 px down to 1200 px
            // gives an 800 px bottom margin. Growing back gives a negative difference, which
            // clamps to 0.
            int diff = this.lastWindowHeight - height;
            if (diff >= 0) {
                m = diff;
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.keyboardPanel.getLayoutParams();
            this.lastWindowHeight = height;
            // Kept in step with KeyboardLayoutListener, which adds the next change to this margin.
            this.keyboardMargin = m;
            layoutParams.bottomMargin = m;
            this.keyboardPanel.setLayoutParams(layoutParams);
        }
        this.applyUiTheme(this.editorStyle2, false);
    }


    @Override
    public final void onStart() {
        super.onStart();
        // Runs only when history changed while the activity was stopped. The flags are cleared at
        // the end, so it runs once per change.
        if (this.hasHistoryChanges) {
            if (this.bitmapTask != null) {
                this.isAnimating = false;
                this.bitmapTask.reloadCrop();
            }

            // Items are rebuilt through the current mode's provider, but only when operateFragment
            // exists and both history and provider are non-null.
            if (this.operateFragment != null) {
                EditHistory history = this.editHistory;
                ItemProvider paintState = this.getPaintState();
                if (history != null && paintState != null) {
                    this.setDataList(paintState.createItems(history.overlays, new RenderOptions(false, false, false)));
                }
            }
            setOperationsHidden(false);
            this.hasHistoryChanges = false;
            this.isBusy = false;
        }
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        this.posterMode = true;
        // In single mode, modes 1 to 6 of the image layer leave the gesture frame untouched.
        // Outside them, the frame is reset and disabled while sticker layers exist, and enabled
        // otherwise.
        if (this.cacheHelper != null && this.editMode == EditorMode.Single && this.bitmapTask != null) {
            int mode = this.bitmapTask.operationMode;
            boolean cropMode = (mode == 3
                    || mode == 2
                    || mode == 4
                    || mode == 1
                    || mode == 6
                    || mode == 5);
            if (!cropMode) {
                if (this.hasStickerLayers()) {
                    this.gestureLayout.reset();
                    this.gestureLayout.setCanOperate(false);
                } else {
                    this.gestureLayout.setCanOperate(true);
                }
            }
        }
        // While dragging in splicing mode, the scroll view follows the layer's scroll lock.
        if (this.doodleController != null && this.isTouching) {
            if (this.doodleController.scrollLocked) {
                this.scrollView.setCanScroll(false);
            } else {
                this.scrollView.setCanScroll(true);
            }
        }
        // Drag branch: while a shape is being dragged, cells under the finger are hit-tested so
        // the shape view knows whether it is over a target.
        if (this.shapeView != null && this.isTouching && !this.isBusy) {
            if (this.editMode == EditorMode.Collage) {
                // 拼版编辑器
                if (this.operateFragment != null) {
                    this.operateFragment.locked = true;
                }
                CollageLayer editor = this.collageLayer;
                if (editor != null && this.editorView != null) {
                    // rotationAngle is subtracted from the touch Y as a vertical offset before
                    // hit-testing.
                    float offsetY = this.rotationAngle;
                    float x = event.getX();
                    float adjustedY = event.getY() - offsetY;

                    // anyHit is cleared before each pass. It ends true only when the finger is
                    // over a cell other than the current one.
                    editor.anyHit = false;
                    for (CollageCell collageCell : editor.elements) {
                        if (collageCell.contains(x, adjustedY)) {
                            collageCell.state = 8;
                            // The current cell is never highlighted as a target, even under the
                            // finger. Away from the finger it also keeps its state, because only
                            // other cells get 32.
                            if (collageCell == editor.currentElement) {
                                collageCell.setSelected(false);
                            } else {
                                editor.anyHit = true;
                                collageCell.setSelected(true);
                                if (editor.hovered != collageCell) {
                                    // hovered ends up as the last non-current cell hit in this
                                    // pass.
                                    editor.hovered = collageCell;
                                }
                            }
                        } else if (collageCell != editor.currentElement) {
                            collageCell.state = 32;
                            collageCell.setSelected(false);

                        }
                    }
                    // isMoving mirrors anyHit and is passed to handleTouch below.
                    this.isMoving = editor.anyHit;
                }

            } else if (this.editMode == EditorMode.Poster) {
                // 海报编辑器
                EditorHost host = this.filterController;
                if (host != null && this.editorView != null) {
                    if (this.adjustFragment4 != null) {
                        this.adjustFragment4.locked = true;
                    }
                    float rotation = this.rotationAngle;
                    float x = event.getX();
                    float eventY = event.getY();
                    float adjustedY = eventY - rotation;

                    host.anyHit = false;
                    for (ShapeEditor shapeEditor : host.cells) {
                        if (shapeEditor.containsPoint(x, adjustedY)) {
                            shapeEditor.mode = 8;
                            if (shapeEditor == host.current) {
                                shapeEditor.updateColor(false);
                            } else {
                                host.anyHit = true;
                                shapeEditor.updateColor(true);
                                if (host.hovered != shapeEditor) {
                                    host.hovered = shapeEditor;
                                }
                            }
                        } else if (shapeEditor != host.current) {
                            shapeEditor.mode = 32;
                            shapeEditor.updateColor(false);
                        }
                    }
                    this.isMoving = host.anyHit;
                }
            } else if (this.editMode == EditorMode.Splicing) {
                if (this.doodleController != null && this.editorView != null) {
                    if (this.shapeFragment != null) {
                        this.shapeFragment.locked = true;
                    }
                    float scrollY = this.scrollView.getScrollY();
                    float y = event.getY();
                    // Splicing content scrolls, so scrollY converts view Y to content Y. A touch
                    // at y = 300 with scrollY = 1200 tests at 1500.
                    float move = y + scrollY;
                    float x = event.getX();

                    SplicingLayer editor = this.doodleController;
                    editor.anyHit = false;
                    for (CanvasView item : editor.items) {

                        if (item.containsPoint(x, move)) {
                            item.state = 8;
                            if (item == editor.selected) {
                                item.setSelected(false);
                            } else {
                                editor.anyHit = true;
                                item.setSelected(true);
                                if (editor.hovered != item) {
                                    editor.hovered = item;
                                }
                            }
                        } else if (item != editor.selected) {
                            item.state = 32;
                            item.setSelected(false);
                        }
                    }
                    this.isMoving = editor.anyHit;
                    this.autoScroll(event);
                }
            }
            this.shapeView.handleTouch(event, this.isMoving);
        }
        // Release. If a drag was active, it is finished first: locks are cleared, the current item
        // is reset to state 8, and all others get state 32.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.isTouching && !this.isBusy) {
                if (this.editMode == EditorMode.Collage) {
                    if (this.operateFragment != null) {
                        this.operateFragment.locked = false;
                    }
                    CollageLayer editor = this.collageLayer;
                    ProcessingService action;
                    // The collage result is applied only when processingService exists. Otherwise
                    // the cell states are updated but nothing is applied.
                    if (editor != null && (action = this.processingService) != null) {
                        for (CollageCell cell : editor.elements) {
                            if (cell == editor.currentElement) {
                                editor.currentElement.state = 8;
                                editor.currentElement.setSelected(false);
                                editor.currentElement.refresh();
                            } else {
                                cell.state = 32;
                                cell.setSelected(false);
                            }
                        }
                        editor.commit();
                    }

                } else if (this.editMode == EditorMode.Poster) {
                    if (this.adjustFragment4 != null) {
                        this.adjustFragment4.locked = false;
                    }
                    EditorHost host = this.filterController;
                    if (host != null) {
                        Iterator iterator = host.cells.iterator();

                        while (iterator.hasNext()) {
                            ShapeEditor shape = (ShapeEditor) iterator.next();
                            if (shape == this.filterController.current) {
                                this.filterController.current.mode = 8;
                                shape.updateColor(false);
                                this.filterController.current.invalidate();

                            } else {
                                shape.mode = 32;
                                shape.updateColor(false);
                            }
                        }
                        this.filterController.commit(this);
                    }

                } else if (this.editMode == EditorMode.Splicing) {
                    if (this.shapeFragment != null) {
                        this.shapeFragment.locked = false;
                    }
                    SplicingLayer splicing = this.doodleController;
                    if (splicing != null) {
                        for (CanvasView item : splicing.items) {
                            if (item == splicing.selected) {
                                splicing.selected.state = 8;
                                splicing.selected.setSelected(false);
                                splicing.selected.clearSelection();
                            } else {
                                item.state = 32;
                                item.setSelected(false);
                            }
                        }
                        this.doodleController.commit();
                    }
                }
                // Clearing these makes later events skip the drag branch until a new drag starts.
                this.isTouching = false;
                this.shapeView = null;
            } else {
                // Without a drag, a release is treated as a tap. rawY is in screen coordinates, so
                // the editor bounds are shifted by the banner height.
                if (this.bannerAdTop != null && this.editorView != null) {
                    float rawY = event.getRawY();
                    int topHeight = bannerAdTop.getHeight();
                    int layoutHeight = getWindow().getDecorView().getHeight();

                    // This is the "outside" area: the band between the editor's bottom and the
                    // bottom container, or anywhere above the editor's top.
                    if ((rawY > editorView.getBottom() + topHeight && rawY < layoutHeight - bottomContainer3.getHeight()) || rawY < editorView.getTop() + topHeight) {
                        if (this.editMode == EditorMode.Poster) {
                            if (this.adjustFragment4 != null) {
                                this.showFragment(this.adjustFragment4);
                                // The field is cleared after showFragment so the next outside tap
                                // does not repeat it.
                                this.adjustFragment4 = null;
                            }
                            EditorHost host = this.filterController;
                            if (host != null) {
                                host.clearSelection();
                            }

                        } else {
                            if (this.operateFragment != null) {
                                this.showFragment(this.operateFragment);
                                this.operateFragment = null;
                            }
                            CollageLayer editor = this.collageLayer;
                            if (editor != null) {
                                editor.clearSelection();
                            }
                            ListIterator listIterator = this.currentItem.layers.listIterator();
                            while (listIterator.hasNext()) {
                                Layer layer = (Layer) listIterator.next();
                                // These three layer types are cast to EditorContext. Each non-null
                                // sticker is set to state 16 and the active layer is dropped.
                                if (layer instanceof TextLayer || layer instanceof StickerLayer || layer instanceof BrushLayer) {
                                    BaseElement stickerLayer = ((EditorContext) layer).currentElement;
                                    if (stickerLayer != null) {
                                        this.activeLayer = null;
                                        stickerLayer.setState(16);
                                    }
                                }
                            }

                            // The text panel is dismissed only when hasChanges2 is set, and that
                            // flag is reset with it.
                            if (this.textEditFragment != null && this.hasChanges2) {
                                this.showFragment(this.textEditFragment);
                                this.textEditFragment = null;
                                this.hasChanges2 = false;
                                this.lastTextLayer = null;
                                if (this.editMode == EditorMode.Splicing) {
                                    this.scrollView.setCanScroll(true);
                                }
                            }
                        }
                    }
                }

                // Only the branch for the current mode can set hasPending. Free and single mode
                // with no matching field leave it false.
                boolean hasPending = false;
                if (this.editMode == EditorMode.Poster && filterController != null) {
                    hasPending = filterController.hasActiveShape();
                }
                if (this.editMode == EditorMode.Collage && collageLayer != null) {
                    hasPending = collageLayer.hasActiveCell();
                }
                if (this.editMode == EditorMode.Free && categoryListeners != null) {
                    hasPending = categoryListeners.hasActiveElement();
                }
                if (this.editMode == EditorMode.Splicing && doodleController != null) {
                    hasPending = doodleController.hasActiveItem();
                }
                // The toolbar auto-hides once per pending action, and only when nothing is active
                // in the current mode.
                if (canAutoHide && !hasPending && animatedPanel != null && hasPendingAction) {
                    hasPendingAction = false;
                    // In state 0 only the undo/redo buttons are hidden. State 3 also sets
                    // categoryShown and shows the contrast button only for multiple images. Any
                    // other state sets categoryShown and refreshes the stack controls.
                    if (animatedPanel.mode == 0) {
                        this.redoButton.setVisibility(View.GONE);
                        this.undoButton.setVisibility(View.GONE);
                        this.refreshCompareVisibility();
                    } else if (animatedPanel.mode == 3) {
                        this.categoryShown = true;
                        this.redoButton.setVisibility(View.GONE);
                        this.undoButton.setVisibility(View.GONE);
                        if (hasMultipleImages) {
                            this.contrastButton.setVisibility(View.VISIBLE);
                        } else {
                            this.contrastButton.setVisibility(View.GONE);
                        }
                    } else {
                        this.categoryShown = true;
                        this.updateHistoryButtons();
                    }
                    animateToolbar(categoryShown);
                }
            }
            // After a plain tap on an active collage cell, the collage panel is kept while any
            // cell is dirty. Otherwise all dirty flags are cleared and the panel is dismissed.
            if (this.operateFragment != null && this.collageLayer != null && !this.isTouching && !this.isBusy && !this.isMoving && collageLayer.hasActiveCell()) {
                boolean isActive = false;
                ArrayList arrayList = this.collageLayer.elements;
                if (arrayList != null) {
                    Iterator cellIterator = arrayList.iterator();

                    while (cellIterator.hasNext()) {
                        CollageCell collageCell = (CollageCell) cellIterator.next();
                        if (collageCell.dirty) {
                            isActive = true;
                            break;
                        }
                    }
                }

                if (!isActive) {
                    ArrayList cells = this.collageLayer.elements;
                    if (cells != null) {
                        Iterator iterator = cells.iterator();

                        while (iterator.hasNext()) {
                            var cellItem = (CollageCell) iterator.next();
                            cellItem.dirty = false;
                        }
                    }
                    showFragment(operateFragment);
                    this.operateFragment = null;
                }
            }
            // Same rule for poster shapes, using their moved flag.
            if (this.adjustFragment4 != null && this.filterController != null && !this.isTouching && !this.isBusy && !this.isMoving && filterController.hasActiveShape()) {
                boolean isActive = false;
                ArrayList arrayList = this.filterController.cells;
                if (arrayList != null) {
                    Iterator shapeIterator = arrayList.iterator();

                    while (shapeIterator.hasNext()) {
                        final ShapeEditor shapeEditor = (ShapeEditor) shapeIterator.next();
                        if (shapeEditor.moved) {
                            isActive = true;
                            break;
                        }
                    }
                }

                if (!isActive) {
                    ArrayList cells = this.filterController.cells;
                    if (cells != null) {
                        Iterator iterator = cells.iterator();

                        while (iterator.hasNext()) {
                            var shape = (ShapeEditor) iterator.next();
                            shape.moved = false;
                        }
                    }

                    this.showFragment(this.adjustFragment4);
                    this.adjustFragment4 = null;
                }
            }

            // Same rule for splicing items, using their pending flag. All items are also
            // unselected, and the selection is dropped.
            if (this.shapeFragment != null && this.doodleController != null && !this.isTouching && !this.isBusy && !this.isMoving && doodleController.hasActiveItem()) {
                boolean isActive = false;
                ArrayList arrayList = this.doodleController.items;
                if (arrayList != null) {
                    Iterator itemIterator = arrayList.iterator();

                    while (itemIterator.hasNext()) {
                        CanvasView item = (CanvasView) itemIterator.next();
                        if (item.pending) {
                            isActive = true;
                            break;
                        }
                    }
                }

                if (!isActive) {
                    SplicingLayer splicing = this.doodleController;
                    ArrayList<CanvasView> items = splicing.items;
                    if (items != null) {
                        for (CanvasView item : items) {
                            item.state = 32;
                            item.pending = false;
                            item.setSelected(false);
                        }

                        if (splicing.selected != null) {
                            splicing.selected = null;
                        }
                    }

                    // Scrolling was locked while the item was active, so it is re-enabled with the
                    // panel dismissed.
                    this.scrollView.setCanScroll(true);
                    this.showFragment(this.shapeFragment);
                    this.shapeFragment = null;
                }
            }
            // Reset on every release, so the next gesture starts with no target.
            this.isMoving = false;
            // In free mode, the layer is hidden while it still has an active element.
            if (this.canvasHelper != null && this.cropTool != null && this.categoryListeners != null) {
                if (categoryListeners.hasActiveElement()) {
                    this.categoryListeners.setVisibility(View.GONE);

                }
            }
        }
        // Every event still reaches the default handler, whatever was done above.
        return super.onTouchEvent(event);
    }


    /** Slides the toolbar in or out while its height grows or shrinks. */
    public final void animateToolbar(boolean show) {
        if (!show && toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }
        // Both animators run together for 400 ms. With a 168 px toolbar, hiding moves translationY
        // from 0 to -168 while the height shrinks from 168 to 0. Showing runs the same values in
        // reverse.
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
        ValueAnimator heightAnimator = ValueAnimator.ofInt(show ? 0 : toolbarHeight, show ? toolbarHeight : 0);
        heightAnimator.setDuration(400L);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                int intValue = (Integer) animator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = PhotoEditorActivity.this.toolbar.getLayoutParams();
                // The height change goes through setLayoutParams so the layout below the toolbar
                // reflows. Translation alone would leave a gap.
                layoutParams.height = intValue;
                PhotoEditorActivity.this.toolbar.setLayoutParams(layoutParams);
            }
        });
        translationAnimator.start();
        heightAnimator.start();
    }






    public final void submitTasks(List<Task> tasks) {
        // A null or empty list submits nothing and leaves the contrast button unchanged.
        if (tasks != null && tasks.size() > 0) {
            // Set before submitting so the queued tasks use the current preview bound.
            processingService.maxImageSize = maxSize;
            if (tasks.size() > 1) {
                // Several tasks run as one preview group
                MultiTaskGroup group = new MultiTaskGroup<>(DeserializeContext.Preview);
                group.addChildren(tasks);
                processingService.submit(group);
            } else {
                // A single task goes to the service directly, without the group listener.
                processingService.submit(tasks.get(0));
            }
            View view = contrastButton;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public final LayoutPageCallback getShapeState() {
        return new LayoutPageCallback();
    }

    @Override
    public final EditorState getUndoStack() {
        return new EditorState();
    }

    @Override
    public final EditorCallbackImpl getTagPanel() {
        return alignPanel;
    }

    @Override
    public final SingleImageLayer getRotatePanel() {
        return bitmapTask;
    }

    @Override
    public final BackgroundLayer getPreviewHolder() {
        return backgroundEditor;
    }

    @Override
    public final PhotoEditorCallbacks getCategoryListener() {
        return new PhotoEditorCallbacks();
    }

    @Override
    public final EditorHandleImpl getFilterState() {
        return new EditorHandleImpl();
    }

    @Override
    public final DualExposureHandler getDualExposureCallback() {
        return new DualExposureHandler();
    }

    @Override
    public final EditorView2.EditorMode getCurrentMode() {
        return editMode;
    }

    @Override
    public final EditorCallbacks getEditorUtils() {
        return editorCallbacks;
    }

    @Override
    public final EditHistory getHistory() {
        return editHistory;
    }

    @Override
    public final OperateHandler getTextPanel() {
        return new OperateHandler();
    }


    @Override
    public final SaveHandler getStickerPanel() {
        return stickerPanel;
    }




    public final TextLayer getTextLayer() {
        return textLayer;
    }


    @Override
    public final PosterPanelCallback getAdjustPanel() {
        return adjustPanel;
    }


    @Override
    public final EditorTouchCallback getBlurPanel() {
        if (bitmapTask != null) {
            bitmapTask.setNeedGL(false);
        }
        return bitmapTask;
    }


    @Override
    public final PhotoEditorActions getFramePanel() {
        return framePanel;
    }






    @Override
    public final SpliceState getSplicePanel() {
        return splicePanel;
    }


    @Override
    public final EditorView2.BackgroundStyle getBackgroundStyle() {
        return backgroundStyle;
    }


    @Override
    public final EditorCallbackImpl getAlignPanel() {
        return alignPanel;
    }




    @Override
    public final ItemSelectListener getHslPanel() {
        return editorView;
    }




    @Override
    public final CropStateListener getMosaicPanel() {
        return cropController;
    }


    @Override
    public final EditorCurvesView getCurvesView() {
        return curvesView;
    }




    @Override
    public final TranslationPanelHost getTranslationPanel() {
        return translationPanel;
    }


    @Override
    public final TextEditCallback getSaveState() {
        return saveState;
    }


    @Override
    public final void onRefresh() {}



    public final ImageSource getImageSource() {
        return createItem(bitmapTask.imageUri);
    }






    public final boolean isEditable() {
        return editable;
    }




    public final CollageLayer getCollageLayer() {
        return collageLayer;
    }


    @Override
    public final SessionHost getSceneState() {
        return sceneState;
    }




    public final void requestPendingFragment() {
        fragmentPending = true;
    }






    @Override
    public final void setLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }






    /**
     * The text panel's host: each style change goes to the selected text of the current layer.
     */
    public final class TextEditCallback implements TextBackgroundCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public void setTextColor(int color) {
            textStyleListener.onTextColorChanged(color);
        }

        public void setStrokeColor(int color) {
            textStyleListener.onStrokeColorChanged(color);
        }

        public void setStrokeWidth(int width) {
            textStyleListener.onStrokeWidthChanged(width);
        }

        public void setShadowColor(int color) {
            textStyleListener.onShadowColorChanged(color);
        }

        public void setShadowX(int offset) {
            textStyleListener.onShadowDxChanged(offset);
        }

        public void setShadowY(int offset) {
            textStyleListener.onShadowDyChanged(offset);
        }

        public void setTextBackgroundColor(int color) {
            textStyleListener.onBackgroundColorChanged(color);
        }

        public void setTextAlignment(Layout.Alignment alignment) {
            textStyleListener.onAlignmentChanged(alignment);
        }

        /** 1 horizontal, 2 vertical. */
        public void setTextOrientation(int orientation) {
            Layer layer = activity.currentItem.current;
            if (layer instanceof TextLayer) {
                TextElement text = ((TextLayer) layer).getSelected();
                if (text != null) {
                    text.textStyle.orientation = orientation;
                    text.refresh();
                }
            }
        }

        /** The background shape, counted from 1. */
        public void setTextBackgroundIndex(int index) {
            Layer layer = activity.currentItem.current;
            if (layer instanceof TextLayer) {
                TextElement text = ((TextLayer) layer).getSelected();
                if (text != null) {
                    text.textStyle.backgroundIndex = index;
                    text.refresh();
                }
            }
        }
    }


    /**
     * The brush layer's host: passes its touches and history state to the draw listener.
     */
    public final class BrushCallback implements editor.brush.BrushLayer.BrushListener {
        public final PhotoEditorActivity owner = PhotoEditorActivity.this;

        public void onTouchMoved(float x, float y) {
            drawListener.onBrushMoved(x, y);
        }

        public void onDrawingChanged(boolean drawing) {
            drawListener.onDrawingChanged(drawing);
        }

        /** 2 only undo is enabled, 1 only redo, 3 neither. */
        public void onBrushStateChanged(int state) {
            drawListener.onHistoryStateChanged(state);
        }
    }


    /**
     * The save screen's host.
     */
    public final class SaveHandler implements EditorSaveCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /**
     * The exit dialog's host: the activity to finish and the dialog to dismiss.
     */
    public final class ExitCallback implements ExitDialog.ExitListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
        public final ExitDialog dialog;

        public ExitCallback(ExitDialog dialog) {
            this.dialog = dialog;
        }
    }


    public final class PhotoEditorPresenter implements ChildProgressListener, TaskCallback {
        /**
         * The save's progress arrives per child through onChildProgress.
         */
        @Override
        public final void onProgress() {
        }

        /**
         * Receives save progress and results and drives the save screen.
         */
        @Override
        public final void onChildProgress(Task task, int progress) {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // editorHelper is treated as an EditorSaveFragment here. Nothing is updated after the
            // activity is destroyed.
            if (activity.editorHelper != null && !activity.isDestroyed()) {
                EditorSaveFragment saveView = (EditorSaveFragment) PhotoEditorActivity.this.editorHelper;
                View progressText = saveView.progressText;
                if (progressText != null) {
                    progressText.setVisibility(View.VISIBLE);
                    // Progress is shown as text, e.g. 42 becomes "42%", and also on the bar.
                    saveView.progressText.setText(progress + "%");
                    saveView.progressBar.setProgress(progress);
                }
            }
        }

        @Override
        public final void onResult(Object result) {
            Uri uri = (Uri) result;
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            boolean showResult = activity.showSaveResult;
            boolean decodable = true;
            if (showResult) {
                if (activity.editorHelper != null && !activity.isDestroyed()) {
                    EditorSaveFragment saveView = (EditorSaveFragment) PhotoEditorActivity.this.editorHelper;
                    if (saveView.progressText != null && saveView.getActivity() != null) {
                        saveView.loadingLayout.setVisibility(View.GONE);
                        saveView.saveLayout.setVisibility(View.VISIBLE);
                        saveView.defaultImage.setVisibility(View.GONE);
                        saveView.savedUri = uri;
                        if (saveView.getActivity() != null) {
                            saveView.saveFailed = false;
                            int size = DensityUtils.dpToPx(saveView.getActivity(), 300.0F);
                            // Resolves the Uri to a file path through the "_data" column. A null
                            // cursor, an empty cursor, or a failed column lookup all leave path
                            // null.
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
                                // The cursor is closed only when it is not null. The catch covers
                                // only the getString call.
                                cursor.close();
                            }
                            if (!TextUtils.isEmpty(path)) {
                                file = new File(path);
                            }
                            // Above API 29 the file must exist and decode. A bounds-only decode
                            // reports outWidth -1 when it fails. Up to API 29 an existing,
                            // non-empty file is enough.
                            if (Build.VERSION.SDK_INT > 29) {
                                if (file != null && file.exists()) {
                                    if (!TextUtils.isEmpty(path)) {
                                        // Only reads the image bounds to check that the file decodes
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inJustDecodeBounds = true;
                                        BitmapFactory.decodeFile(path, options);
                                        if (options.outWidth == -1) {
                                            decodable = false;
                                        }
                                    } else {
                                        decodable = false;
                                    }
                                    if (decodable) {
                                        saveView.loadSavedImage(size);
                                    } else {
                                        // The fallback may receive a null file when no path was
                                        // found.
                                        saveView.showSaveFailed(size, file);
                                    }
                                } else {
                                    saveView.showSaveFailed(size, file);
                                }
                            } else if (file != null && file.exists() && file.length() > 0L) {
                                saveView.loadSavedImage(size);
                            } else {
                                saveView.showSaveFailed(size, file);
                            }
                        }
                        saveView.savedImage.setVisibility(View.VISIBLE);
                        // "zoomImage" is the shared-element name for the transition. The receiving
                        // view must use the same transition name for the zoom to animate.
                        saveView.activityOptions = ActivityOptions.makeSceneTransitionAnimation(
                                saveView.getActivity(), saveView.savedImage, "zoomImage");
                    }
                }
            } else {
                // Restores the default so the next save shows its result again.
                activity.showSaveResult = true;
                if (activity.mergeMode) {
                    // In merge mode the editor closes and a new one opens on the saved image in
                    // double-exposure mode. The settings below are copied so the new editor
                    // behaves like this one.
                    activity.finish();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(PhotoEditorActivity.this);
                    builder.imageUris = uris;
                    builder.editorType = "single";
                    builder.categoryFunctionType = 17;
                    PhotoEditorActivity source = PhotoEditorActivity.this;
                    builder.showStyle = source.showStyle;
                    builder.functionType = source.editorName;
                    builder.intentUri = source.intentUri;
                    builder.intentFrom = source.intentFrom;
                    builder.downloadTipContent = source.downloadTipContent;
                    builder.downloadTipTitle = source.downloadTipTitle;
                    builder.jumpAppTipTitle = source.jumpAppTipTitle;
                    builder.jumpAppIcon = source.jumpAppIcon;
                    builder.transparentBackground = source.isTransparentBackground;
                    builder.isDomestic = source.domestic;
                    builder.useCutoutLib = source.useCutoutLib;
                    builder.followSystem = source.followSystem;
                    builder.goBeauty = source.goBeauty;
                    builder.editorType = source.editorType;
                    builder.imageFormat = source.imageFormat;
                    builder.selectPath = source.selectPath;
                    builder.savePath = source.savePath;
                    builder.build().start();
                } else if (activity.cropChanged) {
                    activity.cropChanged = false;
                    SaveListener listener = EditorManager.getSaveListener();
                    if (listener != null) {
                        listener.onSaveCompleted();
                    }
                }
            }
        }

        public final void onFailed() {
            // Uses the application context so the toast is not tied to this activity.
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The collage layout panel's host (getTranslationPanel); the layout list taps reach the
     * activity through it.
     */
    public final class TranslationPanelHost implements app.editor.contract.TranslationPanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The free layout page's host (getShapeState). */
    public final class LayoutPageCallback implements app.editor.contract.LayoutPageListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The collage cell bar's host (getFramePanel). */
    public final class PhotoEditorActions implements app.editor.contract.EditorActions {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The splicing cell bar's host (getTextPanel). */
    public final class OperateHandler implements app.editor.contract.OperateCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The poster cell bar's host (getSplicePanel). */
    public final class SpliceState implements app.editor.contract.SplicePanel {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The free mode's item menu host (getUndoStack). */
    public final class EditorState implements app.editor.contract.EditorController {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;
    }


    /** The poster layout panel's host (getAdjustPanel). */
    public final class PosterPanelCallback implements app.editor.contract.PosterListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        public void onLayoutSelected(PosterLayout layout, String path, int position) {
            posterLayoutListener.onLayoutSelected(layout, path, position);
        }

        /** The panel has slid out: it is removed. */
        public void onPanelAnimationEnd() {
            posterLayoutListener.onClose();
        }
    }


    /** The background panel's handle (getFilterState). */
    public final class EditorHandleImpl implements app.editor.contract.EditorHandle {

        /** Removes the background panel. */
        public void close() {
            backgroundListener.onClose();
        }

        public PhotoEditorActivity getEditorActivity() {
            return PhotoEditorActivity.this;
        }
    }


    /**
     * Runs on the main looper, so every case may touch views. The weak reference stops delayed
     * messages, such as the 2-second idle poll, from keeping a destroyed activity alive. Messages
     * arriving after that are dropped.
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
                        // A failure while loading is logged and swallowed so the handler keeps
                        // processing later messages.
                        try {
                            PhotoEditorActivity.loadImages(activity);
                        } catch (Exception e) {
                            Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                        }
                        break;
                    case 2: {
                        Uri uri = (Uri) message.obj;
                        Layer activeLayer = activity.currentItem.current;
                        // If the active layer is already a free crop layer, a square blank
                        // item of defaultFreeImageSize is added to it. Otherwise a new layer is
                        // created and added first. message.obj is read but not used by either
                        // branch.
                        if (activeLayer instanceof FreeCropLayer) {
                            FreeCropLayer existing = (FreeCropLayer) activeLayer;
                            int size = activity.defaultFreeImageSize;
                            BlankItem element = new BlankItem(size, size, existing);
                            existing.addElement(element);
                            // Marks the item as collage content whenever a collage layer exists.
                            element.inCollage = activity.collageLayer != null;
                            break;
                        }
                        FreeCropLayer container = new FreeCropLayer(activity, activity.cacheHelper);
                        activity.currentItem.add(container);
                        int size = activity.defaultFreeImageSize;
                        BlankItem element = new BlankItem(size, size, container);
                        container.addElement(element);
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
                        // Dropping queued copies first keeps exactly one 2-second polling loop
                        // alive.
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
                        activity.saveImage(false);
                        break;
                    case 8: {
                        activity.progressBar.setVisibility(View.GONE);
                        activity.historyBusy = false;
                        Fragment fragment = activity.pendingFragment;
                        // The fragment opens only if it was both set and requested. The flag is
                        // cleared first so it opens once.
                        if (fragment != null && activity.fragmentPending) {
                            activity.fragmentPending = false;
                            activity.showFragment(fragment);
                        }
                        if (activity.hasPendingTab) {
                            // Once: the launch's panel opens after the picture's first load.
                            activity.hasPendingTab = false;
                            // Function types without a case open nothing. Some cases also store
                            // the new fragment in pendingFragment.
                            switch (activity.categoryFunctionType) {
                                case 5:
                                    activity.showStickerFragment(activity.initialLayoutPath);
                                    break;
                                case 6:
                                    activity.showCrop();
                                    break;
                                case 7:
                                    activity.showDraw();
                                    break;
                                case 9:
                                    activity.showAdjust();
                                    break;
                                case 10:
                                    activity.showCategoryFragment(activity.pendingFragment = new CurveEditorFragment());
                                    break;
                                case 11:
                                    activity.showFilter();
                                    break;
                                case 12:
                                    activity.showCategoryFragment(activity.pendingFragment = new WhiteBalanceFragment());
                                    break;
                                case 15:
                                    activity.showFocus();
                                    break;
                                case 16:
                                    activity.showSmooth();
                                    break;
                                case 17:
                                    activity.showCategoryFragment(activity.pendingFragment = new RosyWhitenFragment());
                                    break;
                                case 18:
                                    activity.showDualExposure();
                                    break;
                                case 24:
                                    activity.showMosaic();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    }
                    case 10:
                        // The multiple mode's filters (tab 1) and adjust (tab 2) items open their panel once the tab is set.
                        if (activity.animatedPanel != null && activity.animatedPanel.currentTab == 1) {
                            activity.showFilter();
                        } else if (activity.animatedPanel != null && activity.animatedPanel.currentTab == 2) {
                            activity.showAdjust();
                        }
                        break;
                    case 9:
                        // The flag is cleared before showing, so the category float appears at
                        // most once.
                        if (activity.categoryFloatPending) {
                            activity.categoryFloatPending = false;
                            PhotoEditorActivity.showCategoryFloat(activity);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * doInBackground runs off the main thread and only sets fields. Views are touched in
     * onPostExecute, on the main thread.
     */
    /**
     * The dual exposure panel's host (DualExposureFragment and its adapter): the overlay's blend
     * mode, opacity and the eraser, through blendListener.
     */
    public final class DualExposureHandler implements app.editor.contract.DualExposureCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;

        @Override
        public final void setBottomBarVisible(boolean visible) {
            PhotoEditorActivity.this.setBottomBarVisible(visible);
        }

        @Override
        public final void setEditing(boolean editing) {
            blendListener.onPanelToggled(editing);
        }

        @Override
        public final void setEditMode(int editMode) {
            blendListener.onEraseStart(editMode);
        }

        @Override
        public final void setAdjustMode(int adjustMode, int editMode) {
            blendListener.onModeChanged(adjustMode, editMode);
        }

        @Override
        public final void setExposureSize(int size) {
            blendListener.onStrokeWidthChanged(size);
        }

        @Override
        public final void setStrength(int strength) {
            blendListener.onAlphaChanged(strength);
        }

        @Override
        public final void setSelectedItem(app.brush.BitmapStyle style) {
            blendListener.onBlendModeSelected(style);
        }
    }

    public final class LoadImagesTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... params) {
            // Without preferences every field keeps its default, yet onPostExecute still
            // configures the editor.
            if (null != preferences) {
                isInitBackground = preferences.getBoolean("prefs_background_loaded_key", false);
                useDefaultEditor = PhotoEditorLauncher.defaultEnabled;

                // Several images outside Single and Poster clear the launcher flag for later
                // launches. This run still uses the value read above.
                if (useDefaultEditor) {
                    if (editMode != EditorMode.Single && editMode != EditorMode.Poster
                            && imageUris.size() > 1) {
                        PhotoEditorLauncher.defaultEnabled = false;
                    }
                }

                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // Megabytes currently available, not total RAM: an availMem of 2147483648 bytes
                // gives 2048.
                int totalMem = (int) (memoryInfo.availMem / 1024F / 1024F);

                //根据可用内存、设备等级和图片尺寸计算最大编辑尺寸
                int size = maxEditSize;
                int width = imgWidth;
                int height = imgHeight;
                int level = activityLevel;
                // With unknown dimensions the limit is a fixed 1080. Images under 720 on their
                // longest side always get 720, whatever the memory.
                if (width > 0 && height > 0) {
                    int max = Math.max(width, height);
                    if (max < 720) {
                        size = 720;
                    } else {
                        int largeSize = 1440;
                        if (max < 1440) {
                            // Level 2 keeps the image's own longest side, level 1 raises it to
                            // 1440, and other levels use maxEditSize. The result replaces size
                            // only with at least 200 MB free; otherwise size stays maxEditSize.
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1440;
                                } else {
                                    max = size;
                                }
                            }
                            if (totalMem >= 200) {
                                size = max;
                            }
                        } else if (max >= 1440) {
                            // For images of 1440 or more, level 2 keeps 1440. Level 1 uses 1.5 ×
                            // maxEditSize only when that exceeds 1440, and other levels always use
                            // it. With maxEditSize 1080 that is 1620, applied only with at least
                            // 500 MB free.
                            if (level != 2) {
                                if (level == 1) {
                                    float scaled = size * 1.5F;
                                    if (1440 < scaled) {
                                        largeSize = (int) scaled;
                                    }
                                } else {
                                    largeSize = (int) (size * 1.5F);
                                }
                            }
                            if (totalMem >= 500) {
                                size = largeSize;
                            }
                            // Below API 26 with under 1000 MB free, the limit shrinks to 60%, e.g.
                            // 1620 becomes 972.
                            if (Build.VERSION.SDK_INT < 26 && totalMem < 1000) {
                                size = (int) (size * 0.6F);
                            }
                        } else {
                            if (level != 2) {
                                if (level == 1) {
                                    max = 1440;
                                } else {
                                    max = size;
                                }
                            }
                            if (totalMem >= 200) {
                                size = max;
                            }
                        }
                    }
                } else {
                    size = 1080;
                }
                maxSize = size;
                //初始化保存路径
                savePath = preferences.getString("save_path", savePath);
                if (editMode == EditorMode.Splicing) {//拼接图的默认分辨率为1080
                    saveImageSize = preferences.getInt("save_image_size", 1080);
                } else if (editMode == EditorMode.Single) {
                    //清空抠图临时目录中的文件
                    String savePath = ShopUtils.getStoragePath(PhotoEditorActivity.this, Environment.DIRECTORY_PICTURES);
                    // Only files directly inside the cutout folder are removed. File.delete fails
                    // on a non-empty subfolder, and its result is ignored.
                    File pngPath = new File(savePath + "/editorCutout");
                    if (pngPath.exists()) {
                        File[] files = pngPath.listFiles();
                        if (null != files && files.length > 0) {
                            for (File f : files) {
                                if (null != f && f.exists()) {
                                    f.delete();
                                }
                            }
                        }
                    }
                    // Single mode needs at least one Uri. This runs after maxSize was computed, so
                    // that computation used the dimensions held before this call.
                    readImageSize(PhotoEditorActivity.this, PhotoEditorActivity.this, imageUris.get(0));
                    // Level 0 shares the common size key with a 1080 default. Other levels read a
                    // single-image key defaulting to 1920.
                    if (activityLevel == 0) {
                        saveImageSize = preferences.getInt("save_image_size", 1080);
                    } else {
                        saveImageSize = preferences.getInt("save_single_image_size", 1920);
                    }
                    computeImageSize = DensityUtils.computeSaveSize(imgWidth, imgHeight, activityLevel, cuttingSpecifyWidth, autoScale, maxEditSize);
                } else {//其他模式的默认分辨率为1920
                    saveImageSize = preferences.getInt("save_image_size", 1920);

                }
                //初始化照片质量
                saveQuality = preferences.getInt("save_image_quality", 100);
                //初始化保存的文件类型
                outputFormat = saveFormat = preferences.getString("save_image_format", "JPEG");

            }
            return null;
        }

        @Override
        public final void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!useDefaultEditor) {
                loadingAnimation.setVisibility(View.GONE);
            }
            configureEditorMode(PhotoEditorActivity.this);
        }
    }

    /**
     * The flag that the cell listeners read to hide the toolbar while a layout panel is open.
     */
    public final void setLayoutPanelShown(boolean shown) {
        isMultiplePanelShown = shown;
    }


    /**
     * onLayoutChange acts on the editor container only; other views are registered so that their
     * layouts pass through the same listener.
     */
    public final void registerLayoutListener(View view) {
        view.addOnLayoutChangeListener(this);
    }


    /**
     * In single and collage modes the editor view fills its container.
     */
    public final void initEditorViews() {
        matchParentSize(editorView);
    }


    /**
     * Removes the open float panel (border, ratio or layout) so the next click on its button opens
     * a fresh one.
     */
    public final void closeFloatFragments() {
        removeFragment(floatFragment);
        floatFragment = null;
        borderFragment = null;
        ratioFragment = null;
        layoutFragment = null;
        onFloatFragmentChanged(this, null);
    }


    @Override
    public final boolean isEnabled() {
        return canAutoHide;
    }


    @Override
    public final void setBottomBarVisible(boolean visible) {
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    public final void setVisible(boolean visible) {
        cropChanged = visible;
    }


    @Override
    public final void setTab(int blurRadius) {
        BackgroundState state = obtainBackgroundState();
        state.blurRadius = blurRadius;
        state.isCustomImage = true;
        state.isShowColor = false;
        backgroundListener.onBlurChanged(blurRadius);
    }


    /** The background panel's last choices; made on the panel's first pick, so a first open gets no arguments. */
    private BackgroundState obtainBackgroundState() {
        if (backgroundState == null) {
            backgroundState = new BackgroundState();
        }
        return backgroundState;
    }


    @Override
    public final void setRatio(EditSession editSession) {
        addHistory(editSession);
    }


    @Override
    public final void setDataList(List<FilterTask> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (list.size() == 1) {
            applyFilter(list.get(0));
            return;
        }
        MultiTaskGroup<FilterTask> group = new MultiTaskGroup<>(DeserializeContext.Preview);
        group.addChildren(list);
        applyFilter(group);
    }


    @Override
    public final void setImageSize(int selectPosition, int pageSelectPosition) {
        BackgroundState state = obtainBackgroundState();
        state.selectPosition = selectPosition;
        state.pageSelectPosition = pageSelectPosition;
    }


    @Override
    public final void setItems(List<FilterTask> list, List<FilterParameters> params) {
        if (params != null) {
            if (editMode == EditorMode.Collage && collageLayer != null) {
                collageLayer.layerParameters.clear();
                collageLayer.layerParameters.addAll(params);
            } else if (editMode == EditorMode.Splicing && doodleController != null) {
                doodleController.layerParameters = new ArrayList<>(params);
            } else if (editMode == EditorMode.Free && categoryListeners != null) {
                categoryListeners.extraItems = new ArrayList<>(params);
            }
        }
        setDataList(list);
    }


    @Override
    public final void setItem(int color, Vec3 colorVector) {
        BackgroundState state = obtainBackgroundState();
        state.selectColor = color;
        state.colorPosition = -1;
        state.colorVector = colorVector;
        state.isCustomColor = true;
        state.isCustomImage = false;
        state.isShowColor = true;
        backgroundListener.onColorSelected(color, -1);
    }


    @Override
    public final void dismiss() {
        launchAction();
    }


    @Override
    public final void reset() {
        gestureLayout.reset();
    }


    @Override
    public final void changeBackground(int headPosition, int position) {
        BackgroundState state = obtainBackgroundState();
        state.selectPosition = headPosition;
        state.pageSelectPosition = position;
        state.isShowColor = false;
        state.isCustomColor = false;
        state.isCustomImage = false;
    }


    @Override
    public final EditorListener getEditorListener() {
        if (editorListener == null) {
            editorListener = new FreeBackgroundHost();
        }
        return editorListener;
    }


    /**
     * The free mode's background panel host: each pick goes to the free background layer.
     */
    public final class FreeBackgroundHost implements EditorListener {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /** Puts back the colour, image path and blur radius the panel opened with. */
        @Override
        public void onRestore(app.brush.TextStyle state) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer == null || state == null) {
                return;
            }
            layer.radius = state.radius;
            if (state.showColor) {
                layer.setShowColor(true);
                layer.setColor(state.freeColorIndex);
            } else if (state.customImage) {
                layer.customImage = true;
                if (!TextUtils.isEmpty(layer.path)) {
                    applyFilter(layer.createUriLoader(Uri.parse(layer.path)));
                }
            } else if (!TextUtils.isEmpty(state.path)) {
                layer.setShowColor(false);
                layer.customImage = false;
                layer.setPath(state.path);
                applyFilter(layer.createPathLoader(state.path));
            }
        }


        @Override
        public void onDismissed() {
            editFragment = null;
        }


        /** The picks are already on the layer; closing marks the background as changed, as the collage panel's close does. */
        @Override
        public void onConfirm() {
            backgroundChanged = true;
        }


        /** The panel starts the shop itself. */
        @Override
        public void onRequestShop() {
        }


        /** Request 7: onActivityResult loads the picked image into the free background layer. */
        @Override
        public void onCustomRequested() {
            if (actionLauncher != null) {
                actionLauncher.launch(PhotoEditorActivity.this, null, 7);
            }
        }


        /** The blur applies to an own image only; it is reloaded with the new radius. */
        @Override
        public void onRadiusChanged(int radius) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null) {
                layer.radius = radius;
                if (layer.customImage && !TextUtils.isEmpty(layer.path)) {
                    applyFilter(layer.createUriLoader(Uri.parse(layer.path)));
                }
            }
        }


        /** index is the picked colour; colorPosition is -1 for a custom colour. */
        @Override
        public void onCustomColorPicked(int index, int colorPosition, Vec3 color) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null) {
                layer.setShowColor(true);
                layer.effectSource = color;
                layer.setColor(index);
            }
        }


        /** index is the palette colour (-1, white, for the default entry). */
        @Override
        public void onSelectionChanged(int index, int colorPosition) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null) {
                layer.setShowColor(true);
                layer.setColor(index);
            }
        }


        @Override
        public void onPathSelected(String path, int position) {
            FreeBackgroundLayer layer = freeBackgroundLayer;
            if (layer != null && !TextUtils.isEmpty(path)) {
                layer.setShowColor(false);
                layer.customImage = false;
                layer.setPath(path);
                applyFilter(layer.createPathLoader(path));
            }
        }
    }


    @Override
    public final app.editor.contract.SliderCallback getSliderCallback() {
        return new BorderSliderHost();
    }


    /**
     * The border page's host: outer and inner widths go to the collage layer, which lays its cells out again.
     */
    public final class BorderSliderHost implements app.editor.contract.SliderCallback {
        public final PhotoEditorActivity activity = PhotoEditorActivity.this;


        /** The outer border width. */
        @Override
        public void onStart(int progress) {
            CollageLayer layer = collageLayer;
            if (layer != null && layer.shapeLayout != null) {
                layer.outerBorderWidth = progress;
                layer.resetLayout(layer.shapeLayout, true);
            }
        }


        /** The inner border width. */
        @Override
        public void onEnd(int progress) {
            CollageLayer layer = collageLayer;
            if (layer != null && layer.shapeLayout != null) {
                layer.innerBorderWidth = progress;
                layer.resetLayout(layer.shapeLayout, true);
            }
        }


        /** The fillet width: the cells' corner radius. */
        @Override
        public void onProgress(int progress) {
            CollageLayer layer = collageLayer;
            if (layer != null && layer.shapeLayout != null) {
                layer.filletBorderWidth = progress;
                layer.resetLayout(layer.shapeLayout, true);
            }
        }


        /** 1 when the collage has more than one cell, so an inner border exists. */
        @Override
        public int getProgress() {
            return collageLayer != null && collageLayer.elements.size() > 1 ? 1 : 0;
        }
    }


    @Override
    public final app.editor.contract.EditorCallback getExtraPanel() {
        return alignPanel;
    }


    @Override
    public final void onSetup() {}

    /**
     * Opens the multi-photo layout panel in its container: the splicing layouts in splicing mode,
     * the layout pages for the photo count otherwise.
     */
    public static void showEditPanel(PhotoEditorActivity activity) {
        EditorMainFragment panel = new EditorMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", activity.editMode == EditorMode.Splicing ? EditorMainFragment.MODE_SPLICING : 0);
        bundle.putInt("imageSize", activity.imageUris != null ? activity.imageUris.size() : 0);
        bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
        panel.setArguments(bundle);
        activity.animatedPanel = panel;
        activity.isMultiplePanelShown = true;
        activity.fragmentManager.beginTransaction().replace(R.id.editor_fragment_layouts, panel).commit();
    }

    /**
     * An own photo added in the background panel is shown as the background like a picked one.
     */
    @Override
    public final void onBackgroundAdded(CollageBackground background) {
        onBackgroundSelected(background);
    }

    /**
     * Undo across a cutout: the image's size comes back from the session it returns to, and the
     * edits kept since then render again.
     */
    public final void applyPhotoData(EditSession session, ItemProvider provider, List<EditSession> sessions) {
        if (session != null) {
            imageWidth = session.viewWidth;
            imageHeight = session.viewHeight;
            maxSize = session.maxHeight;
        }
        setDataList(provider.filterItems(sessions, true));
    }


    /**
     * A ratio picked in the ratio panel: the editor view takes the ratio itself (getHslPanel); the
     * activity keeps its place for the panel's next opening.
     */
    @Override
    public final void onItemSelected(int position, AspectRatio ratio) {
        ratioPosition = position;
    }


    /**
     * The free layout's tap host: a tap on the free layer reaches the activity through it.
     */
    public final class EditorTapListener {
        public final PhotoEditorActivity editor = PhotoEditorActivity.this;
    }


    /**
     * The poster texts' tap host: a tap on an editable text opens the keyboard panel for it.
     */
    public final class PosterTapListener implements PosterBackgroundLayer.TapListener {
        public final PhotoEditorActivity editor = PhotoEditorActivity.this;
    }


    /**
     * The sticker panel's groups were read once; configureEditorMode doesn't start the reader again.
     */
    @Override
    public final void onStickersLoaded(List<?> groups) {
        stickerLoaded = true;
    }
}
