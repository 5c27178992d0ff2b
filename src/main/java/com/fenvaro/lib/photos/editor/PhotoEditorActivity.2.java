/*
 * Builds, in the activity constructor, the listener objects through which the editor's fragments,
 * layers and bound processing service reach the activity's shared state. Each listener works on
 * common fields of PhotoEditorActivity.this: the layer references and layerManager.currentLayer,
 * fragment references such as floatFragment, currentFragment and the per-mode cell fragments, and
 * flags such as editPanelExpanded, swapMode and tappedItem. Category clicks toggle float panels in
 * the editor_categoryFloatFragment container. Cell listeners for the collage, poster and splicing
 * modes open or dismiss cell panels and start ShapeView drag previews. Text, brush, blend, curve
 * and white-balance listeners edit the current layer's selected item and refresh it.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import app.editor.contract.EditorView2;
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
import app.editor.contract.OnEditorEventListener;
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
import app.editor.contract.OnProgressListener;
import app.editor.contract.OnRatioListener;
import app.editor.contract.OnRotateListener;
import app.editor.contract.OnSeekBarStateListener;
import app.editor.contract.OnSplicingCellListener;
import app.editor.contract.OnSplicingLayoutListener;
import app.editor.contract.OnStickerSelectListener;
import app.editor.contract.OnTextStyleListener;
import app.editor.contract.OnWhiteBalanceListener;

import java.util.ArrayList;
import java.util.Objects;

import app.editor.layer.AdjustLayer;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.BlendLayer;
import app.editor.layer.BrushLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.DecorLayer;
import app.editor.layer.EffectLayer;
import app.editor.layer.EraserLayer;
import app.editor.layer.FrameLayer;
import app.editor.layer.LabelLayer;
import app.editor.layer.MaskLayer;
import app.editor.layer.OnItemTouchListener;
import app.editor.layer.OverlayLayer;
import app.editor.layer.PosterLayer;
import app.editor.layer.ShapeLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextLayer;

import app.editor.item.BlendItem;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import app.editor.item.EditorItem;
import app.editor.item.EraserItem;
import app.editor.item.Item;
import app.editor.item.LayerItem;
import app.editor.item.PulseAnimatorListener;
import app.editor.item.PulseUpdateListener;
import app.editor.item.ShapeEditor;
import app.editor.item.TextElement;

import editor.ui.BackgroundFragment;
import editor.ui.BorderPageFragment;
import editor.ui.BrushFragment;
import editor.ui.CategoryFragment;
import editor.ui.CategoryRatioFragment;
import editor.ui.CollageCellFragment;
import editor.ui.CollageLayoutPageFragment;
import editor.ui.EditPanelFragment;
import editor.ui.FilterFragment;
import editor.ui.FreeLayoutFragment;
import editor.ui.ItemAdjustFragment;
import editor.ui.ItemMenuFragment;
import editor.ui.ItemToolFragment;
import editor.ui.PosterCellFragment;
import editor.ui.PosterLayoutFragment;
import editor.ui.SplicingCellFragment;
import editor.ui.SplicingFragment;
import app.sticker.StickerFragment;
import editor.ui.TextFragment;

import background.BackgroundItem;
import background.BackgroundTask;
import brush.BrushItem;
import curve.CurveData;
import cutout.CutoutFragment;
import engine.EditorEngine;
import imaging.ImageEngine;
import app.edit.Layer;
import imaging.LayerManager;
import layoutdata.LayoutInfo;
import layoutdata.LayoutRatio;
import model.BackgroundState;
import model.BlendModeInfo;
import model.GradientInfo;
import model.PathInfo;
import panel.BrushPanel;
import purchase.StoreLauncher;
import render.EditorRenderer;
import render.RenderListener;
import render.RenderTask;
import repository.DataRepository;
import resource.ResourceItem;
import service.ServiceLocator;
import session.ProcessingSession;
import store.Store;
import store.StoreProvider;
import template.TemplateInfo;
import toolbar.ToolbarListener;
import tools.ItemFilterFragment;

/**
 * Editor screen that is both the view for the editor contract and the target of renderer, layout,
 * toolbar and poster callbacks. Many listeners built in the constructor dereference views
 * (editorView, compareButton, scrollView, previewImage, guideAnimationView) and layerManager with
 * no null check. Those fields therefore have to be assigned before any listener can be invoked, or
 * a NullPointerException follows.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, EditorRenderer.Callback, RenderListener,
        View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener,
        Toolbar.OnMenuItemClickListener {
    public static final int EDITOR_FLAGS;
    public SplicingFragment splicingFragment;
    public SplicingCellFragment splicingCellFragment;
    public FrameLayout overlayFrame;
    public EraserLayer eraserLayer;
    public BlendLayer blendLayer;
    /**
     * Fragment treated as the active category panel. The lifecycle callback clears it when that
     * same fragment is passed in, and the ratio toggle clears it on close. Cell listeners point it
     * at an existing cell fragment when a second selection reuses it.
     */
    public Fragment currentFragment;
    /**
     * Source images for the session. Their count is sent to the poster and splicing fragments.
     * Element 0 is the blur source whenever the background has no sourcePath, so an empty list
     * makes those blur paths throw IndexOutOfBoundsException.
     */
    public ArrayList<Uri> imageUris;
    public FrameLayout categoryFloatFrame;
    public SharedPreferences preferences;
    public EffectLayer effectLayer;
    public ConstraintLayout rootLayout;
    public String sourceName;
    public String savePath;
    public Toolbar toolbar;
    public AppCompatImageView titleIcon;
    /**
     * Handed to every new a_2 object built by the category and layout listeners. The edit-panel
     * click falls back to showEditPanel only while this is non-null.
     */
    public androidx.fragment.app.d0_2 fragmentManager;
    public EditorView editorView;
    public RecyclerView categoryRecyclerView;
    /**
     * Last collage cell reported as selected. The collage drag reads its bounds and image bitmap,
     * so it must hold a cell with an image before a drag starts.
     */
    public CollageCell selectedCollageCell;
    public ProgressBar progressBar;
    public DataRepository<ResourceItem> resourceRepository;
    public ShapeEditor selectedPosterCell;
    public FrameLayout contentFrame;
    public DataRepository<BackgroundItem> backgroundRepository;
    public CanvasView selectedSplicingCell;
    public DataRepository<LayoutRatio> ratioRepository;
    /**
     * One scale value shared by all three cell kinds. Each collage, poster or splicing selection
     * overwrites it with that cell's scale, so it always reflects the most recent selection of any
     * kind.
     */
    public float selectedCellScale;
    public EditorGestureFrameLayout gestureLayout;
    public DataRepository<TemplateInfo> templateRepository;
    /**
     * Floating drag preview. Each onCellDragged creates a new one only while this field is null,
     * so a preview that is still referenced blocks another drag from starting.
     */
    public ShapeView shapeView;
    public EditorEngine engine;
    public TemplateInfo currentTemplate;
    /**
     * Path of the chosen poster layout, sent to the layout fragment under key_select_path. A mode
     * change resets it to null.
     */
    public String selectPath;
    public EditorEngine previewEngine;
    public FrameLayer frameLayer;
    /**
     * Item that last got a tap pulse. Comparing against it stops a second pulse on the same item.
     * Every cell selection clears it, and so do some touches.
     */
    public EditorItem tappedItem;
    /**
     * Owns the layer list and currentLayer. The text, brush and blend handlers act only when
     * currentLayer has the layer type they expect.
     */
    public LayerManager layerManager;
    public BackgroundLayer backgroundLayer;
    public ImageButton undoButton;
    public LayerItem currentLayerItem;
    public ImageButton redoButton;
    public ShapeLayer shapeLayer;
    public ImageButton historyExpandButton;
    public PosterLayer posterLayer;
    public AppCompatImageView compareButton;
    public DecorLayer decorLayer;
    public SplicingLayer splicingLayer;
    public CutoutFragment cutoutFragment;
    public OverlayLayer overlayLayer;
    public CropControllerView cropControllerView;
    public ImageView previewImage;
    public CollageLayer collageLayer;
    public BrushPanel brushPanel;
    public AdjustLayer adjustLayer;
    public ProcessingService processingService;
    public OnEditorEventListener editorEventListener;
    public OnProgressListener progressListener;
    public IndicatorSeekBar fxSeekBar;
    public TextFragment textFragment;
    /**
     * Used as a fixed offset when converting between screen and view coordinates in the brush
     * preview and the drag offsets below.
     */
    public int statusBarHeight;
    public AppCompatTextView fxTextView;
    /**
     * Receives message codes 1, 4 and 5 from these listeners. Message 5 is rescheduled rather than
     * queued twice.
     */
    public EditorHandler uiHandler;
    public LinearLayout bottomBar;
    public EditText editText;
    public ProcessingSession processingSession;
    public EditorScrollView scrollView;
    public AppCompatImageView inputDoneButton;
    public ConstraintLayout bottomLayout;
    public LinearLayout bottomBar2;
    public CategoryFragment categoryFragment;
    public ConstraintLayout inputPanel;
    public CategoryRatioFragment ratioFragment;
    public ItemMenuFragment itemMenuFragment;
    public BorderPageFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public CollageLayoutPageFragment collageLayoutFragment;
    public boolean inputShown;
    public StickerFragment stickerFragment;
    public boolean keyboardShown;
    public CollageCellFragment collageCellFragment;
    public BrushFragment brushFragment;
    public FreeLayoutFragment freeLayoutFragment;
    public BackgroundFragment backgroundFragment;
    public FrameLayout topFrame;
    public LottieAnimationView guideAnimationView;
    public FrameLayout bottomFrame;
    public EditPanelFragment editPanelFragment;
    public FilterFragment filterFragment;
    public PosterLayoutFragment posterLayoutFragment;
    public FrameLayout sideFrame;
    public PosterCellFragment posterCellFragment;
    public FrameLayout extraFrame;
    public LayoutInfo layoutInfo;
    /**
     * While true, every onCellDragged marks the drag as started but creates no preview.
     */
    public boolean dragLocked = false;
    /**
     * Panel currently placed in the float container. The border, collage-layout and ratio toggles
     * pass it to onFloatFragmentChanged, and the lifecycle callback clears it when that fragment
     * is passed in.
     */
    public Fragment floatFragment = null;
    /**
     * Starts as None. The touch listener checks it for Single, where it clears the tapped item,
     * and for Splicing, where it manages scrolling.
     */
    public EditorView2.EditorMode editorMode = EditorView2.EditorMode.None;
    /**
     * Starts as "single". onModeChanged replaces it and passes it straight to setupEditor.
     */
    public String editorModeName = "single";
    public EditorView2.Theme theme = EditorView2.Theme.DEFAULT;
    public boolean savingImage = false;
    public boolean imageSaved = false;
    public boolean fullscreen = false;
    public boolean immersiveStatusBar = false;
    public long lastClickTime = -1L;
    public boolean exitRequested = false;
    public int maxImageSize = 1920;
    public String saveFormat = "JPEG";
    public boolean shareMode = false;
    public boolean dragStarted = false;
    public float dragOffsetY = 0.0F;
    public int selectedTab = 0;
    public boolean textEditing = false;
    /**
     * Sent to the layout fragments as layoutSelectPosition and updated when a poster layout is
     * chosen.
     */
    public int selectedLayoutPosition = 0;
    /**
     * While swapMode or replaceMode is set, a cell selection does not open the cell panel. The
     * splicing listener checks only swapMode.
     */
    public boolean swapMode = false;
    /**
     * Sent to the ratio fragment under the key radioSelectPosition, spelled as it stands.
     */
    public int ratioPosition = 0;
    /**
     * Style given to createItem when the brush layer has no current item yet.
     */
    public int brushStyle = 0;
    public int rotationDegrees = 0;
    public boolean autoSave = true;
    public boolean panelAnimating = false;
    /**
     * While true and an item menu fragment exists, a touch sets suppressPulse. Opening a poster or
     * splicing cell panel clears it.
     */
    public boolean itemMenuActive = false;
    public boolean replaceMode = false;
    /**
     * When true, a service connection skips posting message 1 to uiHandler.
     */
    public boolean serviceInitSkipped = false;
    /**
     * The effect apply hides the compare button unless this is set.
     */
    public boolean keepCompareVisible = false;
    /**
     * Cleared while a colour or curve pick mode is active and set again when it ends or on reset.
     */
    public boolean gestureEnabled = true;
    /**
     * While true, layout-panel clicks are postponed by rescheduling message 5 instead of running.
     */
    public boolean isLoading = false;
    public boolean seekBarLocked = false;
    /**
     * True until the first poster layout fragment is created, which receives the current value and
     * then clears it. A mode change sets it back to true.
     */
    public boolean layoutInitLoad = true;
    /**
     * One-shot flag that blocks the next tap pulse. It is cleared after the next qualifying
     * tap-up, whether or not that tap pulsed.
     */
    public boolean suppressPulse = false;
    public boolean firstLaunch = true;
    public boolean domestic = false;
    public boolean showTips = false;
    /**
     * Whether the edit panel is open. It is flipped by the category click and checked by cell
     * selection to decide whether the toolbar is hidden or shown.
     */
    public boolean editPanelExpanded = false;
    /**
     * Records that a cell selection hid the toolbar while the edit panel was open. Deselection
     * clears it.
     */
    public boolean panelHiddenBySelection = false;
    /**
     * Set when the background panel is closed.
     */
    public boolean backgroundChanged = false;
    public ServiceConnection serviceConnection;
    public FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks;
    public OnCategoryListener categoryListener;
    public BrushItem.OnDrawListener drawListener;
    public OnItemTouchListener itemTouchListener;
    public OnEditorActionListener editorActionListener;
    public OnMenuActionListener menuActionListener;
    public OnBackgroundListener backgroundListener;
    public OnPosterLayoutListener posterLayoutListener;
    public ShapeLayer.Listener shapeLayerListener;
    public OnSplicingLayoutListener splicingLayoutListener;
    public OnCollageCellListener collageCellListener;
    public OnPosterCellListener posterCellListener;
    public OnSplicingCellListener splicingCellListener;
    public DecorLayer.Listener decorLayerListener;
    public OnFrameListener frameListener;
    public OnModeChangeListener modeListener;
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
    public LabelLayer.Listener labelLayerListener;
    public OnBlendListener blendListener;
    public ItemClickHandler itemClickHandler;
    public OnStickerSelectListener stickerSelectListener;
    public OnCutoutListener cutoutListener;
    public OnRatioListener ratioListener;
    public DeferredTask deferredTask;

    /**
     * Only assigns listener objects. No view or service is touched here, so construction does not
     * depend on layout inflation.
     */
    public PhotoEditorActivity() {
        new ArrayList<>();
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // Assumes the binder comes from ProcessingService's ServiceBinder. Any other
                // binder type throws ClassCastException at this cast.
                ProcessingService.ServiceBinder serviceBinder = (ProcessingService.ServiceBinder) binder;
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.processingService = serviceBinder.getService();
                // uiHandler is dereferenced here without a check, so it must exist by the time the
                // service connects.
                if (!activity.serviceInitSkipped) {
                    activity.uiHandler.obtainMessage(1).sendToTarget();
                }
                // Re-read through a local with a null check because getService is not guaranteed
                // here to return a service. The session stays unchanged when it does not.
                ProcessingService service = activity.processingService;
                if (service != null) {
                    activity.processingSession = service.processingSession;
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                // Only the service reference is dropped. processingSession keeps whatever it held.
                PhotoEditorActivity.this.processingService = null;
            }
        };
        fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public final void a(FragmentManager manager, Fragment fragment) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Removes the stored menu fragment, which may be a different instance from the one
                // passed in, and then forgets it.
                if (fragment instanceof ItemMenuFragment) {
                    ItemMenuFragment menuFragment = activity.itemMenuFragment;
                    if (menuFragment != null) {
                        activity.removeFragment(menuFragment);
                        activity.itemMenuFragment = null;
                    }
                } else if (!(fragment instanceof CategoryRatioFragment) && !(fragment instanceof BorderPageFragment)) {
                    if (fragment instanceof StickerFragment) {
                        StickerFragment sticker = activity.stickerFragment;
                        if (sticker != null) {
                            activity.removeFragment(sticker);
                            activity.stickerFragment = null;
                        }
                    } else if (fragment instanceof BrushFragment) {
                        // Both fields are cleared together because the draw listener reads
                        // brushPanel and casts it to BrushFragment.
                        activity.brushFragment = null;
                        activity.brushPanel = null;
                    } else {
                        boolean isCollageLayout = fragment instanceof CollageLayoutPageFragment;
                    }
                }
                // Identity comparisons, so only the exact instance passed in is cleared.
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
            // Toggles the border panel. If one is shown it is handed to j with only an exit
            // animation and forgotten. Otherwise a new one is built, seeded with the collage
            // border settings, and placed in the float container.
            public final void onBorderClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.borderFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.borderFragment);
                    activity.borderFragment = null;
                } else {
                    activity.borderFragment = new BorderPageFragment();
                    activity.floatFragment = activity.borderFragment;
                    // Without a collage layer the border fragment receives no bundle at all.
                    if (activity.collageLayer != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("outerBorderWidth", activity.collageLayer.outerBorderWidth);
                        bundle.putInt("innerBorderWidth", activity.collageLayer.innerBorderWidth);
                        bundle.putInt("filletBorderWidth", activity.collageLayer.filletBorderWidth);
                        bundle.putBoolean("isRegular", activity.collageLayer.isRegular);
                        activity.borderFragment.z1(bundle);
                    }
                    // The show path gives both enter and exit animations, while the hide path
                    // gives only the exit. The same pattern repeats in each toggle below.
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.borderFragment, "BorderPageFragment");
                }
                // Called on both branches, after the branch has staged either the removal or the
                // addition.
                transaction.f();
                // On the hide path floatFragment is not changed here, so this receives whatever
                // value it still holds.
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            // Same toggle as the border panel, but the fragment is added with a null tag and
            // onFloatFragmentChanged is not called.
            public final void onFreeLayoutClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.freeLayoutFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.freeLayoutFragment);
                    activity.freeLayoutFragment = null;
                } else {
                    activity.freeLayoutFragment = new FreeLayoutFragment();
                    activity.floatFragment = activity.freeLayoutFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    activity.freeLayoutFragment.z1(bundle);
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.freeLayoutFragment, null);
                }
                transaction.f();
            }

            // Toggle for the collage layout page. It is seeded with the current layout position
            // and tagged CollageLayoutPageFragment.
            public final void onCollageLayoutClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.collageLayoutFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.collageLayoutFragment);
                    activity.collageLayoutFragment = null;
                } else {
                    activity.collageLayoutFragment = new CollageLayoutPageFragment();
                    activity.floatFragment = activity.collageLayoutFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    activity.collageLayoutFragment.z1(bundle);
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.collageLayoutFragment, "CollageLayoutPageFragment");
                }
                transaction.f();
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            // Opens, closes or refocuses the edit panel. With a panel present, a click on tab 0
            // flips it open or closed, while a click on any other tab opens it and jumps to tab 0.
            // Category item 0 then mirrors the expanded state. Without a panel, showEditPanel
            // builds one, but only when fragmentManager and categoryFragment exist.
            public final void onEditPanelClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.panelAnimating = false;
                if (activity.editPanelFragment != null) {
                    // Both history buttons are hidden on every click while the panel exists,
                    // before any branch runs.
                    activity.historyExpandButton.setVisibility(View.GONE);
                    activity.redoButton.setVisibility(View.GONE);
                    if (activity.editPanelFragment.currentTab == 0) {
                        // On the first tab a click toggles the panel open or closed
                        if (!(activity.editPanelExpanded ^= true)) {
                            // Closing hides the compare button and animates for 200 ms. Opening
                            // closes any float panels first and animates for 500 ms.
                            activity.panelAnimating = false;
                            activity.compareButton.setVisibility(View.GONE);
                            activity.editPanelFragment.animatePanel(200, false);
                        } else {
                            activity.closeFloatFragments();
                            activity.editPanelFragment.animatePanel(500, true);
                        }
                    } else {
                        // Float panels are closed before the panel opens so that the two overlays
                        // never show at once.
                        activity.closeFloatFragments();
                        // Animates only if the panel is still closed, so a click on another tab
                        // while open just switches tabs.
                        if (!activity.editPanelExpanded) {
                            activity.editPanelExpanded = true;
                            activity.editPanelFragment.animatePanel(500, true);
                        }
                        EditPanelFragment panel = activity.editPanelFragment;
                        if (panel != null) {
                            panel.selectTab(0);
                        }
                    }
                    // categoryFragment is not null-checked on this path and must exist whenever
                    // editPanelFragment does.
                    activity.categoryFragment.setItemSelected(0, activity.editPanelExpanded);
                } else if (activity.fragmentManager != null && activity.categoryFragment != null) {
                    PhotoEditorActivity.showEditPanel(activity);
                }
            }

            // While images are loading, the click is dropped and message 5 is scheduled for 500 ms
            // later. Any pending message 5 is removed first, so rapid clicks collapse into a
            // single retry. If uiHandler is null, the click proceeds despite loading.
            public final void onPosterLayoutClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.isLoading) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        activity.uiHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                PosterLayoutFragment layoutFragment = activity.posterLayoutFragment;
                // An existing panel is shown or hidden with a 200 ms animation instead of being
                // removed. The layout-shown flag is set after showing but before hiding.
                if (layoutFragment != null) {
                    if (show) {
                        layoutFragment.showPanel(200);
                        activity.setLayoutPanelShown(true);
                    } else {
                        activity.setLayoutPanelShown(false);
                        activity.posterLayoutFragment.hidePanel(200, true);
                    }
                } else {
                    // Creation path. The panel is marked shown first, then the fragment is built
                    // and placed in the float container.
                    activity.setLayoutPanelShown(true);
                    activity.posterLayoutFragment = new PosterLayoutFragment();
                    activity.floatFragment = activity.posterLayoutFragment;
                    // Colour 0 is fully transparent, so the float frame does not tint behind the
                    // layout panel.
                    activity.categoryFloatFrame.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_select_path", activity.selectPath);
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    ArrayList<Uri> list = activity.imageUris;
                    // posterImageSize is left out of the bundle when imageUris is null.
                    if (list != null) {
                        bundle.putInt("posterImageSize", list.size());
                    }
                    bundle.putBoolean("key_is_domestic", activity.domestic);
                    bundle.putBoolean("layoutInitLoad", activity.layoutInitLoad);
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    // Cleared right after being read, so only the first poster layout fragment
                    // since construction or the last mode change receives true.
                    activity.layoutInitLoad = false;
                    activity.posterLayoutFragment.z1(bundle);
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.posterLayoutFragment, null);
                }
                transaction.f();
            }

            // Toggles the ratio panel. Unlike the other toggles, closing it also clears
            // floatFragment and currentFragment, so onFloatFragmentChanged receives null on that
            // path.
            public final void onRatioClick() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.ratioFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.ratioFragment);
                    activity.ratioFragment = null;
                    activity.floatFragment = null;
                    activity.currentFragment = null;
                } else {
                    activity.ratioFragment = new CategoryRatioFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("radioSelectPosition", activity.ratioPosition);
                    activity.ratioFragment.z1(bundle);
                    activity.floatFragment = activity.ratioFragment;
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.ratioFragment, "CategoryRatioFragment");
                }
                transaction.f();
                PhotoEditorActivity.onFloatFragmentChanged(activity, activity.floatFragment);
            }

            // Mirrors onPosterLayoutClick, including the loading retry through message 5. The
            // bundle carries splicingImageSize and no select path, domestic flag or init-load
            // flag.
            public final void onSplicingLayoutClick(boolean show) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.isLoading) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.removeMessages(5);
                        activity.uiHandler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                SplicingFragment splicing = activity.splicingFragment;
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
                    activity.splicingFragment = new SplicingFragment();
                    activity.floatFragment = activity.splicingFragment;
                    activity.categoryFloatFrame.setBackgroundColor(0);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", activity.selectedLayoutPosition);
                    ArrayList<Uri> list = activity.imageUris;
                    if (list != null) {
                        bundle.putInt("splicingImageSize", list.size());
                    }
                    bundle.putBoolean("isImmersiveStatusBar", activity.immersiveStatusBar);
                    activity.splicingFragment.z1(bundle);
                    transaction.l(R.anim.editor_anim_category_float_enter, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.k(R.id.editor_categoryFloatFragment, activity.splicingFragment, null);
                }
                transaction.f();
            }
        };
        drawListener = new BrushItem.OnDrawListener() {
            // Locks the brush panel's controls while a stroke is being drawn and unlocks them
            // afterwards. brushPanel must be a BrushFragment, or the cast throws
            // ClassCastException.
            public final void onDrawingChanged(boolean drawing) {
                BrushPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    BrushFragment brush = (BrushFragment) panel;
                    if (drawing) {
                        brush.sizeBar.touchEnabled = false;
                        brush.colorList.clickEnabled = false;
                        brush.eraserButton.setClickable(false);
                        brush.clearButton.setClickable(false);
                        brush.colorButton.setClickable(false);
                        brush.sizeButton.setClickable(false);
                        brush.styleButton.setClickable(false);
                    } else {
                        brush.sizeBar.touchEnabled = true;
                        brush.colorList.clickEnabled = true;
                        brush.eraserButton.setClickable(true);
                        brush.clearButton.setClickable(true);
                        brush.colorButton.setClickable(true);
                        brush.sizeButton.setClickable(true);
                        brush.styleButton.setClickable(true);
                    }
                }
            }

            // Maps the state code to the undo and redo buttons: 2 enables undo only, 1 enables
            // redo only, 3 disables both, and any other value enables both.
            public final void onHistoryStateChanged(int state) {
                BrushPanel panel = PhotoEditorActivity.this.brushPanel;
                if (panel != null) {
                    BrushFragment brush = (BrushFragment) panel;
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

            // Moves the brush preview so it follows the finger, measured from the centre of
            // editorView. Example: x = 500, editorView left 40 and width 600, gestureLayout left 0
            // gives 500 − 40 − 300 − 0 = 160 for translationX.
            public final void onBrushMoved(float x, float y) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.previewImage.getVisibility() == View.GONE) {
                    activity.previewImage.setVisibility(View.VISIBLE);
                }
                float translationX;
                float offsetY;
                int halfHeight;
                // The two branches differ only by the top frame's height, so when that height is 0
                // both give the same result.
                if (activity.topFrame.getHeight() == 0) {
                    // getWidth() / 2 is integer division, so an odd width loses half a pixel. For
                    // example, 601 gives 300.
                    translationX = x - activity.editorView.getLeft() - activity.editorView.getWidth() / 2
                            - activity.gestureLayout.getLeft();
                    float relativeY = y - activity.editorView.getTop() - activity.gestureLayout.getTop();
                    offsetY = relativeY - activity.statusBarHeight;
                    halfHeight = activity.editorView.getHeight() / 2;
                } else {
                    translationX = x - activity.editorView.getLeft() - activity.editorView.getWidth() / 2
                            - activity.gestureLayout.getLeft();
                    float relativeY = y - activity.editorView.getTop() - activity.gestureLayout.getTop();
                    // Example: y = 900, editorView top 100, gestureLayout top 50, status bar 60,
                    // top frame 80 gives 750 − 60 − 80 = 610. With a height of 800, halfHeight is
                    // 400, so translationY becomes 210.
                    offsetY = relativeY - activity.statusBarHeight - activity.topFrame.getHeight();
                    halfHeight = activity.editorView.getHeight() / 2;
                }
                float translationY = offsetY - halfHeight;
                activity.previewImage.setTranslationX(translationX);
                activity.previewImage.setTranslationY(translationY);
            }
        };
        itemTouchListener = new OnItemTouchListener() {
            // Handles every touch on an editor item: clearing the tap target, suppressing pulses,
            // controlling scrolling in splicing mode, and pulsing type-8 items on a clean tap-up.
            public final void onItemTouched(MotionEvent event, Item item, boolean pressed) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // && binds tighter than ||, so any TextElement clears tappedItem in any mode.
                // Other items clear it only in Single mode when they are the tapped item and not
                // of type 8. The cast requires non-text items here to be EditorItems.
                if (item != null && activity.editorMode == EditorView2.EditorMode.Single && item == activity.tappedItem
                        && ((EditorItem) item).itemType != 8 || item instanceof TextElement) {
                    activity.tappedItem = null;
                }
                // Makes the next tap-up skip its pulse while the item menu is showing.
                if (activity.itemMenuActive && activity.itemMenuFragment != null) {
                    activity.suppressPulse = true;
                }
                // In splicing mode, scrolling is turned off only for a type-8 item that is
                // scaling, moving, rotating or pressed. Every other case turns it on, and
                // ACTION_UP always turns it back on before autoScroll runs.
                if (item instanceof EditorItem && activity.editorMode == EditorView2.EditorMode.Splicing) {
                    EditorItem editorItem = (EditorItem) item;
                    boolean scaling = editorItem.isScaling;
                    if (!scaling && !editorItem.isMoving && !pressed && !editorItem.isRotating || editorItem.itemType != 8) {
                        if (!scaling && !editorItem.isMoving && editorItem.itemType == 8 && !pressed) {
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
                // Pulse check for type-8 items on tap-up. The cast means any non-null item
                // reaching this line must be an EditorItem.
                if (item != null && ((EditorItem) item).itemType == 8 && event.getAction() == MotionEvent.ACTION_UP) {
                    EditorItem editorItem = (EditorItem) item;
                    int touchMode = editorItem.touchMode;
                    if (touchMode == 1 || touchMode == 2) {
                        // An item already tapped, or one in the middle of a rotate, scale or move,
                        // gets no pulse. This keeps a drag that ends on a tap-up from pulsing.
                        if (editorItem != activity.tappedItem && !editorItem.isRotating && !editorItem.isScaling
                                && !editorItem.isMoving) {
                            activity.tappedItem = editorItem;
                            // The pulse animates 10 → 11 → 10 over 300 ms with overshoot, and the
                            // two listeners apply those values to the item.
                            if (!activity.suppressPulse && !editorItem.pulseDisabled) {
                                (editorItem.pulseAnimator = ValueAnimator.ofInt(10, 11, 10)).setDuration(300L);
                                editorItem.pulseAnimator.setInterpolator(new OvershootInterpolator());
                                editorItem.pulseAnimator.addUpdateListener(new PulseUpdateListener(editorItem));
                                editorItem.pulseAnimator.addListener(new PulseAnimatorListener(editorItem));
                                editorItem.pulseAnimator.start();
                            }
                            // Cleared for every tap that reaches here, so suppressPulse skips at
                            // most one pulse.
                            activity.suppressPulse = false;
                        }
                    }
                }
            }
        };
        // The listener has an empty body, so every method it offers comes from the interface
        // itself. The same holds for each empty listener below.
        editorActionListener = new OnEditorActionListener() {};
        menuActionListener = new OnMenuActionListener() {};
        backgroundListener = new OnBackgroundListener() {
            // Switches the background to an image: colour and blur modes are turned off, the path
            // and position are recorded, and a render task is built. Nothing renders when the
            // layer is missing or no task is produced.
            public final void onImageSelected(String path, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundTask task;
                if (activity.backgroundLayer != null) {
                    activity.backgroundLayer.setColorMode(false);
                    BackgroundLayer layer = activity.backgroundLayer;
                    layer.blurMode = false;
                    layer.imagePath = path;
                    layer.imagePosition = position;
                    task = layer.createImageTask(path);
                } else {
                    task = null;
                }
                if (task != null) {
                    activity.applyRender(task);
                }
            }

            // Sets blur with the given radius before the task is built. The source is the layer's
            // own sourcePath when present, otherwise the first imported image, which requires
            // imageUris to have at least one entry.
            public final void onBlurChanged(int radius) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundLayer;
                if (layer != null) {
                    String sourcePath = layer.sourcePath;
                    layer.setColorMode(false);
                    BackgroundLayer current = activity.backgroundLayer;
                    current.blurMode = true;
                    current.blurRadius = radius;
                    BackgroundTask task;
                    if (TextUtils.isEmpty(sourcePath)) {
                        task = activity.backgroundLayer.createBlurTask(activity.imageUris.get(0));
                    } else {
                        BackgroundLayer latest = activity.backgroundLayer;
                        task = latest.createImageTask(latest.sourcePath);
                    }
                    // Unlike onImageSelected, the task is passed on without a null check.
                    activity.applyRender(task);
                }
            }

            // Closes the background panel and records that the background was changed. The
            // backgroundFragment field itself keeps its value.
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.removeFragment(activity.backgroundFragment);
                activity.backgroundChanged = true;
            }

            // Solid colour: colour mode is turned on, the gradient flag is cleared and the palette
            // position is recorded. No render task is queued, unlike the image and blur paths.
            public final void onColorSelected(int color, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundLayer;
                if (layer != null) {
                    layer.setColorMode(true);
                    activity.backgroundLayer.setColor(color);
                    BackgroundLayer current = activity.backgroundLayer;
                    current.useGradient = false;
                    current.colorPosition = position;
                }
            }

            // Same as a solid colour, but the gradient flag is set and the gradient is stored
            // alongside the base colour.
            public final void onGradientSelected(int color, int position, GradientInfo gradient) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundLayer;
                if (layer != null) {
                    layer.setColorMode(true);
                    activity.backgroundLayer.setColor(color);
                    BackgroundLayer current = activity.backgroundLayer;
                    current.useGradient = true;
                    current.colorPosition = position;
                    current.gradient = gradient;
                }
            }

            // Opens the store through the locator with request code 7. Nothing happens when the
            // provider or store is missing, and a store that is not a StoreLauncher throws
            // ClassCastException at the cast.
            public final void onOpenStore() {
                StoreProvider provider = ServiceLocator.getStoreProvider();
                if (provider != null) {
                    Store store = provider.getStore();
                    if (store != null) {
                        ((StoreLauncher) store).launch(PhotoEditorActivity.this, null, 7);
                    }
                }
            }

            // Reapplies a saved background. Blur takes priority over colour mode: blur renders
            // from the saved path, or from the first image when the path is empty. Colour mode
            // only sets the colour with no render, and otherwise the saved image path is rendered.
            // A null layer or state does nothing.
            public final void onRestore(BackgroundState state) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BackgroundLayer layer = activity.backgroundLayer;
                if (layer != null && state != null) {
                    String path = state.imagePath;
                    layer.setColorMode(state.colorMode);
                    BackgroundLayer current = activity.backgroundLayer;
                    boolean blur = current.blurMode = state.blurMode;
                    current.blurRadius = state.blurRadius;
                    current.imagePath = path;
                    current.colorPosition = state.colorPosition;
                    int position = current.imagePosition = state.imagePosition;
                    BackgroundTask task = null;
                    if (blur) {
                        if (!TextUtils.isEmpty(path)) {
                            task = activity.backgroundLayer.createImageTask(path);
                        } else {
                            task = activity.backgroundLayer.createBlurTask(activity.imageUris.get(0));
                        }
                    } else if (state.colorMode) {
                        current.setColor(state.color);
                    } else {
                        // Assigns the same position already stored a few lines above, so the value
                        // is unchanged on this path.
                        current.imagePosition = position;
                        task = current.createImageTask(path);
                    }
                    if (task != null) {
                        activity.applyRender(task);
                    }
                }
            }
        };
        posterLayoutListener = new OnPosterLayoutListener() {
            // Removes the poster layout panel with an exit animation when one exists.
            // floatFragment is left as it is.
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.posterLayoutFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.posterLayoutFragment);
                    activity.posterLayoutFragment = null;
                    transaction.f();
                }
            }

            // Records the chosen layout and feeds its aspect ratio to the view. For example, 3 by
            // 4 gives 0.75. With a height of 0, float division yields Infinity, or NaN for 0 by 0,
            // rather than throwing. With no poster layer nothing is recorded at all.
            public final void onLayoutSelected(LayoutRatio ratio, String path, int position) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.posterLayer != null) {
                    activity.selectedLayoutPosition = position;
                    activity.selectPath = path;
                    int width = ratio.width;
                    int height = ratio.height;
                    EditorView view = activity.editorView;
                    if (view != null) {
                        view.setRadio(width * 1.0F / height);
                    }
                    // The layer is given the ratio before applyPosterLayout runs with the same
                    // path and ratio.
                    activity.posterLayer.setLayout(ratio);
                    PhotoEditorActivity.applyPosterLayout(activity, path, ratio);
                }
            }
        };
        shapeLayerListener = new ShapeLayer.Listener() {};
        splicingLayoutListener = new OnSplicingLayoutListener() {
            // Same removal as the poster layout onClose, for the splicing panel.
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(activity.fragmentManager);
                if (activity.splicingFragment != null) {
                    transaction.l(0, R.anim.editor_anim_category_float_exit, 0, 0);
                    transaction.j(activity.splicingFragment);
                    activity.splicingFragment = null;
                    transaction.f();
                }
            }
        };
        collageCellListener = new OnCollageCellListener() {
            // Reacts to a collage cell being selected or deselected. The cell is recorded and
            // highlighted in every case. In normal mode a selection opens or reuses the cell panel
            // and sets compare visibility, and a deselection restores the toolbar and dismisses
            // the panel. In swap or replace mode no panel opens.
            public final void onCellSelected(CollageCell cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.tappedItem = null;
                activity.selectedCollageCell = cell;
                activity.guideAnimationView.setVisibility(View.GONE);
                cell.setBorderColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scale;
                // Example: with swapMode false, replaceMode false and selected true on an open
                // edit panel, the toolbar hides, category panels close and a CollageCellFragment
                // is shown.
                if (!activity.swapMode && !activity.replaceMode) {
                    if (selected) {
                        if (activity.editPanelExpanded) {
                            activity.panelHiddenBySelection = true;
                            activity.animateToolbar(false);
                        }
                        CategoryFragment category = activity.categoryFragment;
                        if (category != null) {
                            category.clearSelection();
                        }
                        // Category panels are closed before the cell panel is shown so that the
                        // cell panel becomes the current fragment.
                        PhotoEditorActivity.closeCategoryFragments(activity);
                        CollageCellFragment cellFragment = activity.collageCellFragment;
                        // An existing cell panel is reused by pointing currentFragment at it
                        // rather than showing a second copy.
                        if (cellFragment == null) {
                            activity.collageCellFragment = new CollageCellFragment();
                            activity.showCategoryFragment(activity.collageCellFragment);
                        } else {
                            activity.currentFragment = cellFragment;
                        }
                        CollageLayer layer = activity.collageLayer;
                        if (layer != null && layer.edited) {
                            ProcessingService service = activity.processingService;
                            // Compare becomes visible only when the layer is edited, the service
                            // is bound and canCompare accepts its processor. The early return
                            // skips the hide below.
                            if (service != null && layer.canCompare(service.imageProcessor)) {
                                activity.compareButton.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        activity.compareButton.setVisibility(View.GONE);
                    } else {
                        if (activity.editPanelExpanded) {
                            activity.panelHiddenBySelection = false;
                            activity.animateToolbar(true);
                        }
                        CollageCellFragment cellFragment = activity.collageCellFragment;
                        if (cellFragment != null) {
                            activity.dismissFragment(cellFragment);
                            CollageLayer layer = activity.collageLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.collageCellFragment = null;
                        }
                    }
                } else {
                    // In swap or replace mode, a deselection still dismisses any open cell panel
                    // and clears the layer's selection.
                    if (!selected) {
                        CollageCellFragment cellFragment = activity.collageCellFragment;
                        if (cellFragment != null) {
                            activity.dismissFragment(cellFragment);
                            CollageLayer layer = activity.collageLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.collageCellFragment = null;
                        }
                    }
                    // In replace mode, a fresh selection is cleared at once so the cell stays
                    // unselected while the replace runs.
                    if (activity.replaceMode && selected) {
                        CollageLayer layer = activity.collageLayer;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            // Starts a drag preview of the selected collage cell, centred on the cell's position
            // on screen. It runs at most once per preview, since it needs shapeView to be null and
            // dragLocked to be off.
            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                CollageCell cell = activity.selectedCollageCell;
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.bounds;
                    if (activity.editorView != null) {
                        // dragOffsetY measures from the touch point to the cell's bottom. Example:
                        // editorView top 80, status bar 60, bounds 100 to 500 (height 400). Touch
                        // y 200 gives a distance of 300, which exceeds 200, so the offset is 80 +
                        // 60 + 300 − 200 = 240. Touch y 400 gives a distance of 100, so 80 + 60 +
                        // 100 = 240.
                        float distanceToBottom = bounds.bottom - event.getY();
                        if (distanceToBottom > bounds.height() / 2.0F) {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom
                                    - bounds.height() / 2.0F;
                        } else {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom;
                        }
                        // rawY − getY is the view's top on screen, so adding bounds.top gives the
                        // cell's screen top. Example: rawX 700, getX 300, left 50 and width 200
                        // give left 450 and centreX 550.
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        activity.shapeView = new ShapeView(activity, bounds, centerX, centerY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.selectedCollageCell.image.bitmap);
                        activity.shapeView.show();
                        activity.shapeView.startDrag();
                    }
                }
            }
        };
        posterCellListener = new OnPosterCellListener() {
            // Dismisses the poster cell panel, clears the layer's selection and forgets the
            // fragment. It does nothing when no panel is open.
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                PosterCellFragment cellFragment = activity.posterCellFragment;
                if (cellFragment != null) {
                    activity.dismissFragment(cellFragment);
                    PosterLayer layer = activity.posterLayer;
                    if (layer != null) {
                        layer.clearSelection();
                    }
                    activity.posterCellFragment = null;
                }
            }

            // Poster version of cell selection. It first removes any poster layout panel. The
            // category selection is cleared on both select and deselect in normal mode. Compare
            // visibility uses canCompare with the activity rather than the service processor.
            public final void onCellSelected(ShapeEditor cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.tappedItem = null;
                if (activity.posterLayoutFragment != null) {
                    activity.setLayoutPanelShown(false);
                    activity.removeFragment(activity.posterLayoutFragment);
                    activity.posterLayoutFragment = null;
                }
                activity.guideAnimationView.setVisibility(View.GONE);
                activity.selectedPosterCell = cell;
                cell.setBorderColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scale;
                if (!activity.swapMode && !activity.replaceMode) {
                    CategoryFragment category = activity.categoryFragment;
                    if (category != null) {
                        category.clearSelection();
                    }
                    if (selected) {
                        if (activity.editPanelExpanded) {
                            activity.panelHiddenBySelection = true;
                            activity.animateToolbar(false);
                        }
                        // Item tool and adjust panels are removed before the cell panel is shown,
                        // so the two never stack.
                        Fragment fragment = activity.currentFragment;
                        if (fragment instanceof ItemToolFragment || fragment instanceof ItemAdjustFragment) {
                            activity.removeFragment(fragment);
                            activity.currentFragment = null;
                        }
                        PosterCellFragment cellFragment = activity.posterCellFragment;
                        if (cellFragment == null) {
                            activity.posterCellFragment = new PosterCellFragment();
                            // layoutSize is sent only when imageUris exists. Otherwise the
                            // fragment gets no bundle.
                            if (activity.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", activity.imageUris.size());
                                activity.posterCellFragment.z1(bundle);
                            }
                            activity.itemMenuActive = false;
                            activity.showCategoryFragment(activity.posterCellFragment);
                        } else {
                            activity.currentFragment = cellFragment;
                        }
                        PosterLayer layer = activity.posterLayer;
                        // Compare stays visible only for an edited layer that canCompare accepts.
                        // The return skips the hide below.
                        if (layer != null && layer.edited && layer.canCompare(activity)) {
                            activity.compareButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        activity.compareButton.setVisibility(View.GONE);
                    } else {
                        if (activity.editPanelExpanded) {
                            activity.panelHiddenBySelection = false;
                            activity.animateToolbar(true);
                        }
                        PosterCellFragment cellFragment = activity.posterCellFragment;
                        if (cellFragment != null) {
                            activity.dismissFragment(cellFragment);
                            PosterLayer layer = activity.posterLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.posterCellFragment = null;
                        }
                    }
                } else {
                    // In swap or replace mode a deselection dismisses the panel. Unlike the
                    // collage listener, any selection in either mode is cleared at once.
                    if (!selected) {
                        PosterCellFragment cellFragment = activity.posterCellFragment;
                        if (cellFragment != null) {
                            activity.dismissFragment(cellFragment);
                            PosterLayer layer = activity.posterLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.posterCellFragment = null;
                        }
                    }
                    if (selected) {
                        PosterLayer layer = activity.posterLayer;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            // Same drag start as the collage listener, using the selected poster cell's bounds and
            // bitmap. The worked numbers above apply unchanged.
            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                ShapeEditor cell = activity.selectedPosterCell;
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.bounds;
                    if (activity.editorView != null) {
                        float distanceToBottom = bounds.bottom - event.getY();
                        if (distanceToBottom > bounds.height() / 2.0F) {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom
                                    - bounds.height() / 2.0F;
                        } else {
                            activity.dragOffsetY = activity.editorView.getTop() + activity.statusBarHeight + distanceToBottom;
                        }
                        float top = rawY - event.getY() + bounds.top;
                        float centerY = bounds.height() / 2.0F + top;
                        float left = rawX - event.getX() + bounds.left;
                        float centerX = bounds.width() / 2.0F + left;
                        activity.shapeView = new ShapeView(activity, bounds, centerX, centerY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.selectedPosterCell.image.bitmap);
                        activity.shapeView.show();
                        activity.shapeView.startDrag();
                    }
                }
            }
        };
        splicingCellListener = new OnSplicingCellListener() {
            // Scrolling is turned back on before the splicing cell panel is dismissed, since an
            // expanded cell may have turned it off.
            public final void onClose() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.splicingCellFragment != null) {
                    activity.scrollView.setCanScroll(true);
                    activity.dismissFragment(activity.splicingCellFragment);
                    SplicingLayer layer = activity.splicingLayer;
                    if (layer != null) {
                        layer.clearSelection();
                    }
                    activity.splicingCellFragment = null;
                }
            }

            // Splicing version of cell selection. Only swapMode is checked here, so replaceMode
            // has no effect. It removes any splicing layout panel first and sets
            // panelHiddenBySelection straight from the selection state.
            public final void onCellSelected(CanvasView cell, boolean selected) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.guideAnimationView.setVisibility(View.GONE);
                activity.tappedItem = null;
                if (activity.splicingFragment != null) {
                    activity.setLayoutPanelShown(false);
                    activity.removeFragment(activity.splicingFragment);
                    activity.splicingFragment = null;
                }
                activity.selectedSplicingCell = cell;
                cell.setBorderColor(activity.getResources().getColor(R.color.editor_color_bolder));
                activity.selectedCellScale = cell.scale;
                if (!activity.swapMode) {
                    CategoryFragment category = activity.categoryFragment;
                    if (category != null) {
                        category.clearSelection();
                    }
                    activity.panelHiddenBySelection = selected;
                    if (selected) {
                        if (activity.editPanelExpanded) {
                            activity.animateToolbar(false);
                        }
                        // Item tool, adjust, filter and menu panels are all removed before the
                        // cell panel is shown.
                        Fragment fragment = activity.currentFragment;
                        if (fragment instanceof ItemToolFragment || fragment instanceof ItemAdjustFragment
                                || fragment instanceof ItemFilterFragment || fragment instanceof ItemMenuFragment) {
                            activity.removeFragment(fragment);
                            activity.currentFragment = null;
                        }
                        if (activity.splicingCellFragment == null) {
                            activity.splicingCellFragment = new SplicingCellFragment();
                            if (activity.imageUris != null) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("layoutSize", activity.imageUris.size());
                                // currentTemplate is read without a null check whenever imageUris
                                // exists, so it must be set before a splicing cell can be
                                // selected.
                                bundle.putBoolean("isUseTemplates", activity.currentTemplate.useTemplates);
                                activity.splicingCellFragment.z1(bundle);
                            }
                            activity.itemMenuActive = false;
                            // An expanded cell turns off scrolling while its panel is first shown.
                            if (cell.isExpanded) {
                                activity.scrollView.setCanScroll(false);
                            }
                            activity.showCategoryFragment(activity.splicingCellFragment);
                        } else {
                            activity.currentFragment = activity.splicingCellFragment;
                        }
                        SplicingLayer layer = activity.splicingLayer;
                        if (layer != null && layer.edited && layer.canCompare(activity)) {
                            activity.compareButton.setVisibility(View.VISIBLE);
                            return;
                        }
                        activity.compareButton.setVisibility(View.GONE);
                    } else {
                        if (activity.splicingCellFragment != null) {
                            activity.scrollView.setCanScroll(true);
                            activity.dismissFragment(activity.splicingCellFragment);
                            SplicingLayer layer = activity.splicingLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.splicingCellFragment = null;
                        }
                        // On deselection the toolbar is animated to match editPanelExpanded
                        // whether or not a panel was open.
                        activity.animateToolbar(activity.editPanelExpanded);
                    }
                } else {
                    // In swap mode scrolling is re-enabled, a deselection dismisses the panel and
                    // any new selection is cleared at once.
                    activity.scrollView.setCanScroll(true);
                    if (!selected) {
                        SplicingCellFragment cellFragment = activity.splicingCellFragment;
                        if (cellFragment != null) {
                            activity.dismissFragment(cellFragment);
                            SplicingLayer layer = activity.splicingLayer;
                            if (layer != null) {
                                layer.clearSelection();
                            }
                            activity.splicingCellFragment = null;
                        }
                    }
                    if (selected) {
                        SplicingLayer layer = activity.splicingLayer;
                        if (layer != null) {
                            layer.clearSelection();
                        }
                    }
                }
            }

            // Starts a splicing drag. Scrolling is turned off at the start of every call, before
            // the checks, even when no preview is then created.
            public final void onCellDragged(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.dragStarted = true;
                activity.scrollView.setCanScroll(false);
                CanvasView cell = activity.selectedSplicingCell;
                if (cell != null && activity.shapeView == null && !activity.dragLocked) {
                    RectF bounds = cell.bounds;
                    if (activity.editorView != null) {
                        if (!cell.isExpanded) {
                            // Collapsed cells drag a half-size preview around their centre
                            RectF scaled = new RectF();
                            Matrix matrix = new Matrix();
                            // Example: bounds (0, 0, 400, 200) have centre (200, 100). Half scale
                            // about that centre maps them to (100, 50, 300, 150).
                            matrix.setScale(0.5F, 0.5F, bounds.centerX(), bounds.centerY());
                            matrix.mapRect(scaled, bounds);
                            bounds = scaled;
                        }
                        // Unlike the collage and poster drags, the preview is centred on the raw
                        // touch point, not on the cell's computed screen centre.
                        activity.shapeView = new ShapeView(activity, bounds, rawX, rawY, activity.statusBarHeight);
                        activity.shapeView.setBitmap(activity.selectedSplicingCell.image.bitmap);
                        activity.shapeView.setShapeViewListener(new ShapeView.OnShapeViewListener() {
                            // When the drag ends, scrolling is restored and the preview is
                            // dismissed if it is still on screen.
                            public final void onDragEnd() {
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
            // Switches editor mode. Every mode except splicing resets editorView to centred
            // wrap_content. The layer list and the layer fields below are then emptied before
            // setupEditor rebuilds for the new mode, and the categories are refreshed.
            public final void onModeChanged(String mode) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.editorModeName = mode;
                if (!"splicing".equals(mode)) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(activity.editorView.getLayoutParams());
                    params.gravity = Gravity.CENTER;
                    params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    activity.editorView.setLayoutParams(params);
                }
                // Path and init-load flag are reset so the next layout panel behaves as on first
                // open.
                activity.selectPath = null;
                activity.layoutInitLoad = true;
                // adjustLayer, blendLayer and eraserLayer are not among the fields cleared here.
                activity.layerManager.layers.clear();
                activity.posterLayer = null;
                activity.backgroundLayer = null;
                activity.shapeLayer = null;
                activity.effectLayer = null;
                activity.frameLayer = null;
                activity.collageLayer = null;
                activity.overlayLayer = null;
                activity.splicingLayer = null;
                activity.decorLayer = null;
                // Runs after the layer fields are nulled, so setupEditor starts from empty layer
                // references.
                activity.setupEditor(activity.editorModeName, false);
                PhotoEditorActivity.refreshCategories(activity);
            }
        };
        cropListener = new OnCropListener() {};
        rotateListener = new OnRotateListener() {};
        filterSelectListener = new OnFilterSelectListener() {};
        textStyleListener = new OnTextStyleListener() {
            // Each text handler acts only when currentLayer is a TextLayer with a selected
            // element. It writes both the saved textStyle and the element's live fields, then
            // refreshes.
            public final void onAlphaChanged(int alpha) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.alpha = alpha;
                        text.alpha = alpha;
                        text.setTextAlpha(alpha);
                        text.refresh();
                    }
                }
            }

            // hasStroke follows the current stroke width, so choosing a colour while the width is
            // 0 keeps the stroke off.
            public final void onStrokeColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.strokeColor = color;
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

            // A width of 0 turns the stroke off, and any other value turns it on. The paint gets
            // the width either way.
            public final void onStrokeWidthChanged(int width) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        float strokeWidth = width;
                        text.textStyle.strokeWidth = strokeWidth;
                        text.strokeWidth = strokeWidth;
                        text.strokePaint.setStrokeWidth(strokeWidth);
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
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.textColor = color;
                        text.textColor = color;
                        text.textPaint.setColor(color);
                        text.refresh();
                    }
                }
            }

            // The style always records the colour, but the element applies it only when its text
            // is non-empty.
            public final void onBackgroundColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.backgroundColor = color;
                        if (text.text.length() > 0) {
                            text.hasBackground = true;
                            text.backgroundColor = color;
                            text.backgroundPaint.setColor(color);
                            // Paint.setColor also replaces the paint's alpha with the colour's
                            // own, so the element's background alpha is set again right after.
                            text.backgroundPaint.setAlpha(text.backgroundAlpha);
                            text.refresh();
                        }
                    }
                }
            }

            // Maps the alignment to a stored name: normal is left, centre is center and opposite
            // is right. Any other value leaves alignName as it was.
            public final void onAlignmentChanged(Layout.Alignment alignment) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.alignment = alignment;
                        text.alignment = alignment;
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
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.spacing = spacing;
                        text.spacing = spacing;
                        // Spacing changes the text layout and its extent, so both flags are set
                        // before refresh.
                        text.layoutDirty.set(true);
                        text.boundsDirty.set(true);
                        text.refresh();
                    }
                }
            }

            public final void onShadowColorChanged(int color) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        text.textStyle.shadowColor = color;
                        // Any shadow colour change turns the shadow on, reusing the current radius
                        // and offsets.
                        text.hasShadow = true;
                        text.shadowColor = color;
                        text.textPaint.setShadowLayer(text.shadowRadius, text.shadowDx, text.shadowDy, color);
                        text.refresh();
                    }
                }
            }

            // The style keeps the raw slider value, while the drawn offset is doubled. For
            // example, 5 is stored as 5 in the style and drawn as 10. Shadow bounds are recomputed
            // because the offset changes how far the shadow reaches.
            public final void onShadowDxChanged(int offset) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        float value = offset;
                        text.textStyle.shadowDx = value;
                        text.hasShadow = true;
                        float dx = text.shadowDx = value * 2.0F;
                        text.textPaint.setShadowLayer(text.shadowRadius, dx, text.shadowDy, text.shadowColor);
                        text.updateShadowBounds();
                        text.refresh();
                    }
                }
            }

            // Same as the x offset. For example, −3 is stored as −3 and drawn as −6.
            public final void onShadowDyChanged(int offset) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof TextLayer) {
                    TextElement text = ((TextLayer) layer).getSelectedItem();
                    if (text != null) {
                        float value = offset;
                        text.textStyle.shadowDy = value;
                        text.hasShadow = true;
                        float dy = text.shadowDy = value * 2.0F;
                        text.textPaint.setShadowLayer(text.shadowRadius, text.shadowDx, dy, text.shadowColor);
                        text.updateShadowBounds();
                        text.refresh();
                    }
                }
            }
        };
        brushListener = new OnBrushListener() {
            // Applies brush settings to the current brush item, or creates one with brushStyle and
            // adds it when none exists. If the size preview is visible, message 4 is posted 100 ms
            // later.
            public final void onBrushChanged(int type, int mode, int size) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.layerManager.currentLayer;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    BrushItem current = brushLayer.currentItem;
                    if (current != null) {
                        // Status 16 is set on the existing item before its settings change.
                        current.setStatus(16);
                    }
                    // Unchecked cast of the layer's item list. requireNonNull throws
                    // NullPointerException as soon as the list holds a null item.
                    for (BrushItem item : (ArrayList<BrushItem>) brushLayer.items) {
                        Objects.requireNonNull(item);
                    }
                    if (current != null) {
                        current.brushMode = mode;
                        current.setBrushType(type);
                        current.painting = true;
                        current.setBrushSize(size);
                    } else {
                        BrushItem item = brushLayer.createItem(brushLayer, activity.brushStyle);
                        item.brushMode = mode;
                        item.setBrushType(type);
                        item.painting = true;
                        item.setBrushSize(size);
                        brushLayer.addItem(item);
                    }
                }
                if (activity.previewImage.getVisibility() == View.VISIBLE) {
                    Handler handler = activity.uiHandler;
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(4, 100L);
                    }
                }
            }

            // Same update as onBrushChanged, plus the pattern path. The painting flag is not set
            // and no preview message is posted.
            public final void onPatternBrushChanged(String pattern, int type, int mode, int size) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.layerManager.currentLayer;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    BrushItem current = brushLayer.currentItem;
                    if (current != null) {
                        current.setStatus(16);
                    }
                    for (BrushItem item : (ArrayList<BrushItem>) brushLayer.items) {
                        Objects.requireNonNull(item);
                    }
                    if (current != null) {
                        current.brushMode = mode;
                        current.setBrushType(type);
                        current.setBrushSize(size);
                        current.patternPath = pattern;
                    } else {
                        BrushItem item = brushLayer.createItem(brushLayer, activity.brushStyle);
                        item.brushMode = mode;
                        item.setBrushType(type);
                        item.setBrushSize(size);
                        item.patternPath = pattern;
                        brushLayer.addItem(item);
                    }
                }
            }

            // Ends brush editing. The layer is hidden with drawing off, and each item is set to
            // status 8, marked finished and re-attached with editing off. Compare is shown once
            // more than two layers exist, and in splicing mode the scroll view is recentred.
            public final void onBrushFinished() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                Layer layer = activity.layerManager.currentLayer;
                if (layer instanceof BrushLayer) {
                    BrushLayer brushLayer = (BrushLayer) layer;
                    brushLayer.setVisibility(View.GONE);
                    brushLayer.setDrawingEnabled(false);
                    brushLayer.currentItem = null;
                    // Edit mode 1 is set only when a collage layer exists.
                    if (activity.collageLayer != null) {
                        activity.layerManager.setEditMode(1);
                    }
                    for (BrushItem item : (ArrayList<BrushItem>) brushLayer.items) {
                        item.setStatus(8);
                        item.finished = true;
                        // An item whose first matrix value is 0 gets its matrix reset before it is
                        // re-attached.
                        if (item.matrixValues[0] == 0.0F) {
                            item.resetMatrix();
                        }
                        item.painting = false;
                        item.attach(brushLayer);
                        item.editing = false;
                        item.refresh();
                    }
                }
                if (activity.layerManager.layers.size() > 2) {
                    activity.compareButton.setVisibility(View.VISIBLE);
                }
                if (activity.editorMode == EditorView2.EditorMode.Splicing) {
                    View scroll = activity.scrollView;
                    if (scroll != null) {
                        // Centres the editor in the scroll view. For example, an editor height of
                        // 3000 and a scroll height of 1000 give 1500 − 500 = 1000.
                        scroll.setScrollY(activity.editorView.getEditorHeight() / 2 - activity.scrollView.getHeight() / 2);
                    }
                }
                activity.animateToolbar(activity.editPanelExpanded);
            }

            // true empties the current item's paths, refreshing only if there were any. false
            // replaces them with the first savedCount saved paths, which requires savedCount to be
            // no larger than savedPaths.
            public final void onClearToggled(boolean clear) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof BrushLayer) {
                    BrushItem current = ((BrushLayer) layer).currentItem;
                    if (current != null) {
                        current.setStatus(16);
                        if (clear) {
                            if (current.paths.size() > 0) {
                                current.paths.clear();
                                current.refresh();
                            }
                        } else {
                            current.paths.clear();
                            if (current.savedPaths != null) {
                                for (int i = 0; i < current.savedCount; i++) {
                                    current.paths.add((PathInfo) current.savedPaths.get(i));
                                }
                            }
                            current.refresh();
                        }
                    }
                }
            }

            public final void onBrushSizePreview(float scale, boolean reset) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // A reset shows the preview centred with no translation. Otherwise only its scale
                // changes, so the position from onBrushMoved is kept.
                if (!reset) {
                    activity.previewImage.setScaleX(scale);
                    activity.previewImage.setScaleY(scale);
                } else {
                    activity.previewImage.setVisibility(View.VISIBLE);
                    activity.previewImage.setTranslationX(0.0F);
                    activity.previewImage.setTranslationY(0.0F);
                }
            }
        };
        mosaicListener = new OnMosaicListener() {};
        effectListener = new OnEffectListener() {
            // Renders the effect. The effect layer is created on first use as layer type 4, added,
            // and layer 1 is selected. Compare is hidden unless keepCompareVisible is set, even
            // when editorView is null and nothing renders.
            public final void onApply() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (activity.editorView != null) {
                    EffectLayer layer = activity.effectLayer;
                    RenderTask task;
                    if (layer != null) {
                        task = layer.createTask();
                    } else {
                        activity.effectLayer = new EffectLayer(activity, activity.engine);
                        task = activity.effectLayer.createTask();
                        EffectLayer created = activity.effectLayer;
                        created.layerType = 4;
                        activity.layerManager.addLayer(created);
                        activity.layerManager.selectLayer(1);
                    }
                    activity.applyRender(task);
                }
                if (!activity.keepCompareVisible) {
                    activity.compareButton.setVisibility(View.GONE);
                    activity.keepCompareVisible = false;
                }
            }
        };
        colorPickListener = new OnColorPickListener() {
            // Pick mode stops editor gestures: pending touches are reset before the gesture layout
            // is disabled, and both are restored when the mode ends.
            public final void onPickModeChanged(boolean enabled) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(enabled);
                }
                if (enabled) {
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
            // Sets the temperature. The layer stays in preview while the value is not yet
            // committed, then updates.
            public final void onValueChanged(float value, boolean committed) {
                AdjustLayer layer = PhotoEditorActivity.this.adjustLayer;
                if (layer != null) {
                    layer.setTemperature(value);
                    AdjustLayer current = PhotoEditorActivity.this.adjustLayer;
                    current.previewing = !committed;
                    current.update();
                }
            }

            // Leaves pick mode and editing mode, then sets the intensity to 10 and re-renders the
            // adjust layer as editable.
            public final void onReset() {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureEnabled = true;
                activity.setEditingMode(false);
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(false);
                }
                AdjustLayer layer = activity.adjustLayer;
                if (layer != null) {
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
                activity.setEditingMode(false);
                AdjustLayer layer = activity.adjustLayer;
                if (layer != null) {
                    layer.setEditable(true);
                    activity.adjustLayer.render();
                }
            }

            // Unlike the colour-pick listener, only the gestureEnabled flag changes here. The
            // gesture layout is not reset or disabled.
            public final void onPickModeChanged(boolean enabled) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                EditorView view = activity.editorView;
                if (view != null) {
                    view.setWBalanceMode(enabled);
                }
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

            // Copies the control points and channel into the layer's own CurveData object, which
            // is kept, then applies it using the layer's curveChannel. Nothing happens if either
            // object is null.
            public final void onCurveDataChanged(CurveData data) {
                AdjustLayer layer = PhotoEditorActivity.this.adjustLayer;
                if (layer != null) {
                    CurveData current = layer.curveData;
                    if (current != null && data != null) {
                        current.controlPoints = data.controlPoints;
                        current.channel = data.channel;
                        layer.applyCurve(layer.curveChannel, current);
                    }
                }
            }
        };
        seekBarListener = new OnSeekBarStateListener() {
            // Ignored once the activity is finishing or destroyed. Showing the seek bar also shows
            // the compare button, but hiding it never hides compare.
            public final void onSeekBarVisibilityChanged(boolean visible) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    int visibility = activity.compareButton.getVisibility();
                    if (visibility == View.GONE && visible) {
                        activity.compareButton.setVisibility(View.VISIBLE);
                    }
                    activity.fxSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                    activity.fxTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        activity.bottomBar.setVisibility(View.VISIBLE);
                    }
                    // A visible bar on a non-default theme gets the dark background and returns.
                    // Every other case falls through to a transparent background.
                    if (visible) {
                        if (activity.theme != EditorView2.Theme.DEFAULT) {
                            activity.bottomBar.setBackgroundColor(activity.getResources().getColor(R.color.editor_black_five));
                            return;
                        }
                    }
                    activity.bottomBar.setBackgroundColor(0);
                }
            }

            public final void onProgressChanged(int progress) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // Guards only against destruction, unlike the other two handlers, which also check
                // isFinishing.
                if (!activity.isDestroyed()) {
                    activity.fxSeekBar.setProgress(progress);
                }
            }

            public final void onSeekBarStateChanged(boolean enabled, boolean showHint, boolean locked) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                // The lock flag is recorded even when the activity is gone and the rest is
                // skipped.
                activity.seekBarLocked = locked;
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.fxSeekBar.setEnabled(enabled);
                    if (activity.bottomBar.getVisibility() == View.GONE) {
                        activity.bottomBar.setVisibility(View.VISIBLE);
                    }
                    // The "no selected" toast appears only when the bar is disabled and a hint is
                    // requested.
                    if (!enabled && showHint) {
                        Toast.makeText(activity.getApplication(), "no selected", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        labelLayerListener = new LabelLayer.Listener() {};
        blendListener = new OnBlendListener() {
            // Mode 0 makes the blend layer current: the eraser stops editing and is shown, and the
            // blend item is set to status 8 with erasing off. Any other mode makes the eraser
            // current, hidden and editing. Its item is switched to erasing only when adjustLayer
            // also exists.
            public final void onModeChanged(int mode, int eraseType) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                int editorFlags = PhotoEditorActivity.EDITOR_FLAGS;
                activity.setEditingMode(true);
                if (mode == 0) {
                    activity.layerManager.setCurrentLayer(activity.blendLayer);
                    EraserLayer eraser = activity.eraserLayer;
                    if (eraser != null) {
                        eraser.setEditing(false);
                        activity.eraserLayer.setVisibility(View.VISIBLE);
                    }
                    Layer layer = activity.layerManager.currentLayer;
                    if (layer instanceof BlendLayer) {
                        BlendLayer blend = (BlendLayer) layer;
                        blend.setVisibility(View.GONE);
                        blend.setEditing(false);
                        BlendItem item = blend.currentItem;
                        if (item != null) {
                            item.setStatus(8);
                            item.erasing = false;
                        }
                    }
                } else {
                    EraserLayer eraser = activity.eraserLayer;
                    if (eraser != null) {
                        activity.layerManager.setCurrentLayer(eraser);
                        activity.eraserLayer.setVisibility(View.GONE);
                        activity.eraserLayer.setEditing(true);
                        EraserItem item = activity.eraserLayer.currentItem;
                        if (item != null && activity.adjustLayer != null) {
                            item.setStatus(16);
                            item.erasing = true;
                            item.setEraseType(eraseType);
                        }
                    }
                }
            }

            // Marks the engine for a render only when apply is true, but commits and finishes any
            // pending blend and eraser items either way.
            public final void onApply(boolean apply) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                ImageEngine imageEngine = activity.engine;
                if (imageEngine != null && apply) {
                    imageEngine.needsRender = true;
                }
                MaskLayer blend = activity.blendLayer;
                if (blend != null) {
                    BlendItem item = (BlendItem) blend.currentItem;
                    if (item != null) {
                        blend.commit(item);
                        activity.blendLayer.finishEdit();
                    }
                }
                MaskLayer eraser = activity.eraserLayer;
                if (eraser != null) {
                    EraserItem item = (EraserItem) eraser.currentItem;
                    if (item != null) {
                        eraser.commit(item);
                        activity.eraserLayer.finishEdit();
                    }
                }
            }

            // Paint.setAlpha takes values from 0 to 255, and the same value is kept on the item.
            public final void onAlphaChanged(int alpha) {
                Layer layer = PhotoEditorActivity.this.layerManager.currentLayer;
                if (layer instanceof BlendLayer) {
                    BlendLayer blend = (BlendLayer) layer;
                    blend.setEditing(false);
                    BlendItem item = blend.currentItem;
                    if (item != null) {
                        item.erasing = false;
                        item.alpha = alpha;
                        item.paint.setAlpha(alpha);
                        item.refresh();
                    }
                }
            }

            // Like a non-zero blend mode, but the gesture layout's touches are reset and disabled
            // first, and the item switches to erasing without needing adjustLayer.
            public final void onEraseStart(int eraseType) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.gestureLayout.resetTouch();
                activity.gestureLayout.setCanOperate(false);
                EraserLayer eraser = activity.eraserLayer;
                if (eraser != null) {
                    activity.layerManager.setCurrentLayer(eraser);
                    activity.eraserLayer.setVisibility(View.GONE);
                    activity.eraserLayer.setEditing(true);
                    EraserItem item = activity.eraserLayer.currentItem;
                    if (item != null) {
                        item.setStatus(16);
                        item.erasing = true;
                        item.setEraseType(eraseType);
                    }
                }
            }

            // The blend layer is made current before the type check, so the check fails only when
            // no blend layer exists and some other layer was current.
            public final void onBlendModeSelected(BlendModeInfo info) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                BlendLayer blendLayer = activity.blendLayer;
                if (blendLayer != null) {
                    activity.layerManager.setCurrentLayer(blendLayer);
                }
                Layer layer = activity.layerManager.currentLayer;
                if (layer instanceof BlendLayer) {
                    BlendLayer blend = (BlendLayer) layer;
                    blend.setEditing(false);
                    BlendItem item = blend.currentItem;
                    if (item != null) {
                        item.erasing = false;
                        int blendMode = item.blendMode = info.mode;
                        // info.mode indexes the item's Xfermode table directly, so a mode outside
                        // that array throws ArrayIndexOutOfBoundsException.
                        Xfermode xfermode = item.xfermodes[blendMode];
                        item.paint.setXfermode(xfermode);
                        item.refresh();
                    }
                }
            }

            // The erase paint and the preview paint get the same width so the preview matches what
            // will be erased.
            public final void onStrokeWidthChanged(int width) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                MaskLayer eraser = activity.eraserLayer;
                if (eraser != null) {
                    eraser.setVisibility(View.GONE);
                    activity.eraserLayer.setEditing(true);
                    EraserItem item = activity.eraserLayer.currentItem;
                    if (item != null) {
                        float strokeWidth = item.strokeWidth = width;
                        item.erasePaint.setStrokeWidth(strokeWidth);
                        item.previewPaint.setStrokeWidth(item.strokeWidth);
                    }
                }
            }

            public final void onPanelToggled(boolean editing) {
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                int editorFlags = PhotoEditorActivity.EDITOR_FLAGS;
                activity.setEditingMode(editing);
            }
        };
        itemClickHandler = new ItemClickHandler();
        stickerSelectListener = new OnStickerSelectListener() {};
        cutoutListener = new OnCutoutListener() {};
        ratioListener = new OnRatioListener() {};
        deferredTask = new DeferredTask();
    }
}
