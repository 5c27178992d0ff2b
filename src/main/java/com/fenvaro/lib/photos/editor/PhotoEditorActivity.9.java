/*
 * Runs the photo editor screen. onCreate reads launch options from the Intent extras and fills in
 * defaults for any that are missing. It then styles the system bars, binds the views, registers
 * the activity as listener for clicks, menu items and layout changes, links a LayerDocumentView to
 * the EditorView, adds the category panel fragment, binds ProcessingService and may load a banner
 * ad. onDestroy undoes this in turn: it stops pending handler work, recycles bitmaps, unbinds the
 * service, destroys the banner and removes panel fragments before it drops references.
 * onLayoutChange puts the editor container back in place when a layout pushes it above the screen.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import app.blend.BlendController;
import app.device.DeviceUtils;
import app.edit.LayerList;
import app.editor.contract.EditorCallback;
import app.editor.contract.EditorHelper;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnPosterListener;
import app.editor.item.CollageCell;
import app.editor.item.FilterItem;
import app.editor.item.FreeSplicingItem;
import app.editor.item.SplicingItem;
import app.editor.layer.CollageLayer;
import app.editor.layer.FilterLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.layer.SingleImageLayer;
import app.editor.layer.SplicingLayer;
import app.host.FragmentHost;
import app.layer.document.CounterTextWatcher;
import app.layer.document.EditorActionClickListener;
import app.layer.document.EditorScrollListener;
import app.layer.document.EditorSecondaryClickListener;
import app.layer.document.EditorTouchListener;
import app.layer.document.KeyboardLayoutListener;
import app.layer.document.LayerDocumentView;
import app.layer.document.TextSubmitListener;
import app.locator.ServiceLocator;
import app.shape2.DensityUtils;
import app.sticker.CollageBackgroundListener;
import app.sticker.StickerPanel;
import app.system.ServiceHandle;
import app.system.ServiceProvider;
import app.toolbar.ToolbarListener;
import editor.ui.BorderFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.CropFragment;
import editor.ui.EditorPanel;
import editor.ui.OperatingFragment;
import editor.ui.TextEditorFragment;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements many callback interfaces so it can pass itself as listener or controller, as with
 * LayerDocumentView(this, this), curvesView.setController(this),
 * fxSeekBar.setOnSeekChangeListener(this) and the toolbar menu listener.
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorView2,
        StickerPanel.StickerListener,
        CollageBackgroundListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        OnPosterListener,
        ItemSelectListener,
        EditorCallback,
        ToolbarListener,
        Toolbar.OnMenuItemClickListener {
    /**
     * Fallback for editorStyle2 when the key_editor_style extra is missing or empty. The resolved
     * value is then passed to applyUiTheme.
     */
    private static final String STATE_EDITOR_STYLE = "default";
    /**
     * Used as editorName when key_function_type is absent or empty, because getStringExtra returns
     * null for a missing key.
     */
    private static final String DEFAULT_NAME = "photoEditor";
    /**
     * Used as intentUri when the key_intent_uri extra is absent or empty.
     */
    private static final String SHOP_PKG_NAME = "collage.photocollage.editor.collagemaker";

    public FrameLayout freeFragmentLayout;
    public FrameLayout fragmentLayouts;
    public ArrayList<Uri> imageUris;
    public FrameLayout categoryContainer;
    public int defaultFreeImageSize;
    public FrameLayout bottomPanelHolder;
    public SharedPreferences preferences;
    public ConstraintLayout rootLayout;
    public String intentUri;
    public String intentFrom;
    public String savePath;
    public String intentAction;
    public Toolbar toolbar;
    public String downloadTipTitle;
    public AppCompatImageView backIcon;
    public String downloadTipContent;
    public androidx.fragment.app.d0_2 fragmentManager;
    public String jumpAppTipTitle;
    public EditorView editorView;
    public RecyclerView historyList;
    public ProgressBar progressBar;
    public FilterItem selectedFilter;
    public FrameLayout editorContainer;
    public FrameLayout bottomContainer;
    public EditorGestureFrameLayout gestureLayout;
    /**
     * Created first in onCreate, before any view is bound. Its layerList becomes currentItem, and
     * its editorView is set only after the views are found.
     */
    public LayerDocumentView cacheHelper;
    public String selectPath;
    public LayerDocumentView editorDelegate;
    public FreeSplicingLayer categoryListeners2;
    /**
     * Same list object as cacheHelper.layerList, so the history adapter shows the document's
     * layers and not a copy.
     */
    public LayerList currentItem;
    public ImageButton historyExpandButton;
    public ImageButton undoButton;
    public String initialLayoutPath;
    public ImageButton redoButton;
    public FilterLayer filterController;
    public AppCompatImageView contrastButton;
    public SplicingLayer doodleController;
    public BlendController blendController;
    public EditorCurvesView curvesView;
    public CropControllerView cropController;
    public ImageView previewImage;
    public CollageLayer activeOperation;
    public FragmentHost fragmentListener2;
    public ImageView clearTextButton;
    public SingleImageLayer bitmapTask;
    public ImageView keyboardOkButton;
    public AppCompatTextView titleText;
    public EditorHelper editorHelper;
    public IndicatorSeekBar fxSeekBar;
    /**
     * Holds the status bar height from DensityUtils and not an action code. In immersive mode it
     * is used as the top margin of the loading animation and the root layout.
     */
    public int pendingAction;
    public AppCompatTextView fxTextView;
    public ActivityHandler uiHandler;
    public String imageFormat;
    public LinearLayout bottomBar;
    public EditText editText;
    public EditorScrollView scrollView;
    public AppCompatImageView cancelTextButton;
    public ConstraintLayout bottomBar2;
    public LinearLayout textTab;
    public CategoryMainFragment categoryFragment;
    public ConstraintLayout keyboardPanel;
    public TextEditorFragment adjustFragment;
    public BorderFragment brushFragment;
    public InputMethodManager inputMethodManager;
    public boolean containEraser;
    public boolean showStyle;
    public CropFragment cropFragment;
    public EditorPanel cutoutFragment;
    public FrameLayout bannerAdTop;
    public LottieAnimationView loadingAnimation;
    public FrameLayout bannerAdBottom;
    public ServiceHandle interstitialAd;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public OperatingFragment adjustFragment4;
    public FrameLayout bottomContainer4;
    /**
     * Starts as "single", but onCreate overwrites it with the key_editor_type extra. When that
     * extra is absent the field becomes null, and both "single" checks then treat it as not
     * single.
     */
    public String editorType = "single";
    public EditorView2.BackgroundStyle editorStyle = EditorView2.BackgroundStyle.DEFAULT;
    public String editorStyle2 = STATE_EDITOR_STYLE;
    public String editorName = DEFAULT_NAME;
    public int jumpAppIcon = -1;
    public boolean adShowing = false;
    public boolean followSystem = false;
    public boolean immersiveStatusBar = false;
    public int maxImageSize = 1920;
    /**
     * Set in onCreate to the pixel size of the editor_scroll_value dimension.
     */
    public int compareMode = 0;
    public boolean imagePickerStarted = false;
    public int cropMode = 0;
    /**
     * As an ARGB int, -1 is opaque white. It paints both system bars when the style is not
     * DEFAULT.
     */
    public int backgroundColor = -1;
    public boolean loadAds = true;
    public boolean keepExif = false;
    public boolean isCollage = false;
    /**
     * The default of 3 is replaced in onCreate by DeviceUtils.getDeviceLevel.
     */
    public int deviceLevel = 3;
    public boolean mainFlag = true;
    public boolean isLeftAligned = true;
    public boolean isTransparentBackground = true;
    public boolean startBeauty = false;
    /**
     * Read from key_is_new_multiple, then forced to false in single mode before the category
     * fragment arguments are built.
     */
    public boolean canAutoHide = true;
    public boolean domestic = false;
    public int categoryFunctionType = -1;
    public boolean useCutoutLib = false;
    public ProcessingConnection serviceConnection;
    public FragmentLifecycleListener fragmentCallbacks;
    public ActionCallback actionCallback;
    public LayoutCallback layoutListener2;
    public EditorCallbacks fragmentListener;
    public ProgressCallback activeStickerFragment;
    public EditorCallbackImpl layoutChangeListener;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        // Saved fragments are dropped so the editor panels start fresh
        if (savedInstanceState != null) {
            // This must run before super.onCreate, because that call is where the support fragment
            // manager restores fragments from this key.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity_photo);

        // The activity is passed both as context and as callback. The document exists before the
        // intent is read, so currentItem is ready when the history adapter is built.
        this.cacheHelper = new LayerDocumentView(this, this);
        this.currentItem = this.cacheHelper.layerList;


        final Intent intent = this.getIntent();
        if (intent != null) {

            // Null when the extra is absent. The fallback below ensures the list is never null
            // after the intent block.
            this.imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            this.savePath = intent.getStringExtra("key-save-path");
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

            // Stored in isCollage but read from the key_private_directory extra. Defaults to
            // false.
            this.isCollage = intent.getBooleanExtra("key_private_directory", false);

            this.cropMode = intent.getIntExtra("key_select_position", 0);

            this.selectPath = intent.getStringExtra("key_select_path");

            // Read from key_show_setting. Its use here is that false hides the settings menu item.
            this.isLeftAligned = intent.getBooleanExtra("key_show_setting", true);

            this.isTransparentBackground = intent.getBooleanExtra("isTransparentBackground", true);

            this.followSystem = intent.getBooleanExtra("key_follow_system", false);

            this.immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            this.imageFormat = intent.getStringExtra("key_image_format");

            // Passing the current field as the default keeps the initializer value (false) when
            // the extra is missing. The same pattern is used for domestic and useCutoutLib.
            this.startBeauty = intent.getBooleanExtra("key_go_beauty", this.startBeauty);
            this.domestic = intent.getBooleanExtra("key_is_domestic", this.domestic);
            this.categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);

            this.useCutoutLib = intent.getBooleanExtra("key_use_cutout_lib_cutout", this.useCutoutLib);
            this.mainFlag = true;

            // An empty or missing tip text falls back to the editor_go_shop_tip string resource.
            if (TextUtils.isEmpty(this.downloadTipContent)) {
                this.downloadTipContent = this.getResources().getString(R.string.editor_go_shop_tip);
            }

            // Read from key_remove_promotion. When true, the banner ad load further down is
            // skipped.
            this.adShowing = intent.getBooleanExtra("key_remove_promotion", false);
            this.canAutoHide = intent.getBooleanExtra("key_is_new_multiple", false);

            // Falls back to the Intent's data URI as a single image. With no data the list stays
            // empty but non-null, so the size check below is still valid.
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

            if (TextUtils.isEmpty(this.intentUri)) {
                this.intentUri = SHOP_PKG_NAME;
            }

            this.containEraser = intent.getBooleanExtra("key-contain-eraser", false);

            this.showStyle = intent.getBooleanExtra("key_is_show_style", false);

            // Can be null here. The check below replaces null or empty with STATE_EDITOR_STYLE
            // before the theme is applied.
            this.editorStyle2 = intent.getStringExtra("key_editor_style");

            if (TextUtils.isEmpty(this.editorStyle2)) {
                this.editorStyle2 = STATE_EDITOR_STYLE;
            }

            // The theme is applied before the system bars are styled below, which read
            // editorStyle.
            this.applyUiTheme(this.editorStyle2, true);

            // The value may be null, and nothing replaces it. The detail menu item and the
            // category arguments both treat null as not single.
            this.editorType = intent.getStringExtra("key_editor_type");
            this.initialLayoutPath = intent.getStringExtra("key_sticker_group_name");

        }

        // Immersive mode hands bar styling to DensityUtils. Otherwise the fullscreen and
        // translucent-navigation flags are cleared and the window draws its own bar backgrounds,
        // so the colours set below take effect.
        if (this.immersiveStatusBar) {
            DensityUtils.applyImmersiveStatusBar(this, this.editorStyle);
        } else {
            final Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = this.getWindow().getDecorView();
            // The OR keeps the current visibility flags and adds LAYOUT_STABLE.
            final int index = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(index);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // DEFAULT style paints both bars with editor_colorPrimary. Any other style sets light
            // status and navigation bar flags and paints both bars with backgroundColor.
            if (this.editorStyle == EditorView2.BackgroundStyle.DEFAULT) {
                final int color = R.color.editor_colorPrimary;
                window.setNavigationBarColor(ContextCompat.getColor(this, color));
                window.setStatusBarColor(ContextCompat.getColor(this, color));

            } else {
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
        // The back icon and the toolbar both go to this activity's onClick.
        this.backIcon.setOnClickListener(this);
        this.toolbar.setOnClickListener(this);

        this.toolbar.setTitleTextAppearance(this, R.style.EditorTheme_Toolbar_Title);
        this.toolbar.inflateMenu(R.menu.editor_toolbar_menu);


        // The layer-step detail item shows only when editorType equals "single". For example, a
        // missing key_editor_type gives null, TextUtils.equals returns false, and the item is
        // hidden.
        if (this.toolbar.getMenu() != null) {
            final MenuItem item = this.toolbar.getMenu().findItem(R.id.editor_toolbar_detail);
            if (item != null) {
                if (TextUtils.equals(this.editorType, "single")) {
                    item.setIcon(R.drawable.editor_ic_layer_step);
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            final MenuItem setting = this.toolbar.getMenu().findItem(R.id.editor_toolbar_setting);
            if (setting != null) {

                // When isLeftAligned is false, the settings menu item is hidden.
                if (!this.isLeftAligned) {
                    setting.setVisible(false);
                }
            }
            // This uses the intent value of canAutoHide. The single-mode reset to false happens
            // only later, when the category arguments are built.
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
        // Undo and redo start disabled, since the history has no steps at launch.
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


        // The activity's onLayoutChange receives container layout passes. It also checks the view
        // id.
        this.editorContainer.addOnLayoutChangeListener(this);

        this.scrollView = this.findViewById(R.id.editor_scrollView);

        // Hides the compare button when more than one image is being edited.
        if (this.imageUris.size() > 1) {
            this.contrastButton.setVisibility(View.GONE);
        }

        this.historyExpandButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // These links are two-way. The document keeps a reference to editorView, and the view is
        // given the document as its editor. The crop controller is set as the layer drawn over the
        // editor.
        this.curvesView.setController(this);
        this.cacheHelper.editorView = this.editorView;
        this.editorView.setEditor(this.cacheHelper);
        this.editorView.setLayerOverEditor(this.cropController);

        this.historyList = this.findViewById(R.id.editor_historyList);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1);
        linearLayoutManager.v1(1);
        linearLayoutManager.w1(true);
        this.historyList.setLayoutManager(linearLayoutManager);
        // The adapter is built on currentItem, the document's own layer list.
        final LayerHistoryAdapter historyAdapter = new LayerHistoryAdapter(this, this.currentItem);
        this.historyList.setAdapter(historyAdapter);

        this.fragmentManager = (androidx.fragment.app.d0_2) this.getSupportFragmentManager();
        // The second argument true makes the callbacks recursive, so they also fire for child
        // fragments. onDestroy unregisters the same object.
        this.fragmentManager.registerFragmentLifecycleCallbacks(this.fragmentCallbacks, true);

        this.keyboardPanel = this.findViewById(R.id.editor_text_input);
        this.keyboardPanel.setOnClickListener(this);
        this.textTab = this.findViewById(R.id.editor_text_tab);
        this.editText = this.findViewById(R.id.editor_text_input_edit);
        this.cancelTextButton = this.findViewById(R.id.iv_text_keyboard_cancel);
        this.cancelTextButton.setOnClickListener(this);
        // Gets the input method service from the application context, which is later used for the
        // text panel's soft keyboard.
        this.inputMethodManager = (InputMethodManager) this.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.bannerAdTop = this.findViewById(R.id.editor_bannerAd);
        this.bannerAdBottom = this.findViewById(R.id.editor_bannerAdBottom);
        this.progressBar = this.findViewById(R.id.editor_loading);
        this.bottomBar2 = this.findViewById(R.id.editor_main);
        // The second setNavigationOnClickListener call below replaces this one, because a Toolbar
        // keeps only one navigation listener.
        this.toolbar.setNavigationOnClickListener(new EditorActionClickListener(this));
        // Attaches EditorItemTouchCallback to the history list, so touch gestures on history rows
        // go through that callback.
        new ItemTouchHelper(new EditorItemTouchCallback(this))
                .attachToRecyclerView(this.historyList);
        this.toolbar.setOnMenuItemClickListener(this);
        this.toolbar.setNavigationOnClickListener(new EditorSecondaryClickListener(this));

        // Flag value 1 is Context.BIND_AUTO_CREATE, which creates the service if it is not
        // running. The binding is released by unbindService in onDestroy.
        this.bindService(new Intent(this.getApplicationContext(), ProcessingService.class), this.serviceConnection, 1);

        final androidx.fragment.app.a_2 fragmentTransaction = new androidx.fragment.app.a_2(this.fragmentManager);
        this.categoryFragment = new CategoryMainFragment();

        // Category arguments: key_go_beauty passes startBeauty on. In single mode key_new_multiple
        // is false and canAutoHide is cleared; otherwise key_new_multiple carries canAutoHide.
        Bundle extra = new Bundle();
        extra.putBoolean("key_go_beauty", this.startBeauty);
        if ("single".equals(this.editorType)) {
            this.canAutoHide = false;
            extra.putBoolean("key_new_multiple", false);
        } else {
            extra.putBoolean("key_new_multiple", this.canAutoHide);
        }

        this.categoryFragment.setArguments(extra);
        fragmentTransaction.k(R.id.editor_categoryFragment, this.categoryFragment, null);
        fragmentTransaction.f();

        // Both values are pixel sizes from dimension resources, already scaled for screen density.
        this.defaultFreeImageSize = this.getResources().getDimensionPixelSize(R.dimen.editor_defaultFreeImageSize);
        this.compareMode = this.getResources().getDimensionPixelSize(R.dimen.editor_scroll_value);
        this.uiHandler = new ActivityHandler(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.deviceLevel = DeviceUtils.getDeviceLevel(this);

        // The locator may return no provider, and then interstitialAd stays null.
        ServiceProvider serviceProvider = ServiceLocator.getProvider();
        if (serviceProvider != null) {
            this.interstitialAd = serviceProvider.create();
        }

        // With a status bar of 72 px, for example, pendingAction is 72. In immersive mode this
        // becomes the top margin of both the loading animation and the root layout.
        this.pendingAction = DensityUtils.getStatusBarHeight(this);
        // The banner goes into bannerAdTop. onDestroy calls destroyBannerAd on the same container.
        if (!this.adShowing) {
            AdsHelper.getInstance(this.getApplication()).loadBannerAd(this, this.bannerAdTop, "", -1, new BannerAdListener(this));
        }

        this.contrastButton.setOnTouchListener(new EditorTouchListener(this));
        this.editText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
        this.editText.addTextChangedListener(new CounterTextWatcher(this));
        this.editText.setOnEditorActionListener(new TextSubmitListener(this));
        this.scrollView.setOnScrollChangedListener(new EditorScrollListener(this));
        // Theme colours are applied after every view has been bound.
        this.applyThemeColors();
        // Push content below the status bar when drawing behind it
        if (this.immersiveStatusBar) {
            // The casts assume both views sit directly in a ConstraintLayout. Any other parent
            // layout would throw ClassCastException here.
            final ViewGroup.MarginLayoutParams animationParams =
                    (ConstraintLayout.LayoutParams) this.loadingAnimation.getLayoutParams();
            animationParams.topMargin = this.pendingAction;
            this.loadingAnimation.setLayoutParams(animationParams);
            final ViewGroup.MarginLayoutParams rootParams =
                    (ConstraintLayout.LayoutParams) this.rootLayout.getLayoutParams();
            rootParams.topMargin = this.pendingAction;
            this.rootLayout.setLayoutParams(rootParams);
        }
        // Runs last, once views, fragments and listeners exist, and passes editorType, which may
        // be null.
        this.configureEditorType(this.editorType, true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The handler's queued callbacks are removed before it is nulled, so no posted work
        // reaches the task after destroy. Then the load is cancelled, and each bitmap is recycled
        // only if it exists and is not already recycled.
        if (this.bitmapTask != null) {
            if (this.bitmapTask.handler != null) {
                this.bitmapTask.handler.removeCallbacksAndMessages(null);
                this.bitmapTask.handler = null;
            }

            if (this.bitmapTask.loadTask != null) {
                this.bitmapTask.loadTask.cancel();
            }

            if (this.bitmapTask.originalBitmap != null && !this.bitmapTask.originalBitmap.isRecycled()) {
                this.bitmapTask.originalBitmap.recycle();
                this.bitmapTask.originalBitmap = null;
            }

            if (this.bitmapTask.previewBitmap != null && !this.bitmapTask.previewBitmap.isRecycled()) {
                this.bitmapTask.previewBitmap.recycle();
                this.bitmapTask.previewBitmap = null;
            }

            this.bitmapTask = null;
        }

        // The scroll view's pending messages are cleared in the same way, so no scroll callback
        // runs on a destroyed activity.
        if (this.scrollView.scrollHandler != null) {
            this.scrollView.scrollHandler.removeCallbacksAndMessages(null);
            this.scrollView.scrollHandler = null;
        }

        // Pairs with bindService in onCreate.
        this.unbindService(this.serviceConnection);

        // The banner is destroyed through AdsHelper before its container is emptied and the
        // reference dropped.
        AdsHelper.getInstance(this.getApplication()).destroyBannerAd(this.bannerAdTop);
        if (this.bannerAdTop != null) {
            this.bannerAdTop.removeAllViews();
            this.bannerAdTop = null;
        }

        // Each panel fragment still held is removed through removeFragment and then its reference
        // is cleared.
        if (this.adjustFragment != null) {
            this.removeFragment(this.adjustFragment);
            this.adjustFragment = null;
        }

        if (this.cutoutFragment != null) {
            this.removeFragment(this.cutoutFragment);
            this.cutoutFragment = null;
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

        // Pairs with registerFragmentLifecycleCallbacks in onCreate and unregisters the same
        // fragmentCallbacks object.
        if (this.fragmentManager != null) {
            this.fragmentManager.unregisterFragmentLifecycleCallbacks(this.fragmentCallbacks);
        }


        if (this.fragmentListener2 != null) {
            this.fragmentListener2 = null;
        }

        if (this.blendController != null) {
            this.blendController = null;
        }

        if (this.activeStickerFragment != null) {
            this.activeStickerFragment = null;
        }

        if (this.fragmentListener != null) {
            this.fragmentListener = null;
        }

        // The delegate's callback is cleared before the delegate itself is dropped.
        if (this.editorDelegate != null) {
            if (this.editorDelegate.callback != null) {
                this.editorDelegate.callback = null;
            }
            this.editorDelegate = null;
        }

        if (this.brushFragment != null) {
            this.removeFragment(this.brushFragment);
            this.brushFragment = null;
        }


        if (this.layoutChangeListener != null) {
            this.layoutChangeListener = null;
        }



        if (this.layoutListener2 != null) {
            this.layoutListener2 = null;
        }

        if (this.actionCallback != null) {
            this.actionCallback = null;
        }


        // Each item of the layer is passed to Objects.requireNonNull before the layer reference is
        // dropped, so a null entry throws NullPointerException here. The three blocks below do the
        // same.
        if (this.categoryListeners2 != null) {
            for (final FreeSplicingItem listener : this.categoryListeners2.items) {
                Objects.requireNonNull(listener);
            }
            this.categoryListeners2 = null;
        }
        if (this.filterController != null) {
            for (final FilterItem listener2 : this.filterController.items) {
                Objects.requireNonNull(listener2);
            }
            this.filterController = null;
        }


        if (this.doodleController != null) {
            for (final SplicingItem listener3 : this.doodleController.items) {
                Objects.requireNonNull(listener3);
            }
            this.doodleController = null;
        }


        if (this.activeOperation != null) {
            for (final CollageCell collageCell : this.activeOperation.items) {
                Objects.requireNonNull(collageCell);
            }
            this.activeOperation = null;
        }
    }

    @Override
    public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // Only the editor container registers this listener, and the id check keeps other views
        // out.
        if (view.getId() == R.id.editor_container) {

            // Restore the old bounds when the container is pushed above the screen
            if (top < 0) {
                // This puts back the pre-layout bounds. For example, with oldTop 100 and oldBottom
                // 1100 the container becomes 1000 px tall again.
                this.editorContainer.setTop(oldTop);
                this.editorContainer.setBottom(oldBottom);

                // Centres the editor view vertically in the restored height. For example, with a
                // height of 1000 and an editor view of 600, n = 500 - 300 = 200.
                final int n = (oldBottom - oldTop) / 2 - this.editorView.getHeight() / 2;
                this.editorView.setTop(n);
                this.editorView.setBottom(this.editorView.getHeight() + n);

                // Places the curves view 10 px above the container's bottom edge. For example,
                // with a 1000 px container and a 150 px curves view, top2 = 1000 - 150 - 10 = 840.
                final int top2 = this.editorContainer.getHeight() - this.curvesView.getHeight() - 10;
                this.curvesView.setTop(top2);
                this.curvesView.setBottom(this.curvesView.getHeight() + top2);

            }
        }
    }
}
