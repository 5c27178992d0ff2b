/*
 * A camera screen view that inflates its layout, holds the photo and video capture controls, and
 * passes user actions to a TuCamera and to the hosting CameraActivity, which applies filters and
 * drives the video processor. When the camera reports START, onStatusChanged calls
 * computePreviewLayout. It decides how the preview, top bar, mode strip and shutter share the
 * height and hands the result to layoutPreview, which sets margins, tints and the focus region.
 * Video starts and pauses through MessageHandler messages whose delays tell a tap from a hold;
 * savePhotoAsync watermarks and writes a captured bitmap on an IO thread. The beauty, filter and
 * sticker panels slide in through animateBottomPanel and out through hideSubMenu, sharing
 * bottomSubMenu, beautyParams and the stored preferences. setUpCamera and the delegate must be in
 * place before most controls act, and isSettingUp (set by releaseCountDown, cleared by
 * applySettings) blocks flash changes in between.
 */
package com.fenvaro.tucamera.views.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import io.reactivex.rxjava3.functions.Action;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.adapter.CameraModeAdapter;
import app.ui.adapter.FilterAdapter;
import app.ui.adapter.FilterGroupAdapter;
import app.ui.adapter.SubMenuAdapter;
import app.ui.adapter.WatermarkAdapter;

import camera.AspectRatio;
import aspect.PreviewSize;

import beauty.AnimationInterpolator;
import app.ui.beauty.BeautyAdapter;
import app.ui.beauty.BeautyController;
import beauty.ListLayoutAnimation;
import beauty.TabIndicatorListener;

import app.video.BeautyMode;
import app.video.BeautyParams;
import app.video.FaceBeautyDefaults;
import app.video.NumberUtils;
import app.video.PauseRecordingCoroutine;
import app.video.PopFragmentCoroutine;
import beautyfx.RecordingState;
import app.video.ResetRecordingContinuation;
import app.video.SetRatioContinuation;
import app.video.StartRecordingContinuation;
import app.video.StopRecordingContinuation;
import app.video.VideoProcessor;

import app.camera.callbacks.AdsAndParamsHandler;
import app.camera.callbacks.MenuAndFilterHandler;

import app.camera.AudioFocusHandler;
import app.camera.CameraDetailOpener;
import app.camera.Permissions;

import com.fenvaro.camera.SettingActivity;
import com.fenvaro.tucamera.CameraActivity;
import com.fenvaro.tucamera.R;
import com.fenvaro.tucamera.views.BeautyConfigSeekbar;
import com.fenvaro.tucamera.views.CountDownView;
import com.fenvaro.tucamera.views.GuideLineView;
import com.fenvaro.tucamera.views.ParamsConfigView;
import com.fenvaro.tucamera.views.ProgressRecordImageButton;
import com.fenvaro.tucamera.views.ShutterButton;
import com.fenvaro.tucamera.views.TabPagerIndicator;
import com.fenvaro.tucamera.views.filter.TuGroupRecycleView;
import com.google.android.material.tabs.TabLayout;
import com.lorvinia.pulse.filter.filters.LorviniaBeautFaceV2Filter;
import com.lorvinia.pulse.filter.filters.LorviniaFacePlasticFilter;
import com.lorvinia.pulse.filter.filters.LorviniaImageFilter;
import com.lorvinia.pulse.filter.filters.LorviniaReshapeFilter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import compat.ColorUtils;

import db.ApplyStickerGroupAction;
import db.BottomMarginUpdateListener;
import db.CameraStartedAction;
import db.ClearBeautyAction;
import db.ClearFilterAction;
import db.ClearStickerFaceAction;
import db.ErrorToastConsumer;
import db.PanelAnimationListener;
import db.PlasticFaceFilterPipeline;
import db.RecordViewCallbacks;
import db.RecordViewResumeCallbacks;
import db.SaveBitmapToFileAction;
import db.SaveBitmapToUriAction;
import db.SetFaceFilterEnabledAction;
import db.SetFilterOptionAction;
import db.ShareImageConsumer;
import db.ShareResultConsumer;
import db.ShowErrorToastConsumer;
import db.SkinFaceFilterPipeline;
import db.SkinFaceFilterPipelineWithGuard;

import filterui.FilterCallback;

import promotion.AdsChecker;
import promotion.AdsResultListener;
import promotion.GiftItem;

import items.ItemData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import util.TextMeasure;

import app.media.DelegatingPreferences;
import app.media.MediaTab;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

import org.lasque.tusdkpulse.core.TuSdkContext;
import org.lasque.tusdkpulse.core.TuSdkResult;
import org.lasque.tusdkpulse.core.exif.ExifInterface;
import org.lasque.tusdkpulse.core.seles.SelesParameters;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterGroup;
import org.lasque.tusdkpulse.core.seles.tusdk.FilterOption;
import org.lasque.tusdkpulse.core.struct.TuSdkSize;
import org.lasque.tusdkpulse.core.struct.ViewSize;
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;
import org.lasque.tusdkpulse.core.utils.image.AlbumHelper;
import org.lasque.tusdkpulse.core.utils.sqllite.ImageSqlHelper;
import org.lasque.tusdkpulse.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCamera;
import org.lasque.tusdkpulse.cx.hardware.utils.TuCameraAspectRatio;
import org.lasque.tusdkpulse.impl.view.widget.RegionDefaultHandler;

import providers.ShapeProvider;

import res.DrawableLoader;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import sticker.ItemGroup;
import sticker.StickerCategory;
import sticker.StickerItem;
import sticker.StickerSources;

import sticker.props.BaseStickerPageFragment;
import sticker.props.PageAdapter;
import sticker.props.StickerPageAdapter;
import sticker.props.StickerPropsFragment;

import app.util3.CacheDirs;

import tasks.SoundLoadTask;

import utils.ClickThrottle;
import app.permission2.PermissionHelper;

import viewcompat.ViewCompatHelper;

import app.sticker.viewmodel.StickerViewModel;
import com.fenvaro.lib.photos.editor.widget.WordButtons;

public class RecordView extends RelativeLayout implements TuCamera.TuCameraListener, FilterCallback, AdsResultListener,
        ShutterButton.ShutterButtonListener, StickerPropsFragment.GroupSource<ItemData>, SubMenuAdapter.OptionListener,
        View.OnClickListener, DiscreteScrollView.ScrollStateChangeListener<CameraModeAdapter.ModeHolder>,
        DiscreteScrollView.OnItemChangedListener<CameraModeAdapter.ModeHolder> {

    /**
     * Message codes for eventHandler: start and pause drive video recording, show and hide fade
     * the exposure slider. Removing a code from the queue cancels that pending step, which
     * onRecordTouch relies on to tell a quick tap from a held press.
     */
    private static final int MSG_START_RECORD = 0;
    private static final int MSG_PAUSE_RECORD = 1;
    private static final int MSG_SHOW_EXPOSURE = 2;
    private static final int MSG_HIDE_EXPOSURE = 3;

    /**
     * RxJava's scheduler for the main thread: each task is posted to the main Looper. The save and
     * share results are delivered on it.
     */
    public static final Scheduler MAIN_THREAD = Schedulers.from(new Handler(Looper.getMainLooper())::post);

    public CameraModeAdapter adapter;
    public ImageView galleryButton;
    public View watermarkRemoveAltButton;
    public TextView beautyToggleButton;
    public ImageView watermarkIcon;
    public ImageView stickerIcon;
    public View watermarkContainer;
    public TextView filterToggleButton;
    public ImageView watermarkRemoveButton;
    public AnimatorSet animatorSet;
    public TextView beautyResetText;
    public TextView watermarkText;
    /**
     * Arguments of the filter last chosen, rebuilt by onFilterSelected for each option and shown
     * in paramsConfigView; it changes only when a real option is selected.
     */
    public SelesParameters filterParameters;
    public View beautyResetView;
    /**
     * Face-shape arguments built once by initBeautyPanel; onBeautyTabSelected looks up the
     * slider's argument here by the key of the selected adapter item.
     */
    public SelesParameters beautyParameters;
    public ImageView beautyIconView;
    /**
     * Skin arguments (whitening and smoothing, plus ruddy or sharpen) rebuilt on each
     * mapBeautyMode call; BeautyCallback fetches the chosen preset's argument from it, so it
     * always reflects the mode mapped last.
     */
    public SelesParameters skinParameters;
    public TextView beautyLabelText;
    public ParamsConfigView paramsConfigView;
    public TextView exitSubmenuButton;
    public BeautyConfigSeekbar filterSeekbar;
    public View seekbarContainer;
    public ViewGroup zoomControls;
    public ImageView unusedView;
    public ImageView moreTouchIcon;
    public ImageView moreGridIcon;
    public ImageView moreHdIcon;
    public List<String> categoryTitles;
    public ImageView adButton;
    public TextView filterNameText;
    public ViewGroup modeControls;
    public BeautyController beautyController;
    public TuGroupRecycleView stickerRecycleView;
    public TextView beautyCompareIcon;
    public BeautyAdapter beautyAdapter;
    public DelegatingPreferences preferences;
    public ImageView settingsPanel;
    public androidx.fragment.app.FragmentActivity activity;
    public ViewGroup speedBar;
    /**
     * The host screen. Every use casts it to CameraActivity for filters, permissions, the video
     * processor and the recorded-segment count, so it must be set before most actions run.
     */
    public RecordDelegate delegate;
    public TextView recordTimeText;
    /**
     * The captured photo shown in previewPanel; discardPreviewPhoto recycles it and sets it to
     * null, and the edit and share buttons hand it to their background actions.
     */
    public Bitmap previewBitmap;
    public TextView flashButton;
    public View bottomGuide;
    public GuideLineView guideLineView;
    /**
     * Result of the last shot; savePhotoAsync fails when it is null, stamps its metadata, and
     * writes the saved image's database record back into it.
     */
    public TuSdkResult lorviNiaResult;
    public View permissionHint;
    public TuCamera tuCamera;
    public View stickerPanel;
    public ImageView flashIcon;
    public LorviNiaVideoFocusTouchView focusTouchView;
    public View stickerLoading;
    public View topBar;
    public ViewPager2 viewPager;
    public SubMenuAdapter ratioAdapter;
    public RecyclerView gridRecyclerView;
    public TabPagerIndicator tabIndicator;
    public SubMenuAdapter timerAdapter;
    public TextView menuSwitchIcon;
    public View stickerEmptyView;
    public TextView menuIcon3;
    public TextView ratioButton;
    public CountDownView countDownView;
    public TextView speedButton;
    public TextView timerButton;
    public View bottomSubMenu;
    public TextView menuIcon2;
    public View moreSettingsPanel;
    public StickerPageAdapter<BaseStickerPageFragment> stickerPageAdapter;
    /**
     * Main-thread handler for the four message codes; it holds this view only weakly.
     */
    public MessageHandler eventHandler;
    public View touchShutterToggle;
    public View gridLineToggle;
    public SeekBar exposureSeekBar;
    public View hdPreviewButton;
    public View exposureView;
    public View moreButton;
    public ImageView previewImage;
    public View previewPanel;
    public View previewLayout;
    public TextView countdownBadgeText;
    public View bottomBar;
    public SwitchCompat switchCompat;
    public ImageView tintIcon8;
    public View beautyPanel;
    public ImageView tintIcon9;
    public RecyclerView beautyRecycleView;
    public ImageView tintIcon10;
    public TabLayout tabLayout;
    public View watermarkPanel;
    public ColorStateList uiTintList;
    public ViewGroup topControls;
    public ImageView watermarkHint;
    public ListLayoutAnimation listLayoutAnimation;
    public View savingView;
    public RecyclerView modeRecycleView;
    public DiscreteScrollView discreteScrollView;
    public ProgressRecordImageButton shutterButton;
    public WatermarkAdapter watermarkAdapter;
    /**
     * Set the first time the sticker panel finishes opening, so the "new" category is selected
     * automatically only once for the life of this view.
     */
    public boolean newStickerSeen = false;
    /**
     * Starting top offset that computePreviewLayout adds before the top bar when placing the
     * preview.
     */
    public int topOffset = 0;
    /**
     * The bottom margin chosen by computePreviewLayout and stored by layoutPreview; shutter,
     * watermark and sub-menu positions are measured from it.
     */
    public int bottomMarginBase = 0;
    /**
     * Bottom margin that computePreviewLayout uses for the roomy layout; the tighter layouts use
     * the navigation inset instead.
     */
    public int lastInset = 0;
    /**
     * Length of video recorded so far in ms; set to 0 on reset or confirm and to the remaining
     * length after a rollback.
     */
    public long recordedTimeMillis = 0L;
    public final LinkedHashMap<AspectRatio, PreviewSize> bitmapMap = new LinkedHashMap<>();
    public final ArrayList filterCache = new ArrayList<>();
    /**
     * True until the first real filter selection; that first one adjusts paramsConfigView instead
     * of flashing the filter's name.
     */
    public boolean isFirstFilterChange = true;
    /**
     * While true, applyFlashMode does nothing; releaseCountDown sets it and applySettings clears
     * it, so flash is only changed between those two calls.
     */
    public boolean isSettingUp = false;
    /**
     * Modes in the same order as discreteScrollView's items; onCurrentItemChanged and the scroll
     * calls map positions to modes through it.
     */
    public final ArrayList modeList = new ArrayList<>();
    public MediaTab cameraMode = MediaTab.CAMERA;
    /**
     * A one-shot override: the next setCaptureMode call uses it instead of its argument and clears
     * it.
     */
    public MediaTab pendingMode = null;
    /**
     * Sticker categories from StickerSources; its size is the pager's page count, and pages after
     * the first list one category's items.
     */
    public final ArrayList categoryList = new ArrayList<>();
    /**
     * Items shown on sticker page 0, first taken from the first loaded category and then refilled
     * in place from the view model's list.
     */
    public ArrayList stickerList = new ArrayList<>();
    public List<StickerItem> stickerItems = new ArrayList<>();
    public final ArrayList moduleList = new ArrayList<>();
    public final RegionDefaultHandler regionHandler = new RegionDefaultHandler();
    public final BeautyParams beautyParams = new BeautyParams();
    /**
     * Last status reported by the camera; onStatusChanged compares against it so each status
     * change is handled once.
     */
    public volatile CameraConfigs.CameraState cameraState = CameraConfigs.CameraState.STOP;
    /**
     * True from the confirm button until SaveCompleted or SaveFailed; while set, shutter clicks
     * and record touches are ignored.
     */
    public boolean isSaving = false;
    /**
     * Whether the user opened the speed bar; setCaptureMode and setViewVisibleOnRecordStatus
     * restore the bar only when this is true.
     */
    public boolean speedViewVisible = false;
    /**
     * Set by applyFlashMode when a front camera without hardware flash has a flash mode other than
     * Off; takePhotoWithTimer then runs its brightness animation.
     */
    public boolean flashTorchEnabled = false;
    public int stickerBgColor;
    /**
     * Background of bottomSubMenu for non-sticker panels; stickerBgColor starts with the same
     * value, and layoutPreview picks both again from the layout flags.
     */
    public int filterBgColor = stickerBgColor = R.color.color_Filter_bg_full;
    /**
     * Placeholder icon for the gallery button, white over the preview and black on an opaque bar.
     */
    public int albumIconRes = R.drawable.ic_album_white;
    public boolean filterPanelInitialized = false;
    public boolean isBeautyInitialized = false;
    /**
     * Group id of the selected sticker, or -1 for none; isSelected and the page refreshes compare
     * against it.
     */
    public long currentGroupId = 0L;
    /**
     * Watermark ids in panel order; watermarkIndex picks one, and drawWatermark treats one special
     * id as the date text.
     */
    public final ArrayList watermarkIds = new ArrayList<>();
    /**
     * Index into watermarkIds; a negative value means no watermark, which drawWatermark and
     * updateWatermarkLayout both check.
     */
    public Integer watermarkIndex = 0;
    public boolean isWatermarkEdited = false;
    public final AudioFocusHandler recordingCallbacks = new AudioFocusHandler();
    /**
     * Exposure compensation limits read from the camera by setExposure; they set the seek bar's
     * range.
     */
    public int maxExposure = 0;
    public int minExposure = 0;
    public int unusedIndex = 0;
    /**
     * The preview's top as a fraction of the view height, used for the focus touch region.
     */
    public float previewTopPercent = 0.0F;
    /**
     * Height between the preview's bottom and the view's bottom, from computePreviewLayout;
     * seekbar lifts and the watermark margin use it.
     */
    public int previewBottom = 0;
    /**
     * Bottom padding given to bottomSubMenu for the filter and beauty panels, computed in
     * layoutPreview.
     */
    public int subMenuBottomMargin = 0;
    /**
     * The recording controls: cancel, beauty, sticker, filter, switch, rollback and confirm.
     */
    public ImageView tintIcon1;
    public ImageView tintIcon2;
    public ImageView tintIcon3;
    public ImageView tintIcon4;
    public ImageView tintIcon5;
    public ImageView tintIcon6;
    public ImageView tintIcon7;
    /**
     * The sticker panel's tab indicator row.
     */
    public View stickerLine;
    /**
     * False until a camera has been handed to this view.
     */
    public boolean isCameraReady = false;
    /**
     * Receives skin preset changes from beautyController; the reset button also calls onBeautyOff
     * on it directly.
     */
    public BeautyController.BeautyListener beautyListener = new BeautyCallback();

    /**
     * The beauty panel's listener: a skin preset chosen or changed, or beauty turned off.
     */
    public final class BeautyCallback implements BeautyController.BeautyListener {
        /**
         * Keeps prefs and filters in step with the chosen preset: a new mode stores mode and
         * preset and rebuilds the skin filter through mapBeautyMode, a new preset in the same mode
         * stores only its name, and an unchanged pick only shows or hides the slider. The slider
         * is shown only while the beauty panel is visible.
         */
        @Override
        public void onBeautyChanged(String name, BeautyMode mode, boolean showSeekbar) {
            BeautyMode current = beautyParams.mode;
            if (mode != current) {
                preferences.putString("pref_beauty_mode", mode.name());
                preferences.putString("pref_beauty_skin_mode", name);
                mapBeautyMode(mode);
                if (beautyPanel.getVisibility() == View.VISIBLE) {
                    filterSeekbar.setVisibility(showSeekbar ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (!name.equals(beautyParams.presetName)) {
                preferences.putString("pref_beauty_skin_mode", name);
                if (beautyPanel.getVisibility() == View.VISIBLE) {
                    filterSeekbar.setVisibility(showSeekbar ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (beautyPanel.getVisibility() == View.VISIBLE) {
                filterSeekbar.setVisibility(showSeekbar ? View.VISIBLE : View.INVISIBLE);
            }
            // mapBeautyMode must have built skinParameters for the current mode before this
            // lookup; the slider is bound to the argument named like the preset.
            SelesParameters.FilterArg arg = skinParameters.getFilterArg(name);
            filterSeekbar.setFilterArg(arg);
            beautyParams.presetName = name;
        }

        /**
         * Turns skin beauty off: the stored preset name becomes empty, which tells initBeautyPanel
         * not to restore a skin mode later, and mode and preset are cleared before the toggle
         * button's state is recomputed.
         */
        @Override
        public void onBeautyOff() {
            filterSeekbar.setVisibility(View.INVISIBLE);
            preferences.putString("pref_beauty_skin_mode", "");
            ((CameraActivity) getDelegate()).applyFilter(ClearBeautyAction.INSTANCE);
            beautyParams.mode = null;
            beautyParams.presetName = null;
            updateBeautySelectedState();
        }
    }
    /**
     * Shared by the plastic reset and clear dialogs, so their confirm actions reach this view.
     */
    public RecordViewListenerHolder beautySelectionListener = new RecordViewListenerHolder(this);
    public final LorviNiaVideoFocusTouchViewBase.GestureListener focusGestureListener =
            new LorviNiaVideoFocusTouchViewBase.GestureListener() {
                // A tap that focuses shows the exposure slider, which fades 2 s later.
                @Override
                public void onFocusTap() {
                    eventHandler.removeMessages(MSG_HIDE_EXPOSURE);
                    eventHandler.sendEmptyMessage(MSG_SHOW_EXPOSURE);
                    eventHandler.sendEmptyMessageDelayed(MSG_HIDE_EXPOSURE, 2000);
                }
            };

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates record_view into this layout with attachToRoot, so the children become direct
     * descendants; the child view fields are not bound here.
     */
    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.record_view, this, true);
    }

    /**
     * Binds the focus view on first use and attaches the region handler and focus-tap listener
     * then, so every caller sees a fully wired view.
     */
    private LorviNiaVideoFocusTouchView getFocusTouchView() {
        if (focusTouchView == null) {
            focusTouchView = (LorviNiaVideoFocusTouchView) findViewById(R.id.lsq_focus_touch_view);
            focusTouchView.setRegionHandler(regionHandler);
            focusTouchView.setGestureListener(focusGestureListener);
        }
        return focusTouchView;
    }

    /**
     * The recording time shown beside the shutter, as minutes and seconds ("mm:ss").
     */
    public static String formatRecordTime(long millis) {
        // Whole seconds are split into minutes and seconds with no hour part, e.g. 125000 ms gives
        // 125 s and "02:05", and 3725000 ms gives "62:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Returns a new bitmap carrying the watermark. It returns the same bitmap when the index is
     * out of range (a negative index means no watermark) or the input is null. The input is never
     * recycled here, and savePhotoAsync compares identity to decide what to recycle.
     */
    public static Bitmap drawWatermark(RecordView view, Bitmap bitmap) {
        // Any index outside the list, including a negative one, skips drawing and returns the
        // input unchanged.
        if (view.watermarkIndex.intValue() >= 0 && view.watermarkIndex.intValue() < view.watermarkIds.size()) {
            int margin = view.getResources().getDimensionPixelSize(R.dimen.coo_preview_watermark_margin_image);
            TuSdkSize size = ViewSize.create(view);
            // This id selects the date text watermark instead of a drawable one
            if (((Integer) view.watermarkIds.get(view.watermarkIndex.intValue())).intValue() == 20211027) {
                Date date = new Date();
                String dateText = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(date);
                int viewWidth = size.width;
                float textSize = view.watermarkText.getTextSize();
                int textColor = view.watermarkText.getCurrentTextColor();
                Typeface typeface = view.watermarkText.getTypeface();
                if (bitmap != null && dateText != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Text size and margin are given in view pixels and scaled to the bitmap, e.g.
                    // a 3024-wide photo on a 1080-wide view gives scale 2.8, so 40 px text is
                    // drawn at 112 px.
                    float scale = (float) width / viewWidth;
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(textColor);
                    paint.setTextSize(textSize * scale);
                    paint.setTypeface(typeface);
                    Rect rect = new Rect();
                    paint.getTextBounds(dateText, 0, dateText.length(), rect);
                    // The left edge uses the plain margin while the baseline, after the margin is
                    // raised by 8, sits (margin + 8) × scale above a point one text height up from
                    // the bottom.
                    int left = (int) (margin * scale);
                    float bottom = height - rect.height();
                    margin += 8;
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                    canvas.drawText(dateText, left, (int) (bottom - margin * scale), paint);
                    canvas.save();
                    canvas.restore();
                    bitmap = result;
                }
            } else {
                Drawable drawable = DrawableLoader.getDrawable(view.activity, (Integer) view.watermarkIds.get(view.watermarkIndex));
                int viewWidth = size.width;
                if (bitmap != null && drawable != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scale = (float) width / viewWidth;
                    // The drawable keeps its aspect at the same scale, with its left edge and
                    // bottom each one scaled margin from the bitmap's left and bottom edges; e.g.
                    // margin 20 at scale 2.8 gives 56 px.
                    float scaledMargin = margin * scale;
                    int left = (int) scaledMargin;
                    int top = (int) (height - drawable.getIntrinsicHeight() * scale - scaledMargin);
                    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                    drawable.setBounds(left, top, (int) (drawable.getIntrinsicWidth() * scale + left),
                            (int) (drawable.getIntrinsicHeight() * scale + top));
                    drawable.draw(canvas);
                    canvas.save();
                    canvas.restore();
                    bitmap = result;
                }
            }
        }
        return bitmap;
    }

    /**
     * Showing the top bar also hides zoom controls and the record time; the ratio/timer grid and
     * the more-settings panel are hidden either way.
     */
    private void setActionbarVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;

        topBar.setVisibility(visibility);

        if (visible) {
            zoomControls.setVisibility(View.GONE);
            recordTimeText.setVisibility(View.INVISIBLE);
        }

        gridRecyclerView.setVisibility(View.GONE);
        moreSettingsPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * From API 26 the light-navigation flag sets dark icons; below that only the bar colour is
     * set, to the camera colour or to 0 (transparent).
     */
    private void setNavigationBarMode(boolean inverse) {
        int sdk = Build.VERSION.SDK_INT;
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // The flags are read and written back whole so that other system UI flags stay as they
        // were.
        int ui = decor.getSystemUiVisibility();
        if (sdk >= 26) {
            if (inverse) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        } else {
            if (inverse) {
                window.setNavigationBarColor(getResources().getColor(R.color.color_camera_navigation_background));
            } else {
                window.setNavigationBarColor(0);
            }
        }

        decor.setSystemUiVisibility(ui);
    }

    /**
     * Also records the choice, which later mode and record-status changes use to decide whether to
     * bring the bar back.
     */
    private void setSpeedViewVisible(boolean show) {
        speedViewVisible = show;

        if (show) {
            speedBar.setVisibility(View.VISIBLE);
        } else {
            speedBar.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the light-status-bar flag, leaving the other flags as they were.
     */
    private void setStatusBarMode(boolean inverse) {
        View decor = activity.getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(inverse
                ? ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Hides or shows the top area during a self-timer; the mode strip is only touched while no sub
     * menu covers it.
     */
    private void setViewVisibleOnCountDownStatus(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        setActionbarVisible(visible);
        topControls.setVisibility(visibility);

        View scrollView = discreteScrollView;
        if (scrollView != null && bottomSubMenu.getVisibility() != View.VISIBLE) {
            scrollView.setVisibility(visibility);
        }
    }

    /**
     * Opens the filter list (stickerRecycleView) in the sub menu, or closes whichever sub menu is
     * open when the list is already showing.
     */
    public final void toggleRecordSubMenu() {
        if (stickerRecycleView.getVisibility() != View.VISIBLE) {
            animateBottomPanel(stickerRecycleView, null);
            stickerRecycleView.onShow();
        } else {
            hideSubMenu();
        }
    }

    /**
     * initFilterPanel runs before the slide-in so the pager has pages when the "new" category is
     * selected at the end of the animation.
     */
    public final void toggleStickerPanel() {
        if (stickerPanel.getVisibility() != View.VISIBLE) {
            initFilterPanel();
            animateBottomPanel(stickerPanel, new AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    // Resolved from the current string resource and matched by title in
                    // selectCategory.
                    if (!newStickerSeen) {
                        newStickerSeen = true;
                        String category = getContext().getResources().getString(R.string.sticker_category_new);
                        selectCategory(category);
                    }
                }
            });
        } else {
            hideSubMenu();
        }
    }

    /**
     * Reverses animateBottomPanel over 200 ms: shutter back to full size and place, top controls
     * faded in, sub menu slid down by camera_sub_menu_trans_y. It returns true only when a sub
     * menu was open, which lets handleBackPressed stop there.
     */
    public final boolean hideSubMenu() {
        if (activity != null && bottomSubMenu.getVisibility() == View.VISIBLE) {
            // Cancelling first keeps two sets from animating the same properties at once.
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 0.7F, 1.0F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 0.7F, 1.0F);
            ObjectAnimator topControlsAnim = ObjectAnimator.ofFloat(topControls, "alpha", 0.0F, 1.0F);
            ObjectAnimator modeControlsAnim = ObjectAnimator.ofFloat(modeControls, "alpha", 0.0F, 1.0F);
            ObjectAnimator zoomControlsAnim = ObjectAnimator.ofFloat(zoomControls, "alpha", 0.0F, 1.0F);
            ObjectAnimator discreteScrollViewAnim = ObjectAnimator.ofFloat(discreteScrollView, "alpha", 0.0F, 1.0F);
            ObjectAnimator recordTimeTextAnim = ObjectAnimator.ofFloat(recordTimeText, "alpha", 0.0F, 1.0F);

            int value = getResources().getDimensionPixelSize(R.dimen.camera_sub_menu_trans_y);
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(bottomSubMenu, "translationY", 0.0F, value);
            ObjectAnimator shutterButtonAnim = ObjectAnimator.ofFloat(shutterButton, "translationY",
                    shutterButton.getTranslationY(), 0.0F);

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200L);
            animatorSet.playTogether(scaleX, scaleY, shutterButtonAnim, topControlsAnim, discreteScrollViewAnim,
                    recordTimeTextAnim, modeControlsAnim, zoomControlsAnim, translateAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The panels are hidden only after the slide ends, so they stay visible while
                    // moving out; the gallery button is re-enabled here after being disabled at
                    // the start.
                    bottomSubMenu.setVisibility(View.GONE);
                    stickerRecycleView.setVisibility(View.GONE);
                    beautyPanel.setVisibility(View.GONE);
                    stickerPanel.setVisibility(View.GONE);
                    findViewById(R.id.coo_gallery).setEnabled(true);
                    ShutterButton button = shutterButton;
                    button.normalScaleX = 1.0F;
                    button.normalScaleY = 1.0F;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Sliders go away at once; which controls reappear depends on recording: with
                    // recorded segments (queryIntValue above 0) the time and record controls
                    // return, otherwise the top controls and mode strip.
                    paramsConfigView.setVisibility(View.INVISIBLE);
                    filterSeekbar.setVisibility(View.INVISIBLE);
                    seekbarContainer.setVisibility(View.INVISIBLE);
                    // While recording is under way (pause showing) the controls stay hidden.
                    if (!shutterButton.getShowPause()) {
                        if (((CameraActivity) delegate).queryIntValue() > 0) {
                            recordTimeText.setVisibility(View.VISIBLE);
                            zoomControls.setVisibility(View.VISIBLE);
                            modeControls.setVisibility(View.VISIBLE);
                        } else {
                            topControls.setVisibility(View.VISIBLE);
                            discreteScrollView.setVisibility(View.VISIBLE);
                        }
                    }
                    findViewById(R.id.coo_gallery).setEnabled(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animatorSet.start();
            return true;
        }
        return false;
    }

    /**
     * Runs once per view: builds fresh property builders, then restores each face parameter from
     * the "PLASTIC_"+key preference (falling back to its default), pushing it to the adapter and
     * into reshape or plastic properties.
     */
    public final void initBeautyPanel() {
        if (isBeautyInitialized) {
            return;
        }
        BeautyParams params = beautyParams;
        params.reshapeBuilder = new LorviniaReshapeFilter.PropertyBuilder();
        params.facePlasticBuilder = new LorviniaFacePlasticFilter.PropertyBuilder();
        params.skinNaturalBuilder = new LorviniaImageFilter.SkinNaturalPropertyBuilder();
        params.beautyBuilder = new LorviniaBeautFaceV2Filter.PropertyBuilder();
        params.skinHazyBuilder = new LorviniaImageFilter.SkinHazyPropertyBuilder();
        params.mapBuilder = new LorviniaImageFilter.MapPropertyBuilder();
        SelesParameters filterParameters = new SelesParameters();

        for (Map.Entry<String, Float> entry : FaceBeautyDefaults.faceParamDefaults.entrySet()) {
            float progress = preferences.getFloat(
                    new StringBuilder("PLASTIC_").append(entry.getKey()).toString(),
                    entry.getValue().floatValue());

            beautyAdapter.applyValue(entry.getKey(), progress);

            // Names in alphaParamNames go to the reshape properties, all others to the plastic
            // properties; both write into the same filterParameters.
            if (FaceBeautyDefaults.alphaParamNames.contains(entry.getKey())) {
                beautyParams.setReshapeValue(entry.getKey(), progress, filterParameters);
            } else {
                beautyParams.setPlasticValue(entry.getKey(), progress, filterParameters);
            }

            // The stored progress is kept as the value, while the built-in default becomes the
            // argument's reset target.
            SelesParameters.FilterArg filterArg = filterParameters.getFilterArg(entry.getKey());
            if (filterArg != null) {
                filterArg.setDefaultValue(entry.getValue().floatValue());
            }
        }

        // The listener is attached after the loop so loading stored values does not fire it.
        filterParameters.setListener(new AdsAndParamsHandler(this));
        beautyParameters = filterParameters;

        updateBeautySelectedState();
        updateBeautyEnabled();
        ((CameraActivity) getDelegate()).applyFilter(new PlasticFaceFilterPipeline(this));
        // An empty stored preset name means beauty was turned off, so the skin filter is restored
        // only when a name exists; the mode falls back to Beauty.
        if (!"".equals(preferences.getString("pref_beauty_skin_mode", ""))) {
            mapBeautyMode(BeautyMode.valueOf(preferences.getString("pref_beauty_mode", BeautyMode.Beauty.name())));
        }

        // Lifts the slider above the sub menu when the area below the preview is taller than the
        // menu plus margin, e.g. previewBottom 600, menu 400, margin 40 gives translationY -160.
        if (filterSeekbar.getVisibility() == View.VISIBLE) {
            int margin = getResources().getDimensionPixelSize(R.dimen.coo_filter_seekbar_margin_default);
            int offset = previewBottom - bottomSubMenu.getHeight() - margin;
            filterSeekbar.setTranslationY(offset > 0 ? -offset : 0.0F);
            seekbarContainer.setTranslationY(filterSeekbar.getTranslationY());
        }
        isBeautyInitialized = true;
    }

    /**
     * 1.0 forces full brightness; -1 is the window default that follows the system setting.
     */
    public final void setScreenBrightness(boolean on) {
        float light = on ? 1.0F : -1.0F;
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        layout.screenBrightness = light;
        window.setAttributes(layout);
    }

    /**
     * Runs once: sets up the sticker pager and its three observers; later calls return at once so
     * observers are not added twice.
     */
    public final void initFilterPanel() {
        if (filterPanelInitialized) {
            return;
        }

        // Without a validated network only a toast is shown and setup continues.
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            Toast.makeText(getContext(), R.string.base_no_network_connection_toast, Toast.LENGTH_SHORT).show();
        }

        // Page 0 starts with the first category's items and is later refilled in place by the view
        // model observer.
        List<StickerCategory> content = StickerSources.loadSmartStickers();
        ArrayList stickers = new ArrayList<>();
        stickers.clear();
        stickers.addAll(content);

        stickerList = ((ItemGroup) stickers.get(0)).items;

        // Fragments are owned by the activity's fragment manager and lifecycle, and pages are
        // counted by PropsPageSource.
        stickerPageAdapter = new StickerPageAdapter<>(activity.getSupportFragmentManager(), activity.getLifecycle(), new PropsPageSource());

        // Keeps six pages alive either side so swiping between categories does not recreate them.
        viewPager.setOffscreenPageLimit(6);
        viewPager.setAdapter(stickerPageAdapter);

        TabPagerIndicator indicator = tabIndicator;
        ViewPager2 pager = viewPager;
        // The indicator follows the pager through pageCallback; its listener has no methods
        // overridden here.
        TabIndicatorListener indicatorListener = new TabIndicatorListener() {};
        indicator.viewPager = pager;
        pager.registerOnPageChangeCallback(indicator.pageCallback);
        pager.setCurrentItem(0);
        indicator.listener = indicatorListener;

        // Scoped to the activity, so the model and its live data are shared with anything else in
        // the activity that asks for it.
        StickerViewModel model = new ViewModelProvider(activity).get(StickerViewModel.class);

        model.getStickers().observe(activity, new Observer() {
            @Override
            public void onChanged(Object value) {
                List items = (List) value;
                stickerItems = items;
                stickerList.clear();
                stickerList.addAll(items);

                int pagerSelected = viewPager.getCurrentItem();

                // When the selected group has vanished from the list, the selection and its filter
                // are cleared before the pages redraw with -1.
                if (findGroupIndex(currentGroupId, items) == -1) {
                    clearStickerSelection();
                    currentGroupId = -1L;
                }
                stickerPageAdapter.updateItems(pagerSelected, (int) currentGroupId, stickerList, false);
                // the downloaded tab lists these groups: it takes them wherever the pager stands
                if (pagerSelected != StickerPropsFragment.FIRST_GROUP) {
                    stickerPageAdapter.updateItems(StickerPropsFragment.FIRST_GROUP, -1, stickerList, false);
                }
            }
        });

        // A pending update (a real change) already refreshes the list; only without one is an
        // empty refresh sent.
        if (!model.updateHandler.hasMessages(1)) {
            model.updateHandler.sendEmptyMessage(1);
        }

        // A group-id list drops those groups from the current page; moduleList keeps a copy.
        model.groupIdsLiveData.observe(activity, new Observer() {
            @Override
            public void onChanged(Object value) {
                List groupIds = (List) value;
                if (groupIds != null) {
                    moduleList.clear();
                    moduleList.addAll(groupIds);

                    int pagerSelected = viewPager.getCurrentItem();
                    stickerPageAdapter.removeItems(pagerSelected, groupIds);
                }
            }
        });

        // Tab titles come from a string array in the same order as the pages; selectCategory finds
        // pages by these titles.
        categoryTitles = Arrays.asList(getContext().getResources().getStringArray(R.array.sticker_category_title));
        tabIndicator.setTabItems(categoryTitles);

        // Each category update resizes the indicator and tells the pager the page count may have
        // changed.
        StickerSources.stickers.observe(activity, new Observer() {
            @Override
            public void onChanged(Object value) {
                List itemGroups = (List) value;
                if (itemGroups != null) {
                    categoryList.clear();
                    categoryList.addAll(itemGroups);

                    tabIndicator.setDefaultVisibleCounts(categoryList.size());
                    tabIndicator.requestLayout();
                    stickerPageAdapter.notifyDataSetChanged();
                }
            }
        });

        // Set last, so an exception during setup leaves the panel to be built again next time.
        filterPanelInitialized = true;
    }

    /**
     * Removes the sticker filter, redraws every page so no item stays highlighted, and resets the
     * selected id to -1; before the pager exists it does nothing.
     */
    public final void clearStickerSelection() {
        if (stickerPageAdapter == null) {
            return;
        }

        ((CameraActivity) getDelegate()).applyFilter(ClearStickerFaceAction.INSTANCE);
        stickerPageAdapter.refreshAllPages();
        currentGroupId = -1L;
    }

    /**
     * All pages are redrawn before the new id is stored; the sticker group is applied through the
     * activity as an asynchronous filter action.
     */
    @Override
    public final void onItemSelected(ItemData data, int position) {
        stickerPageAdapter.refreshAllPages();
        ((CameraActivity) getDelegate()).applyFilter(new ApplyStickerGroupAction(data));
        StickerItem item = (StickerItem) data;
        // isSelected compares against this id.
        currentGroupId = item.stickerGroup.groupId;

        int pagerSelected = viewPager.getCurrentItem();
        // Only when page 0 is showing and the item came from another position is page 0 scrolled
        // to the group.
        if (pagerSelected == 0 && pagerSelected != position) {
            stickerPageAdapter.scrollToItem(pagerSelected, (int) item.stickerGroup.groupId, true);
        }
    }

    /**
     * Back press, consumed by the first match in this order: open sub menu, self-timer, recording
     * in progress (pause now), watermark panel, photo preview, recorded segments (reset all), edit
     * mode (back to camera). False lets the activity handle it.
     */
    public final boolean handleBackPressed() {
        if (hideSubMenu()) {
            return true;
        }

        // Cancelling the timer restores the shutter and the controls hidden while counting.
        if (countDownView.isCountingDown()) {
            shutterButton.setShowStop(false);
            countDownView.cancelCountDown();
            setViewVisibleOnCountDownStatus(true);
            return true;
        }

        // Pending start and pause messages are dropped and an immediate pause sent, so a delayed
        // start cannot resume recording afterwards.
        if (shutterButton.getShowPause()) {
            eventHandler.removeMessages(MSG_START_RECORD);
            eventHandler.removeMessages(MSG_PAUSE_RECORD);
            eventHandler.sendEmptyMessage(MSG_PAUSE_RECORD);
            return true;
        }

        if (watermarkPanel.getVisibility() == View.VISIBLE) {
            updateWatermarkLayout(false);
            return true;
        }

        if (previewPanel.getVisibility() == View.VISIBLE) {
            discardPreviewPhoto();
            return true;
        }

        // With recorded segments the processor is reset synchronously, then the progress bar, time
        // and controls go back to their idle state.
        if (((CameraActivity) getDelegate()).queryIntValue() > 0) {
            VideoProcessor processor = ((CameraActivity) getDelegate()).cameraBridge;
            if (processor != null) {
                try {
                // runBlocking holds the main thread until the reset coroutine returns, so the UI
                // is reset only after the processor has dropped its segments.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new ResetRecordingContinuation(processor, null));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            shutterButton.resetProgress();
            recordTimeText.setText(formatRecordTime(0L));
            recordedTimeMillis = 0L;
            setActionbarVisible(true);
            setViewVisibleOnRecordStatus(true);
            return true;
        }

        // Edit mode is left by animating the strip to the camera item and switching mode; back is
        // consumed even when camera is not in the list.
        if (cameraMode == MediaTab.EDIT) {
            if (modeList.contains(MediaTab.CAMERA)) {
                discreteScrollView.smoothScrollToPosition(modeList.indexOf(MediaTab.CAMERA));
                setCaptureMode(MediaTab.CAMERA);
            }
            return true;
        }

        return false;
    }

    /**
     * Tears down timer and recording state; setting isSettingUp first blocks flash changes until
     * applySettings runs again.
     */
    public final void releaseCountDown() {
        isSettingUp = true;
        if (countDownView.isCountingDown()) {
            countDownView.cancelCountDown();
            shutterButton.setShowStop(false);
            setViewVisibleOnCountDownStatus(true);
        }

        CountDownView countDown = countDownView;
        // The sound pool release is queued on the executor before its thread quits, and the field
        // is cleared so applySettings makes a fresh executor.
        CountDownView.SoundExecutor executor = countDown.soundExecutor;
        if (executor != null) {
            executor.execute(() -> executor.soundPool.release());
            executor.thread.quitSafely();
            countDown.soundExecutor = null;
        }

        // Queued starts are dropped and an active recording is paused; the exposure fade-in is
        // cancelled too.
        eventHandler.removeMessages(MSG_START_RECORD);
        if (shutterButton.getShowPause()) {
            eventHandler.removeMessages(MSG_PAUSE_RECORD);
            eventHandler.sendEmptyMessage(MSG_PAUSE_RECORD);
        }
        eventHandler.removeMessages(MSG_SHOW_EXPOSURE);
    }

    /**
     * Hides the preview, frees its bitmap if not already recycled, drops the shot result and
     * restarts the live preview.
     */
    public final void discardPreviewPhoto() {
        setPreviewVisible(false);
        Bitmap bitmap = previewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
        lorviNiaResult = null;
        tuCamera.resumePreview();
    }

    /**
     * Applies computePreviewLayout's result: statusBarHeight carries the preview's top offset and
     * moreHeight the bottom bar margin. It sets the focus region, the camera ratio, tints for
     * full-screen or opaque bars, bottom margins and paddings, then animates the shutter's margin.
     */
    public final void layoutPreview(PreviewSize viewSize,
                                    PreviewSize currentSize,
                                    int previewHeight,
                                    boolean isFullScreen,
                                    boolean isTranslucentNavigation,
                                    boolean isStatusBarFullTransparent,
                                    boolean isHideBottomBar,
                                    int statusBarHeight,
                                    int shutterMargin,
                                    int previewBottom,
                                    int bottomMargin,
                                    int moreHeight) {
        bottomMarginBase = bottomMargin;
        this.previewBottom = previewBottom;
        // Focus region as fractions of the view, e.g. top 200 in a 2000 view gives 0.1, and a
        // 1440-high preview gives a bottom of 0.72 + 0.1 = 0.82.
        previewTopPercent = (float) statusBarHeight / viewSize.height;
        LorviNiaVideoFocusTouchView touchView = getFocusTouchView();
        touchView.setRegionPercent(new RectF(0.0F, previewTopPercent, 1.0F,
                (float) previewHeight / viewSize.height + previewTopPercent));

        // The ratio button shows the icon of the size being laid out.
        ratioButton.setCompoundDrawablesWithIntrinsicBounds(0, SubMenuAdapter.ratioIcon(currentSize.ratio), 0, 0);

        // A zero aspect would make 1 / aspect infinite, so the region and camera ratio are only
        // changed for a real aspect with a camera present.
        if (tuCamera != null && currentSize.aspect != 0.0F) {
            regionHandler.setOffsetTopPercent(previewTopPercent);
            regionHandler.changeWithRatio(1.0F / currentSize.aspect, new RecordRegionChangeListener(this));
            // Height and width are swapped before the camera ratio is built from them, and the
            // change is submitted to the processor's coroutine.
            TuSdkSize size = TuSdkSize.create(currentSize.height, currentSize.width);
            VideoProcessor processor = ((CameraActivity) delegate).cameraBridge;
            if (processor != null) {
                TuCameraAspectRatio ratio = TuCameraAspectRatio.of(size.width, size.height);
                processor.summitOnCoroutine(new SetRatioContinuation(ratio, null));
            }
        }

        // A hidden bottom bar gives a dark navigation bar; otherwise it is made light.
        setNavigationBarMode(!isHideBottomBar);

        setUITintTop(isFullScreen
                ? R.color.camera_full_screen_color_tint
                : R.color.camera_color_tint);

        setUITintBottom(isTranslucentNavigation
                ? R.color.camera_full_screen_color_tint
                : R.color.camera_color_tint);

        setUITintSubBottom(isStatusBarFullTransparent
                ? R.color.camera_full_screen_color_tint
                : R.color.camera_color_tint);

        setUIBottomTextColor(isTranslucentNavigation
                ? R.color.normal_text_full_screen_color_tint
                : R.color.normal_text_color_tint);

        int colorRes = isStatusBarFullTransparent
                ? R.color.camera_mode_text_full_screen_color_tint
                : R.color.camera_mode_text_color_tint;
        // The mode strip gets the full-screen tint and a shadow when the controls lie over the
        // preview.
        ColorStateList modeColors = ColorUtils.getColorStateList(activity, colorRes);
        CameraModeAdapter modeAdapter = adapter;
        modeAdapter.tint = modeColors;
        modeAdapter.shadowEnabled = isStatusBarFullTransparent;
        modeAdapter.notifyItemRangeChanged(0, modeAdapter.getItemCount(), null);

        int textColorRes = isTranslucentNavigation
                ? R.color.normal_text_full_screen_color_tint
                : R.color.normal_text_color_tint;
        int selectColorRes = isTranslucentNavigation
                ? R.color.camera_select_text_full_screen_color_tint
                : R.color.camera_select_text_color_tint;

        TuGroupRecycleView groupView = stickerRecycleView;
        ColorStateList textColors = ColorUtils.getColorStateList(groupView.getContext(), textColorRes);
        FilterAdapter filterAdapter = groupView.groupPageAdapter;
        filterAdapter.tint = textColors;
        filterAdapter.notifyItemRangeChanged(0, filterAdapter.getItemCount(), null);
        FilterGroupAdapter filterGroupAdapter = groupView.groupTitleAdapter;
        filterGroupAdapter.textColor = textColors;
        // The filter group icon is tinted only when selected, with the colour the text list uses
        // for enabled and selected; unselected gets colour 0.
        int selectedColor = textColors.getColorForState(
                new int[]{android.R.attr.enabled, android.R.attr.state_selected}, textColors.getDefaultColor());
        filterGroupAdapter.iconTint = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, new int[0]},
                new int[]{selectedColor, 0});
        filterGroupAdapter.notifyItemRangeChanged(0, filterGroupAdapter.getItemCount(), null);
        ViewCompatHelper.TintImpl.setBackgroundTintList(groupView.dividerView, textColors);
        ColorStateList selectColors = ColorUtils.getColorStateList(groupView.getContext(), selectColorRes);
        WordButtons.tint(groupView.noneFilterView, selectColors);

        BeautyAdapter plasticAdapter = beautyAdapter;
        plasticAdapter.textColor = ColorUtils.getColorStateList(plasticAdapter.context, selectColorRes);
        plasticAdapter.iconTint = ColorUtils.getColorStateList(plasticAdapter.context, selectColorRes);
        plasticAdapter.notifyItemRangeChanged(0, plasticAdapter.getItemCount(), null);
        BeautyController controller = beautyController;
        controller.textColor = ColorUtils.getColorStateList(controller.context, selectColorRes);
        controller.iconTint = ColorUtils.getColorStateList(controller.context, selectColorRes);
        controller.notifyItemRangeChanged(0, controller.getItemCount(), null);

        // Shutter, album placeholder and sub-menu background switch to their light-on-dark
        // variants when the bottom controls lie over the preview.
        setShutterButtonUiTint(isTranslucentNavigation);
        albumIconRes = isTranslucentNavigation ? R.drawable.ic_album_white : R.drawable.ic_album_black;
        updateAlbumThumbnail(null);
        filterBgColor = isTranslucentNavigation ? R.color.color_Filter_bg_full : R.color.color_Filter_bg_normal;

        if (stickerPanel.getVisibility() != View.VISIBLE) {
            bottomSubMenu.setBackgroundResource(filterBgColor);
        }

        // Bottom bar sits shutterMargin above the chosen bottom margin.
        ViewGroup.MarginLayoutParams bottomBarParams = (ConstraintLayout.LayoutParams) bottomBar.getLayoutParams();
        bottomBarParams.bottomMargin = bottomMarginBase + shutterMargin;
        bottomBar.setLayoutParams(bottomBarParams);

        // While the watermark panel is open, updateWatermarkLayout owns this margin. Otherwise
        // the container sits coo_preview_watermark_margin_image above the preview bottom, and
        // never lower than bottomMarginBase.
        if (watermarkPanel.getVisibility() != View.VISIBLE) {
            ViewGroup.MarginLayoutParams watermarkLayoutParams =
                    (ConstraintLayout.LayoutParams) watermarkContainer.getLayoutParams();
            watermarkLayoutParams.bottomMargin = Math.max(
                    getResources().getDimensionPixelSize(R.dimen.coo_preview_watermark_margin_image) + previewBottom,
                    bottomMarginBase);
            watermarkContainer.setLayoutParams(watermarkLayoutParams);
        }

        int subMenuMargin = activity.getResources().getDimensionPixelSize(R.dimen.camera_sub_menu_margin);
        int base = bottomMarginBase;
        // The filter and beauty panels' bottom padding, kept for animateBottomPanel, which applies
        // it when those panels open.
        subMenuBottomMargin = subMenuMargin + base + shutterMargin - moreHeight;
        int shutterBottom = base + shutterMargin;

        ViewGroup.MarginLayoutParams previewLayoutParams =
                (ConstraintLayout.LayoutParams) previewImage.getLayoutParams();
        // The captured-photo image starts at the preview's top, so the shot covers the live
        // preview exactly.
        previewLayoutParams.setMargins(0, statusBarHeight, 0, 0);
        previewImage.setLayoutParams(previewLayoutParams);

        ViewGroup.MarginLayoutParams guideLayoutParams =
                (ConstraintLayout.LayoutParams) guideLineView.getLayoutParams();
        // Guide lines span only the preview area.
        guideLayoutParams.setMargins(0, statusBarHeight, 0, previewBottom);
        guideLineView.setLayoutParams(guideLayoutParams);

        // The filter name is pushed down just enough to clear the preview's top, e.g. top margin
        // 40 with preview top 120 gives translationY 80.
        int offset = ((ConstraintLayout.LayoutParams) filterNameText.getLayoutParams()).topMargin;
        if (offset < statusBarHeight) {
            filterNameText.setTranslationY(statusBarHeight - offset);
        } else {
            filterNameText.setTranslationY(0.0F);
        }

        // With a sub menu open the sliders are lifted again for the new preview bottom, the same
        // rule as in initBeautyPanel.
        if (bottomSubMenu.getVisibility() == View.VISIBLE) {
            int margin = getResources().getDimensionPixelSize(R.dimen.coo_filter_seekbar_margin_default);
            int translation = previewBottom - bottomSubMenu.getHeight() - margin;
            paramsConfigView.setTranslationY(translation > 0 ? -translation : 0.0F);
            filterSeekbar.setTranslationY(translation > 0 ? -translation : 0.0F);
            seekbarContainer.setTranslationY(filterSeekbar.getTranslationY());
        }

        // When the preview ends above the bottom margin the sticker panel uses its normal colour,
        // otherwise the full-screen one.
        stickerBgColor = previewBottom - bottomMarginBase > 0
                ? R.color.color_sticker_bg_normal
                : R.color.color_Filter_bg_full;

        if (stickerPanel.getVisibility() == View.VISIBLE) {
            bottomSubMenu.setBackgroundResource(stickerBgColor);
        }

        // Only the filter and beauty panels get the new padding while open; the sticker panel
        // keeps the padding animateBottomPanel gave it.
        if (bottomSubMenu.getVisibility() == View.VISIBLE && stickerPanel.getVisibility() != View.VISIBLE) {
            bottomSubMenu.setPadding(bottomSubMenu.getPaddingStart(), bottomSubMenu.getPaddingTop(),
                    bottomSubMenu.getPaddingEnd(), subMenuMargin + shutterBottom - moreHeight);
        }

        ConstraintLayout.LayoutParams shutterLayoutParams =
                (ConstraintLayout.LayoutParams) shutterButton.getLayoutParams();
        // The shutter's margin eases from its current value to the new one over 500 ms instead of
        // jumping.
        ValueAnimator animator = ValueAnimator.ofInt(shutterLayoutParams.bottomMargin, bottomMarginBase + shutterMargin);
        animator.addUpdateListener(new BottomMarginUpdateListener(this, shutterLayoutParams));
        animator.setDuration(500L);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Reads stored camera settings into the controls; clearing isSettingUp here re-enables flash
     * changes. It does nothing to views that are still null.
     */
    public final void applySettings() {
        isSettingUp = false;
        boolean guideLine = getBooleanPref("pref_camera_guide_line", false);
        GuideLineView guideView = guideLineView;
        if (guideView != null) {
            guideView.setGuidesLine(guideLine);
        }
        // The focus beep is off unless the focus-voice preference is on.
        getFocusTouchView().setDisableFocusBeep(!preferences.getBoolean("pref_camera_focusvoice_key", false));
        boolean hdPreview = getBooleanPref("pref_camera_preview_key", true);
        View hdButton = hdPreviewButton;
        if (hdButton != null) {
            hdButton.setSelected(hdPreview);
        }
        // HD preview is on by default and drives both the button state and screen brightness.
        setScreenBrightness(hdPreview);
        updateFavoriteCount();
        // The sound executor is made only when timer sound is on and none exists, and it loads its
        // sounds on its own thread; releaseCountDown frees it.
        if (getBooleanPref("pref_camera_timer_sound_key", false)) {
            CountDownView countDown = countDownView;
            if (countDown != null && countDown.soundExecutor == null) {
                CountDownView.SoundExecutor executor = new CountDownView.SoundExecutor();
                countDown.soundExecutor = executor;
                Context context = countDown.context;
                executor.execute(new SoundLoadTask(executor, context, 1));
            }
        }
    }

    /**
     * Takes a photo in camera mode. Fast repeated clicks and clicks during a video save are
     * ignored; without a camera or camera permission it asks the activity for permissions instead.
     */
    public final void onShutterClick() {
        if (ClickThrottle.isFastClick() || isSaving) {
            return;
        }
        if (cameraMode != MediaTab.CAMERA) {
            return;
        }

        // Both a camera and the camera permissions are needed; failing either falls through to the
        // permission request below.
        if (tuCamera != null && PermissionHelper.hasAllPermissions(activity, Permissions.cameraPermissions)) {
            // At least 80 MB of free space are needed for a photo
            if (CacheDirs.getAvailableBytes(activity) < 83886080L) {
                Toast.makeText(activity, R.string.fenvaro_sd_card_space_not_enough_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            // Shots are taken only while the camera is started or previewing.
            if ((cameraState == CameraConfigs.CameraState.START_PREVIEW
                    || cameraState == CameraConfigs.CameraState.START) && cameraMode == MediaTab.CAMERA) {
                int timerDelay = getIntPref("pref_camera_timer_key", 0);
                // With a timer set, a first tap starts the countdown and hides the controls, a tap
                // while counting cancels it; either way no photo is taken directly here.
                if (timerDelay > 0) {
                    if (!countDownView.isCountingDown()) {
                        shutterButton.setShowStop(true);
                        boolean shutterSound = getBooleanPref("pref_camera_timer_sound_key", false);
                        CountDownView countDown = countDownView;
                        if (timerDelay <= 0) {
                            Log.w("CAM_CountDownView", "Invalid input for countdown timer: " + timerDelay + " seconds");
                        } else {
                            countDown.setVisibility(View.VISIBLE);
                            countDown.soundEnabled = shutterSound;
                            countDown.updateCount(timerDelay);
                        }
                        setViewVisibleOnCountDownStatus(false);
                    } else {
                        countDownView.cancelCountDown();
                        shutterButton.setShowStop(false);
                        setViewVisibleOnCountDownStatus(true);
                    }
                    return;
                }
                // No timer: the shot is taken at once.
                takePhotoWithTimer();
            }
            return;
        }

        if (getDelegate() != null) {
            ((CameraActivity) getDelegate()).requestPermissions(Permissions.cameraPermissions);
        }
    }

    /**
     * Starts and pauses video. A press schedules a start 300 ms later; releasing before then sends
     * the start at once, so a tap starts recording. Releasing after it schedules a pause 300 ms
     * later, so a hold records while pressed.
     */
    public final void onRecordTouch(boolean pressed) {
        if (cameraMode == MediaTab.VIDEO && pressed) {
            String[] permissions = Permissions.videoPermissions;
            if (!PermissionHelper.hasAllPermissions(activity, permissions)) {
                ((CameraActivity) getDelegate()).requestPermissions(permissions);
                shutterButton.setShowPause(false);
                return;
            }
        }

        // Only while previewing in video mode with no save under way; other states ignore touches.
        if (cameraState == CameraConfigs.CameraState.START_PREVIEW && cameraMode == MediaTab.VIDEO && !isSaving) {
            // Any pending pause is dropped, so a quick release-and-press keeps recording; an
            // already running recording ignores the press.
            if (pressed) {
                eventHandler.removeMessages(MSG_START_RECORD);
                if (shutterButton.getShowPause()) {
                    return;
                }
                if (eventHandler.hasMessages(MSG_PAUSE_RECORD)) {
                    eventHandler.removeMessages(MSG_PAUSE_RECORD);
                }
                Message message = eventHandler.obtainMessage(MSG_START_RECORD, 2, 0);
                eventHandler.sendMessageDelayed(message, 300L);
            } else if (eventHandler.hasMessages(MSG_START_RECORD)) {
                eventHandler.removeMessages(MSG_START_RECORD);
                eventHandler.obtainMessage(MSG_START_RECORD, 1, 0).sendToTarget();
            } else {
                // Released after recording began: a pause follows in 300 ms, after dropping any
                // earlier one.
                eventHandler.removeMessages(MSG_PAUSE_RECORD);
                eventHandler.sendEmptyMessageDelayed(MSG_PAUSE_RECORD, 300);
            }
        }
    }

    /**
     * Saves a photo on an IO thread: stamps the shot's metadata with the current time, adds the
     * watermark, writes a quality-95 JPEG to the album and emits its path. Success shows a toast
     * and updates the gallery thumbnail; errors show a failure toast.
     */
    public final void savePhotoAsync(final Bitmap bitmap) {
        SingleOnSubscribe<String> onSubscribe = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) {
                if (lorviNiaResult == null) {
                    emitter.onError(new Throwable("save image failed"));
                    return;
                }
                // From API 29 the album file comes from the Android Q helper; earlier versions use
                // the older one.
                File file = Build.VERSION.SDK_INT >= 29 ? AlbumHelper.getAlbumFileAndroidQ()
                        : AlbumHelper.getAlbumFile(false);
                // All three EXIF date fields get the same save time, in the default time zone.
                if (lorviNiaResult.metadata != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    lorviNiaResult.metadata.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME, currentTimeMillis,
                            TimeZone.getDefault());
                    lorviNiaResult.metadata.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME_ORIGINAL,
                            currentTimeMillis, TimeZone.getDefault());
                    lorviNiaResult.metadata.addDateTimeStampTag(ExifInterface.TAG_DATE_TIME_DIGITIZED,
                            currentTimeMillis, TimeZone.getDefault());
                }
                Bitmap watermarked = drawWatermark(RecordView.this, bitmap);
                TuSdkResult result = lorviNiaResult;
                // The JPEG is written at quality 95, and its record is kept on lorviNiaResult.
                result.imageSqlInfo = ImageSqlHelper.saveJpgToAblum(activity, watermarked, 95, file, result.metadata);
                // The watermarked copy is freed here only when it is a new bitmap; the input is
                // left for the finally action.
                if (watermarked != bitmap) {
                    watermarked.recycle();
                }
                ImageSqlInfo imageSqlInfo = lorviNiaResult.imageSqlInfo;
                if (imageSqlInfo != null) {
                    String path = imageSqlInfo.path;
                    if (path != null) {
                        emitter.onSuccess(path);
                        return;
                    }
                }
                // No saved record or no path means failure, even though the JPEG call returned.
                emitter.onError(new Throwable("save image failed"));
                Log.e("RecordView", "URI is null.");
            }
        };
        // Runs after success or error, with the original bitmap.
        SaveFinallyAction finallyAction = new SaveFinallyAction(bitmap);
        Consumer onSuccess = new Consumer() {
            @Override
            public void accept(Object value) {
                String path = (String) value;
                Toast.makeText(activity, R.string.fenvaro_results_page_save_complete, Toast.LENGTH_SHORT).show();
                updateAlbumThumbnail(path);
            }
        };
        Consumer onError = new Consumer() {
            @Override
            public void accept(Object value) {
                Toast.makeText(activity, R.string.fenvaro_save_video_failed_dlg_title, Toast.LENGTH_SHORT).show();
            }
        };
        // Results are delivered on the main thread, the bitmap action runs when the save finishes
        Single.create(onSubscribe).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD)
                .doFinally(finallyAction).subscribe(onSuccess, onError);
    }

    /**
     * The view's own measured size, used by computePreviewLayout and layoutPreview.
     */
    public final PreviewSize getViewSize() {
        TuSdkSize size = ViewSize.create(this);
        return new PreviewSize(size.width, size.height);
    }

    /**
     * Returns the page it selected. The search is linear; a title not found leaves the index at
     * the list size, which is clamped to the last tab, e.g. 5 titles give page 4. Without titles
     * or pager it returns 0 and changes nothing.
     */
    public final int selectCategory(String title) {
        if (categoryTitles != null && viewPager != null) {
            int categoryIndex = 0;
            while (categoryIndex < categoryTitles.size() && !title.equals(categoryTitles.get(categoryIndex))) {
                categoryIndex++;
            }

            categoryIndex = RangesKt.coerceIn(categoryIndex, 0, categoryTitles.size() - 1);
            viewPager.setCurrentItem(categoryIndex);
            return categoryIndex;
        }
        return 0;
    }

    /**
     * Silently ignored while preferences is null.
     */
    public final void savePreferenceBoolean(String key, boolean value) {
        DelegatingPreferences p = preferences;
        if (p == null) {
            return;
        }
        p.putBoolean(key, value);
    }

    /**
     * Slides a panel in over 200 ms: shutter shrinks to 0.7 and drops by camera_bottom_bar_margin,
     * top controls fade out, bottomSubMenu moves to its rest position. Returns false when a sub
     * menu is already open, so panels never stack.
     */
    public final boolean animateBottomPanel(View toShow, AnimationEndCallback onEnd) {
        if (activity != null && bottomSubMenu.getVisibility() != View.VISIBLE) {
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }

            // The sticker panel has no exit or reset text and pads only by the bottom margin;
            // other panels use subMenuBottomMargin.
            if (toShow.getId() == stickerPanel.getId()) {
                exitSubmenuButton.setVisibility(View.INVISIBLE);
                beautyResetText.setVisibility(View.INVISIBLE);
                bottomSubMenu.setPadding(bottomSubMenu.getPaddingStart(), bottomSubMenu.getPaddingTop(),
                        bottomSubMenu.getPaddingEnd(), bottomMarginBase);
            } else {
                exitSubmenuButton.setVisibility(View.VISIBLE);
                if (toShow.getId() == beautyPanel.getId()) {
                    // Reset shows only on the face tab (1) and is enabled only when the face
                    // values differ from their defaults.
                    beautyResetText.setVisibility(tabLayout.getSelectedTabPosition() == 1
                            ? View.VISIBLE
                            : View.INVISIBLE);
                    beautyResetText.setEnabled(beautyAdapter.hasChanges());
                } else {
                    beautyResetText.setVisibility(View.INVISIBLE);
                }
                bottomSubMenu.setPadding(bottomSubMenu.getPaddingStart(), bottomSubMenu.getPaddingTop(),
                        bottomSubMenu.getPaddingEnd(), subMenuBottomMargin);
            }

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(shutterButton, "scaleX", 1.0F, 0.7F);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(shutterButton, "scaleY", 1.0F, 0.7F);
            ObjectAnimator topControlsAnim = ObjectAnimator.ofFloat(topControls, "alpha", 1.0F, 0.0F);
            ObjectAnimator modeControlsAnim = ObjectAnimator.ofFloat(modeControls, "alpha", 1.0F, 0.0F);
            ObjectAnimator zoomControlsAnim = ObjectAnimator.ofFloat(zoomControls, "alpha", 1.0F, 0.0F);
            ObjectAnimator discreteScrollViewAnim = ObjectAnimator.ofFloat(discreteScrollView, "alpha", 1.0F, 0.0F);
            ObjectAnimator recordTimeTextAnim = ObjectAnimator.ofFloat(recordTimeText, "alpha", 1.0F, 0.0F);
            // The menu slides from wherever it is now, so a cancelled hide continues smoothly.
            ObjectAnimator translateAnim = ObjectAnimator.ofFloat(bottomSubMenu, "translationY",
                    bottomSubMenu.getTranslationY(), 0.0F);
            int value = activity.getResources().getDimensionPixelSize(R.dimen.camera_bottom_bar_margin);
            ObjectAnimator shutterButtonAnim = ObjectAnimator.ofFloat(shutterButton, "translationY", 0.0F, value);

            animatorSet = new AnimatorSet();
            animatorSet.setDuration(200L);
            animatorSet.playTogether(scaleX, scaleY, shutterButtonAnim, topControlsAnim, discreteScrollViewAnim,
                    recordTimeTextAnim, modeControlsAnim, zoomControlsAnim, translateAnim);
            // RecordTransitionAnimatorListener receives the panel and the callback, to be run when
            // the slide ends.
            animatorSet.addListener(new RecordTransitionAnimatorListener(this, toShow, onEnd));
            animatorSet.start();
            return true;
        }
        return false;
    }

    /**
     * Raises the watermark above its panel while the panel is open and puts it back when closed;
     * the margin is only rewritten when it changes.
     */
    public final void updateWatermarkLayout(boolean show) {
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) watermarkContainer.getLayoutParams();
        int bottom;
        // When opening, the watermark is lifted only if it is lower than the panel's height; then
        // it sits coo_preview_watermark_margin_image above the panel.
        if (show && layoutParams.bottomMargin < watermarkPanel.getHeight()) {
            int height = watermarkPanel.getHeight();
            bottom = getResources().getDimensionPixelSize(R.dimen.coo_preview_watermark_margin_image) + height;
        } else {
            bottom = Math.max(getResources().getDimensionPixelSize(R.dimen.coo_preview_watermark_margin_image)
                    + previewBottom, bottomMarginBase);
        }
        if (bottom != layoutParams.bottomMargin) {
            layoutParams.bottomMargin = bottom;
            watermarkContainer.setLayoutParams(layoutParams);
        }
        // With no watermark the remove button shows the thumbnail icon and is visible only while
        // the panel is closed.
        if (watermarkIndex < 0) {
            watermarkRemoveButton.setImageResource(R.drawable.ic_watermark_ic_remove_thumbnail);
            watermarkRemoveButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        // The second remove button shows only when a watermark is chosen and the panel is closed;
        // the bottom bar is hidden while the panel is open.
        watermarkRemoveAltButton.setVisibility(watermarkIndex.intValue() >= 0 && !show ? View.VISIBLE : View.GONE);
        watermarkPanel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        bottomBar.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Tab 0 shows skin presets with the slider following beautyController; tab 1 shows face
     * adjustments with the slider bound to the selected item's argument and the reset text enabled
     * when any value is changed. Other tab numbers do nothing.
     */
    public final void onBeautyTabSelected(int tab) {
        if (tab == 0) {
            beautyResetView.setVisibility(View.GONE);
            beautyRecycleView.setAdapter(beautyController);
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                filterSeekbar.setVisibility(beautyController.active ? View.VISIBLE : View.INVISIBLE);
            }
            beautyResetText.setVisibility(View.INVISIBLE);
        } else if (tab == 1) {
            beautyResetView.setVisibility(View.VISIBLE);
            beautyRecycleView.setAdapter(beautyAdapter);
            // Scrolls to the item before the selection, e.g. selection 5 scrolls to 4.
            int position = Math.max(-1, beautyAdapter.selectedPosition - 1);
            beautyRecycleView.scrollToPosition(position);
            int selected = beautyAdapter.selectedPosition;
            // No selected item (-1) means no argument, so the slider is hidden.
            if (selected != -1) {
                SelesParameters.FilterArg filterArg =
                        beautyParameters.getFilterArg(FaceBeautyDefaults.paramKeys.get(selected));
                filterSeekbar.setFilterArg(filterArg);
                if (beautyPanel.getVisibility() == View.VISIBLE) {
                    filterSeekbar.setVisibility(beautyAdapter.enabled ? View.VISIBLE : View.INVISIBLE);
                }
            } else {
                filterSeekbar.setVisibility(View.INVISIBLE);
            }
            beautyResetText.setVisibility(View.VISIBLE);
            beautyResetText.setEnabled(beautyAdapter.hasChanges());
        }
    }

    /**
     * Switches between camera, video and other modes, adjusting speed, timer and progress
     * controls, then reapplies the flash for the mode. Unchanged modes return at once, without
     * touching the flash.
     */
    public final void setCaptureMode(MediaTab mode) {
        MediaTab newMode = mode;
        // A pending mode wins over the requested one and is used once.
        if (pendingMode != null) {
            newMode = pendingMode;
            pendingMode = null;
        }

        if (cameraMode == newMode) {
            return;
        }

        cameraMode = newMode;

        switch (newMode) {
            case CAMERA:
                speedButton.setVisibility(View.GONE);
                timerButton.setVisibility(View.VISIBLE);
                speedBar.setVisibility(View.GONE);
                shutterButton.setShowProgress(false);
                break;
            // Video shows the speed bar only if the user left it open, closes the ratio/timer grid
            // in favour of the top bar, and turns on the shutter's progress ring.
            case VIDEO:
                speedButton.setVisibility(View.VISIBLE);
                timerButton.setVisibility(View.GONE);
                speedBar.setVisibility(speedViewVisible ? View.VISIBLE : View.GONE);
                if (gridRecyclerView.getVisibility() == View.VISIBLE) {
                    topBar.setVisibility(View.VISIBLE);
                    gridRecyclerView.setVisibility(View.INVISIBLE);
                }
                shutterButton.setShowProgress(true);
                break;
            default:
                speedBar.setVisibility(View.GONE);
                shutterButton.setShowProgress(false);
                break;
        }

        // Modes other than camera and video force the flash off without saving; those two restore
        // the stored mode by its enum ordinal.
        if (cameraMode != MediaTab.CAMERA && cameraMode != MediaTab.VIDEO) {
            applyFlashMode(false, CameraConfigs.CameraFlash.Off);
        } else {
            applyFlashMode(false, CameraConfigs.CameraFlash.values()[getIntPref("pref_camera_flashmode_key",
                    CameraConfigs.CameraFlash.Off.ordinal())]);
        }
    }

    /**
     * Builds the skin filter for a mode from prefs keyed by mode name plus parameter, e.g. Beauty
     * reads "Beautywhitening". It copies values into that mode's builder, stores the arguments as
     * skinParameters, marks the mode and applies the skin pipeline.
     */
    public final void mapBeautyMode(BeautyMode mode) {
        float whitening = preferences.getFloat(mode.name() + "whitening", 0.3F);
        float smoothing = preferences.getFloat(mode.name() + "smoothing", 0.8F);

        // A fresh parameter set each time, so values of the previous mode do not carry over.
        SelesParameters filterParameters = new SelesParameters();
        filterParameters.appendFloatArg("whitening", whitening);
        SelesParameters.FilterArg arg = filterParameters.getFilterArg("whitening");
        if (arg != null) {
            arg.setDefaultValue(0.3F);
        }
        filterParameters.appendFloatArg("smoothing", smoothing);
        SelesParameters.FilterArg smoothingArg = filterParameters.getFilterArg("smoothing");
        if (smoothingArg != null) {
            smoothingArg.setDefaultValue(0.8F);
        }

        // SkinNatural and SkinMoist add ruddy (default 0.4); Beauty adds sharpen (default 0.6).
        // Builders are created when still null, e.g. before initBeautyPanel has run.
        switch (mode) {
            case SkinNatural: {
                float ruddy = preferences.getFloat(mode.name() + "ruddy", 0.4F);
                BeautyParams params = beautyParams;
                if (params.skinNaturalBuilder == null) {
                    params.skinNaturalBuilder = new LorviniaImageFilter.SkinNaturalPropertyBuilder();
                }
                params.skinNaturalBuilder.smoothing = smoothing;
                params.skinNaturalBuilder.fair = whitening;
                params.skinNaturalBuilder.ruddy = ruddy;

                SelesParameters.FilterArg ruddyArg = filterParameters.getFilterArg("ruddy");
                if (ruddyArg != null) {
                    ruddyArg.setValue(ruddy);
                } else {
                    filterParameters.appendFloatArg("ruddy", ruddy, 0.0F, 1.0F);
                }

                ruddyArg = filterParameters.getFilterArg("ruddy");
                if (ruddyArg != null) {
                    ruddyArg.setDefaultValue(0.4F);
                }
                break;
            }
            case SkinMoist: {
                float ruddy = preferences.getFloat(mode.name() + "ruddy", 0.4F);
                BeautyParams params = beautyParams;
                if (params.skinHazyBuilder == null) {
                    params.skinHazyBuilder = new LorviniaImageFilter.SkinHazyPropertyBuilder();
                }
                params.skinHazyBuilder.smoothing = smoothing;
                params.skinHazyBuilder.fair = whitening;
                params.skinHazyBuilder.ruddy = ruddy;

                SelesParameters.FilterArg ruddyArgMoist = filterParameters.getFilterArg("ruddy");
                if (ruddyArgMoist != null) {
                    ruddyArgMoist.setValue(ruddy);
                } else {
                    filterParameters.appendFloatArg("ruddy", ruddy, 0.0F, 1.0F);
                }

                ruddyArgMoist = filterParameters.getFilterArg("ruddy");
                if (ruddyArgMoist != null) {
                    ruddyArgMoist.setDefaultValue(0.4F);
                }
                break;
            }
            case Beauty: {
                float sharpen = preferences.getFloat(mode.name() + "sharpen", 0.6F);
                BeautyParams params = beautyParams;
                if (params.beautyBuilder == null) {
                    params.beautyBuilder = new LorviniaBeautFaceV2Filter.PropertyBuilder();
                }
                params.beautyBuilder.smoothing = smoothing;
                params.beautyBuilder.whiten = whitening;
                params.beautyBuilder.sharpen = sharpen;

                SelesParameters.FilterArg sharpenArg = filterParameters.getFilterArg("sharpen");
                if (sharpenArg != null) {
                    sharpenArg.setValue(sharpen);
                } else {
                    filterParameters.appendFloatArg("sharpen", sharpen, 0.0F, 1.0F);
                }

                sharpenArg = filterParameters.getFilterArg("sharpen");
                if (sharpenArg != null) {
                    sharpenArg.setDefaultValue(0.6F);
                }
                break;
            }
            default:
                break;
        }

        // The listener is attached after all arguments exist, so building them does not fire it.
        filterParameters.setListener(new MenuAndFilterHandler(this));
        skinParameters = filterParameters;
        beautyParams.mode = mode;
        updateBeautySelectedState();

        ((CameraActivity) getDelegate()).applyFilter(new SkinFaceFilterPipelineWithGuard(this));
    }

    /**
     * Takes the shot at once; when applyFlashMode enabled the front-camera screen flash, a 500 ms
     * ValueAnimator with BrightnessAnimatorListener is started just before the capture request.
     */
    public final void takePhotoWithTimer() {
        if (flashTorchEnabled) {
            ValueAnimator animator = ValueAnimator.ofInt(1, 2);
            animator.setDuration(500L);
            animator.addListener(new BrightnessAnimatorListener(this));
            animator.start();
        }

        // stickerRecycleView is told a capture happened right after the request is made.
        tuCamera.shotPhoto();
        stickerRecycleView.onCapture();
    }

    /**
     * The mode label leaving the centre loses its selection and shrinks back to normal size over
     * 100 ms.
     */
    @Override
    public final void onScrollStart(CameraModeAdapter.ModeHolder holder, int adapterPosition) {
        holder.binding.button.setSelected(false);
        holder.binding.button.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
    }

    /**
     * Lights the beauty button when face shape or reshape values differ from default, or when the
     * active skin mode has any non-zero value among its three settings. With no mode set the
     * button is off.
     */
    public final void updateBeautySelectedState() {
        TextView button = beautyToggleButton;
        if (button == null) {
            return;
        }
        BeautyParams params = beautyParams;
        boolean selected = false;
        if (!params.isPlasticChanged() && !params.isReshapeChanged()) {
            if (params.mode != null) {
                switch (params.mode) {
                    case SkinNatural: {
                        LorviniaImageFilter.SkinNaturalPropertyBuilder builder = params.skinNaturalBuilder;
                        selected = builder != null && !(NumberUtils.isZero(builder.smoothing)
                                && NumberUtils.isZero(builder.fair)
                                && NumberUtils.isZero(builder.ruddy));
                        break;
                    }
                    case SkinMoist: {
                        LorviniaImageFilter.SkinHazyPropertyBuilder builder = params.skinHazyBuilder;
                        selected = builder != null && !(NumberUtils.isZero(builder.smoothing)
                                && NumberUtils.isZero(builder.fair)
                                && NumberUtils.isZero(builder.ruddy));
                        break;
                    }
                    case Beauty: {
                        LorviniaBeautFaceV2Filter.PropertyBuilder builder = params.beautyBuilder;
                        selected = builder != null && !(NumberUtils.isZero(builder.smoothing)
                                && NumberUtils.isZero(builder.whiten)
                                && NumberUtils.isZero(builder.sharpen));
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            selected = true;
        }
        button.setSelected(selected);
    }

    /**
     * Applies a filter option: its string args become float arguments (range 0 to 1 when new) and
     * double entries in mapBuilder. A null option or position -1 clears the filter. Nothing
     * happens without a camera.
     */
    @Override
    public final void onFilterSelected(FilterOption option, int position, boolean force) {
        if (tuCamera == null) {
            return;
        }
        if (option != null && position != -1) {
            SelesParameters parameters = new SelesParameters(option.code, SelesParameters.FilterModel.Filter);
            filterParameters = parameters;
            BeautyParams params = beautyParams;
            if (params.mapBuilder == null) {
                params.mapBuilder = new LorviniaImageFilter.MapPropertyBuilder();
            }
            Map args = option.args;
            for (Object item : args.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                // Each value must parse as a number; otherwise parseFloat throws and the filter is
                // not applied.
                float value = Float.parseFloat((String) entry.getValue());
                SelesParameters.FilterArg filterArg = parameters.getFilterArg(key);
                if (filterArg != null) {
                    filterArg.setValue(value);
                } else {
                    parameters.appendFloatArg(key, value, 0.0F, 1.0F);
                }
                Map pars = params.mapBuilder.pars;
                pars.put(entry.getKey(), Double.parseDouble((String) entry.getValue()));
            }

            ((CameraActivity) getDelegate()).applyFilter(new SetFilterOptionAction(this, option));
            paramsConfigView.setFilterArgs(filterParameters.getArgs());
            // Later selections fade the filter's localized name out over 2.5 s.
            if (!isFirstFilterChange) {
                // Shows the name of the filter just selected
                String name = TuSdkContext.getString(
                        new StringBuilder("lsq_filter_").append(option.code).toString());
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setAnimationListener(new PanelAnimationListener(this));
                animation.setDuration(2500L);
                animation.setInterpolator(new AnimationInterpolator());
                filterNameText.setText(name);
                filterNameText.startAnimation(animation);
            } else {
                // The first selection only lifts paramsConfigView above the sub menu, by the same
                // rule as the other sliders.
                if (paramsConfigView.getVisibility() == View.VISIBLE) {
                    int margin = getResources().getDimensionPixelSize(R.dimen.coo_filter_seekbar_margin_default);
                    int translation = previewBottom - bottomSubMenu.getHeight() - margin;
                    paramsConfigView.setTranslationY(translation > 0 ? -translation : 0.0F);
                }
                isFirstFilterChange = false;
            }

            // Slider changes to the new arguments are passed back through FilterParamsListener.
            filterParameters.setListener(new FilterParamsListener(this));
            filterToggleButton.setSelected(true);
            if (stickerRecycleView.getVisibility() == View.VISIBLE) {
                paramsConfigView.setVisibility(View.VISIBLE);
            }
            return;
        }

        ((CameraActivity) getDelegate()).applyFilter(ClearFilterAction.INSTANCE);
        // With no filter the parameter view is hidden while the filter list is showing.
        if (stickerRecycleView.getVisibility() == View.VISIBLE) {
            paramsConfigView.setVisibility(View.INVISIBLE);
        }
        filterToggleButton.setSelected(false);
    }

    /**
     * Sets the flash and its button icon. Skipped during setup or without a running camera.
     * Exceptions from the camera are logged and swallowed.
     */
    public final void applyFlashMode(boolean saveToPrefs, CameraConfigs.CameraFlash flashMode) {
        // releaseCountDown sets isSettingUp, so flash calls made before applySettings are dropped.
        if (isSettingUp) {
            return;
        }

        TuCamera camera = tuCamera;
        if (camera == null || camera.getStatus() == CameraConfigs.CameraState.STOP) {
            return;
        }

        try {
            flashTorchEnabled = false;
            boolean frontFacing = tuCamera.getFacing() == CameraConfigs.CameraFacing.Front;
            boolean isSupported = tuCamera.cameraParams().canSupportFlash();
            // Without hardware flash, a front camera in photo mode keeps the button and turns any
            // non-Off mode into a screen flash for takePhotoWithTimer; any other case is forced to
            // Off with the button hidden.
            if (!isSupported) {
                if (frontFacing && cameraMode == MediaTab.CAMERA) {
                    flashButton.setVisibility(View.VISIBLE);
                    switch (flashMode) {
                        case On:
                        case Auto:
                        case Always:
                        case Torch:
                            flashTorchEnabled = true;
                            break;
                        default:
                            break;
                    }
                } else {
                    flashMode = CameraConfigs.CameraFlash.Off;
                    flashButton.setVisibility(View.GONE);
                }
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }

            // The mode is saved after that forcing, so an unsupported camera stores Off.
            if (saveToPrefs) {
                int value = flashMode.ordinal();
                DelegatingPreferences p = preferences;
                if (p != null) {
                    p.putInt("pref_camera_flashmode_key", value);
                }
            }

            if (isSupported) {
                tuCamera.cameraParams().setFlashMode(flashMode);
            }

            // Only Off, On and Torch have icons; other modes pass -1.
            int flashIcon;
            switch (flashMode) {
                case Off:
                    flashIcon = R.drawable.ic_flash_off;
                    break;
                case On:
                    flashIcon = R.drawable.ic_flash_on;
                    break;
                case Torch:
                    flashIcon = R.drawable.ic_flash_on;
                    break;
                default:
                    flashIcon = -1;
                    break;
            }
            flashButton.setCompoundDrawablesWithIntrinsicBounds(0, flashIcon, 0, 0);
        } catch (Exception e) {
            // A failing camera call leaves flashTorchEnabled false, since it is reset before
            // anything else.
            TextMeasure.logError("RecordView", " flash error : ", e);
        }
    }

    /**
     * The newly centred label grows to 1.1 from its centre over 100 ms, and SelectTextRunnable
     * runs when it finishes.
     */
    @Override
    public final void onScrollEnd(CameraModeAdapter.ModeHolder holder, int adapterPosition) {
        View titleView = holder.binding.button;
        titleView.setPivotX(titleView.getWidth() * 0.5F);
        titleView.setPivotY(titleView.getHeight() * 0.5F);
        holder.binding.button.animate().scaleX(1.1F).withEndAction(new app.ui.adapter.SelectTextRunnable(holder))
                .scaleY(1.1F).setDuration(100L).start();
    }

    /**
     * Shows the recommended-item count on the badge, hidden when 0 or below.
     */
    public final void updateFavoriteCount() {
        TextView badge = countdownBadgeText;
        if (badge != null) {
            badge.setVisibility(AdsChecker.getRecommendCount() <= 0 ? View.GONE : View.VISIBLE);
            countdownBadgeText.setText("" + AdsChecker.getRecommendCount());
        }
    }

    /**
     * Maps recorder states to the UI: Recording hides the controls and shows the time; Paused
     * syncs the progress marks; RecordCompleted pauses; the save states toast and, when done,
     * restore the shutter and clear isSaving.
     */
    public final void onRecordStatusChanged(RecordingState status) {
        if (status == RecordingState.Recording) {
            shutterButton.setShowPause(true);
            setViewVisibleOnRecordStatus(false);
            setActionbarVisible(false);
            recordTimeText.setVisibility(View.VISIBLE);
        } else if (status == RecordingState.Paused) {
            // The delegate's count is compared with the shutter's marks: more segments adds a mark
            // at the current progress (clamped to 0..maxProgress, never twice), fewer removes the
            // last, e.g. 3 segments and 2 marks adds one.
            if (((CameraActivity) getDelegate()).queryIntValue() > shutterButton.getHoldProgressSize()) {
                ProgressRecordImageButton button = shutterButton;
                int progress = RangesKt.coerceIn(button.getCurrentProgress(), 0, button.maxProgress);
                if (!button.holdProgressList.contains(progress)) {
                    button.holdProgressList.add(Integer.valueOf(progress));
                    if (button.showProgress) {
                        button.postInvalidate();
                    }
                }
            } else if (((CameraActivity) getDelegate()).queryIntValue() < shutterButton.getHoldProgressSize()) {
                shutterButton.removeLastProgress();
            }

            shutterButton.setShowPause(false);
            setViewVisibleOnRecordStatus(true);
            // With no recorded segments left, the top bar comes back as well.
            if (((CameraActivity) getDelegate()).queryIntValue() <= 0) {
                setActionbarVisible(true);
            }
        } else if (status == RecordingState.RecordCompleted) {
            // Completion (e.g. the time limit) submits a pause to the processor and stops showing
            // pause.
            VideoProcessor processor = ((CameraActivity) getDelegate()).cameraBridge;
            if (processor != null) {
                processor.summitOnCoroutine(new PauseRecordingCoroutine(null));
            }

            shutterButton.setShowPause(false);
            Toast.makeText(activity, R.string.video_recording_stopped, Toast.LENGTH_SHORT).show();
        } else if (status == RecordingState.Saving) {
            Toast.makeText(activity, R.string.saving, Toast.LENGTH_SHORT).show();
        } else if (status == RecordingState.SaveCompleted) {
            Toast.makeText(activity, R.string.lsq_video_save_ok, Toast.LENGTH_SHORT).show();
            setViewVisibleOnRecordStatus(true);
            // Clearing isSaving re-enables the shutter and record touches.
            isSaving = false;
            shutterButton.setVisibility(View.VISIBLE);
            savingView.setVisibility(View.GONE);
        } else if (status == RecordingState.SaveFailed) {
            Toast.makeText(activity, R.string.fenvaro_save_video_failed_dlg_title, Toast.LENGTH_SHORT).show();
            setViewVisibleOnRecordStatus(true);
            shutterButton.setVisibility(View.VISIBLE);
            savingView.setVisibility(View.GONE);
            isSaving = false;
        } else if (status == RecordingState.RecordTimeOut) {
            Toast.makeText(activity, R.string.lsq_max_audio_record_time, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hiding also drops the image drawable; the bitmap itself is freed by discardPreviewPhoto.
     */
    public final void setPreviewVisible(boolean visible) {
        if (!visible) {
            previewImage.setImageDrawable(null);
        }
        previewPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reset, label and icon are enabled only when face shape or reshape values differ from
     * default; the label reads "beauty on" or "off" to match.
     */
    public final void updateBeautyEnabled() {
        boolean enabled = beautyParams.isPlasticChanged() || beautyParams.isReshapeChanged();
        View resetView = beautyResetView;
        if (resetView != null) {
            resetView.setEnabled(enabled);
        }
        TextView label = beautyLabelText;
        if (label != null) {
            label.setEnabled(enabled);
            beautyLabelText.setText(enabled ? R.string.beauty_on : R.string.beauty_off);
        }
        View icon = beautyIconView;
        if (icon != null) {
            icon.setEnabled(enabled);
        }
    }

    /**
     * Tapping the selected filter again shows or hides its parameter view while the filter list is
     * open.
     */
    @Override
    public final void onSelectedFilterClicked() {
        if (stickerRecycleView.getVisibility() == View.VISIBLE) {
            View view = paramsConfigView;
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * A sticker is selected when its group id equals currentGroupId, so every item of the selected
     * group matches.
     */
    @Override
    public final boolean isSelected(ItemData data) {
        long groupId = ((StickerItem) data).stickerGroup.groupId;
        return currentGroupId == groupId;
    }

    /**
     * Positions beyond modeList are ignored.
     */
    @Override
    public final void onCurrentItemChanged(CameraModeAdapter.ModeHolder holder, int position) {
        if (modeList.size() > position) {
            setCaptureMode((MediaTab) modeList.get(position));
        }
    }

    /**
     * Dispatches every button in this view by id, after a click throttle.
     */
    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Both camera switch buttons get a 1500 ms window and other ids 500 ms; clicks inside the
        // window are dropped.
        if (ClickThrottle.isClickedWithin(id != R.id.lsq_switchButton && view.getId() != R.id.btn_recording_switch
                ? 500L : 1500L)) {
            return;
        }
        if (id == R.id.lsq_closeButton) {
            if (getDelegate() != null) {
                ((CameraActivity) getDelegate()).finish();
            }
        } else if (id == R.id.coo_ratio_btn) {
            if (tuCamera == null) {
                return;
            }

            // The stored ratio defaults to FourThree.
            String name = AspectRatio.FourThree.name();
            DelegatingPreferences p = preferences;
            if (p != null) {
                name = p.getString("pref_camera_picture_ratio_key", name);
            }

            // The ratio menu is built once: icons of ratios whose min exceeds that of the wrap
            // size's ratio are removed. Later opens only update the selection and tint.
            SubMenuAdapter subMenuAdapter = ratioAdapter;
            if (subMenuAdapter == null) {
                List<Integer> data = SubMenuAdapter.iconOptions(0);
                TuSdkSize wrapSize = regionHandler.getWrapSize();
                if (wrapSize == null) {
                    return;
                }

                // The wrap size's sides are swapped, as in layoutPreview.
                AspectRatio ratio = AspectRatio.of(wrapSize.height, wrapSize.width);
                for (AspectRatio r : SubMenuAdapter.ratios) {
                    if (r.min > ratio.min) {
                        data.remove(Integer.valueOf(SubMenuAdapter.ratioIcon(r)));
                    }
                }

                if (data.isEmpty()) {
                    return;
                }

                // An empty icon list means no ratio fits, and nothing opens.
                ratioAdapter = new SubMenuAdapter(0, SubMenuAdapter.ratioIcon(AspectRatio.valueOf(name)), this, data,
                        uiTintList);
            } else {
                subMenuAdapter.selectedIcon = SubMenuAdapter.ratioIcon(AspectRatio.valueOf(name));
                ratioAdapter.tint = uiTintList;
            }

            if (ratioAdapter.getItemCount() <= 0) {
                return;
            }

            // The grid expands from the centre of the ratio button, with one column per item.
            ListLayoutAnimation animation = listLayoutAnimation;
            animation.pivotX = ratioButton.getWidth() / 2.0F + ratioButton.getX();
            gridRecyclerView.setLayoutAnimation(listLayoutAnimation);
            topBar.setVisibility(View.INVISIBLE);
            gridRecyclerView.setVisibility(View.VISIBLE);
            // The grid replaces the top bar until closed by setActionbarVisible or a mode change.
            gridRecyclerView.setLayoutManager(new GridLayoutManager(activity, ratioAdapter.getItemCount()));
            RecyclerView recyclerView = gridRecyclerView;
            recyclerView.setLayoutFrozen(false);
            recyclerView.swapAdapter(ratioAdapter, true);
            recyclerView.requestLayout();
        } else if (id == R.id.lsq_switchButton || id == R.id.btn_recording_switch) {
            // rotateCamera is only reached through the 1500 ms throttle above.
            TuCamera camera = tuCamera;
            if (camera != null) {
                camera.rotateCamera();
            }
        } else if (id == R.id.coo_beauty_btn || id == R.id.btn_recording_beauty) {
            if (tuCamera == null) {
                return;
            }
            toggleBeautyPanel();
            setSpeedViewVisible(false);
            // Opening the beauty, filter or sticker panel turns off tap-to-focus and hides the
            // speed bar.
            getFocusTouchView().focusEnabled = false;
        } else if (id == R.id.lsq_speedButton) {
            if (tuCamera == null) {
                return;
            }
            hideSubMenu();
            // The speed bar toggles, closing any open sub menu first.
            setSpeedViewVisible(speedBar.getVisibility() == View.GONE);
        } else if (id == R.id.lsq_tab_filter_btn || id == R.id.btn_recording_filter) {
            if (tuCamera == null) {
                return;
            }
            toggleRecordSubMenu();
            setSpeedViewVisible(false);
            getFocusTouchView().focusEnabled = false;
        } else if (id == R.id.lsq_stickerWrap || id == R.id.btn_recording_sticker) {
            if (tuCamera == null) {
                return;
            }
            toggleStickerPanel();
            setSpeedViewVisible(false);
            getFocusTouchView().focusEnabled = false;
        } else if (id == R.id.btn_recording_rollback) {
            // Rollback removes the last recorded segment: the processor is popped synchronously
            // and returns the remaining length, which becomes the shown time.
            long duration = 0L;
            if (((CameraActivity) getDelegate()).queryIntValue() > 0) {
                VideoProcessor processor = ((CameraActivity) getDelegate()).cameraBridge;
                if (processor != null) {
                    try {
                    // runBlocking makes the main thread wait for the pop, so the time and progress
                    // are updated from the real result.
                    duration = ((Number) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new PopFragmentCoroutine(processor, null))).longValue();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                shutterButton.removeLastProgress();
                recordTimeText.setText(formatRecordTime(duration));
                recordedTimeMillis = duration;
                // With no segments left the idle controls return.
                if (((CameraActivity) getDelegate()).queryIntValue() == 0) {
                    setActionbarVisible(true);
                    setViewVisibleOnRecordStatus(true);
                }
            }
        } else if (id == R.id.btn_recording_confirm) {
            RecordDelegate recordDelegate = delegate;
            if (recordDelegate != null && ((CameraActivity) recordDelegate).queryIntValue() > 0) {
                // Confirm stops recording and shows the saving view; isSaving stays true until
                // onRecordStatusChanged gets SaveCompleted or SaveFailed.
                isSaving = true;
                VideoProcessor processor = ((CameraActivity) delegate).cameraBridge;
                if (processor != null) {
                    processor.summitOnCoroutine(new StopRecordingContinuation(null));
                }
                shutterButton.resetProgress();
                setActionbarVisible(true);
                recordedTimeMillis = 0L;
                recordTimeText.setText(formatRecordTime(0L));
                modeControls.setVisibility(View.GONE);
                shutterButton.setVisibility(View.INVISIBLE);
                savingView.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.btn_recording_cancel) {
            // Cancel behaves like the back key.
            handleBackPressed();
        } else if (id == R.id.coo_gallery) {
            RecordDelegate recordDelegate = delegate;
            if (recordDelegate != null) {
                ImageView gallery = galleryButton;
                CameraActivity cameraActivity = (CameraActivity) recordDelegate;
                // Gallery opens through a permission request with rationale, and
                // CameraDetailOpener runs once it is granted.
                PermissionHelper.requestWithRationale(cameraActivity, cameraActivity.permissionHelper,
                        new CameraDetailOpener(cameraActivity, gallery), Permissions.galleryPermissions, false);
            }
        } else if (id == R.id.lsq_backButton) {
            // Both preview buttons go through showAdOrRun, which runs the given callbacks.
            PermissionHelper.showAdOrRun(activity, new RecordViewCallbacks(this), true);
        } else if (id == R.id.lsq_saveImageButton) {
            PermissionHelper.showAdOrRun(activity, new RecordViewResumeCallbacks(this), true);
        } else if (id == R.id.lsq_edit_image_btn) {
            // Edit saves the preview bitmap on an IO thread and passes the result to
            // ShareResultConsumer on the main thread; its finally action does nothing.
            Bitmap bitmap = previewBitmap;
            SaveBitmapToUriAction action = new SaveBitmapToUriAction(this, bitmap);
            Action finallyAction = () -> { };
            ShareResultConsumer onSuccess = new ShareResultConsumer(this);
            ErrorToastConsumer onError = new ErrorToastConsumer(this);
            Single.create(action).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD)
                    .doFinally(finallyAction).subscribe(onSuccess, onError);
        } else if (id == R.id.co_share_btn) {
            // Share saves the preview bitmap to a file on an IO thread and hands it to
            // ShareImageConsumer.
            Bitmap bitmap = previewBitmap;
            SaveBitmapToFileAction action = new SaveBitmapToFileAction(this, bitmap);
            ShareImageConsumer onSuccess = new ShareImageConsumer(this);
            ShowErrorToastConsumer onError = new ShowErrorToastConsumer(this);
            Single.create(action).subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD).subscribe(onSuccess, onError);
        } else if (id == R.id.co_sticker_none) {
            clearStickerSelection();
        } else if (id == R.id.coo_flash_btn) {
            if (tuCamera == null) {
                return;
            }
            // The button cycles between Off and Torch only: a stored Off, also the default,
            // becomes Torch and anything else becomes Off; both are saved.
            CameraConfigs.CameraFlash flash = CameraConfigs.CameraFlash.Off;
            if (getIntPref("pref_camera_flashmode_key", flash.ordinal()) == flash.ordinal()) {
                applyFlashMode(true, CameraConfigs.CameraFlash.Torch);
            } else {
                applyFlashMode(true, flash);
            }
        } else if (id == R.id.coo_countdown_btn) {
            if (tuCamera == null) {
                return;
            }
            // The timer menu is built once from its fixed options and later only gets the current
            // selection and tint.
            int value = getIntPref("pref_camera_timer_key", 0);
            SubMenuAdapter subMenuAdapter = timerAdapter;
            if (subMenuAdapter == null) {
                timerAdapter = new SubMenuAdapter(2, SubMenuAdapter.timerIcon(value), this,
                        SubMenuAdapter.iconOptions(2), uiTintList);
            } else {
                subMenuAdapter.selectedIcon = SubMenuAdapter.timerIcon(value);
                timerAdapter.tint = uiTintList;
            }

            ListLayoutAnimation animation = listLayoutAnimation;
            animation.pivotX = timerButton.getWidth() / 2.0F + timerButton.getX();
            gridRecyclerView.setLayoutAnimation(listLayoutAnimation);
            topBar.setVisibility(View.INVISIBLE);
            gridRecyclerView.setVisibility(View.VISIBLE);
            gridRecyclerView.setLayoutManager(new GridLayoutManager(activity, timerAdapter.getItemCount()));
            RecyclerView recyclerView = gridRecyclerView;
            recyclerView.setLayoutFrozen(false);
            recyclerView.swapAdapter(timerAdapter, true);
            recyclerView.requestLayout();
        } else if (id == R.id.coo_exit_submenu) {
            hideSubMenu();
        } else if (id == R.id.coo_reset_submenu) {
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                // Reset on tab 0 turns skin beauty off at once; on tab 1 it asks for confirmation
                // before resetting face values.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    beautyListener.onBeautyOff();
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                    builder.setTitle(R.string.lsq_text_beauty_type);
                    builder.setMessage(R.string.lsq_reset_beauty_plastic_hit);
                    builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
                    builder.setPositiveButton(android.R.string.ok,
                            new PlasticResetClickListener(beautySelectionListener));
                    builder.show();
                }
            }
        } else if (id == R.id.co_beauty_reshape_none) {
            // Clearing face values also asks for confirmation, and only while the beauty panel is
            // open.
            if (beautyPanel.getVisibility() == View.VISIBLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                        android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(R.string.lsq_text_beauty_type);
                builder.setMessage(R.string.lsq_clear_beauty_plastic_hit);
                builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
                builder.setPositiveButton(android.R.string.ok, new PlasticApplyClickListener(beautySelectionListener));
                builder.show();
            }
        } else if (id == R.id.co_more_setting_btn) {
            // Opening or closing more settings also hides the exposure slider at once and turns
            // off tap-to-focus.
            moreSettingsPanel.setVisibility(moreSettingsPanel.getVisibility() != View.VISIBLE
                    ? View.VISIBLE : View.INVISIBLE);
            eventHandler.removeMessages(MSG_SHOW_EXPOSURE);
            eventHandler.removeMessages(MSG_HIDE_EXPOSURE);
            eventHandler.sendEmptyMessage(MSG_HIDE_EXPOSURE);
            getFocusTouchView().focusEnabled = false;
        } else if (id == R.id.more_settings_btn) {
            // Settings open only when the shape provider and its config exist.
            ShapeProvider provider = ShapeProvider.getInstance();
            if (provider != null && provider.getConfig() != null) {
                Activity activity = this.activity;
                if (activity != null) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    intent.putExtra("show_style_dialog", false);
                    activity.startActivity(intent);
                }
            }
        } else if (id == R.id.more_touch_shutter_btn) {
            // Each toggle flips its button and saves the new state; grid lines and HD preview also
            // take effect at once.
            boolean select = !touchShutterToggle.isSelected();
            touchShutterToggle.setSelected(select);
            savePreferenceBoolean("pref_camera_shutter_touch", select);
        } else if (id == R.id.more_grid_line_btn) {
            boolean selected = !gridLineToggle.isSelected();
            gridLineToggle.setSelected(selected);
            savePreferenceBoolean("pref_camera_guide_line", selected);
            GuideLineView guideView = guideLineView;
            if (guideView != null) {
                guideView.setGuidesLine(selected);
            }
        } else if (id == R.id.more_hd_preview_btn) {
            boolean selected = !hdPreviewButton.isSelected();
            hdPreviewButton.setSelected(selected);
            savePreferenceBoolean("pref_camera_preview_key", selected);
            setScreenBrightness(selected);
        } else if (id == R.id.more_ad_btn) {
            activity.startActivity(new Intent(activity, GiftWithGameActivity.class));
        }
    }

    /**
     * Reacts only to changes of status. START lays out the preview once the view is measured;
     * START_PREVIEW focuses the centre. The new status is stored last, so each change is handled
     * once.
     */
    @Override
    public final void onStatusChanged(CameraConfigs.CameraState status, final TuCamera camera) {
        if (status != cameraState) {
            if (status == CameraConfigs.CameraState.START) {
                if (preferences != null) {
                    // Run once the view is laid out: the preview's layout reads the view's size.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            String ratioName = preferences.getString("pref_camera_picture_ratio_key",
                                    AspectRatio.FourThree.name());
                            // The stored ratio, FourThree by default, is turned into a size and
                            // laid out.
                            computePreviewLayout(ratioToSize(AspectRatio.valueOf(ratioName)));
                            applyFlashMode(false, CameraConfigs.CameraFlash.values()[getIntPref(
                                    "pref_camera_flashmode_key", CameraConfigs.CameraFlash.Off.ordinal())]);
                            // Shutter sound is on unless the preference turns it off.
                            camera.cameraShot().setDisableCaptureSound(
                                    !preferences.getBoolean("pref_camera_shutter_sound", true));
                            // Whether the camera can mute the shutter is recorded only the first
                            // time.
                            if (!preferences.contains("key_is_support_disable_shutter_sound")) {
                                preferences.putBoolean("key_is_support_disable_shutter_sound",
                                        camera.cameraBuilder().getInfo().canDisableShutterSound);
                            }
                            setExposure(camera);
                            ((CameraActivity) getDelegate()).postCallback(1000L, new CameraStartedAction(RecordView.this));
                        }
                    });
                }
            } else if (status == CameraConfigs.CameraState.START_PREVIEW) {
                // Centre focus is posted to the main thread; a failure is only logged.
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tuCamera.cameraFocus().setFocus(new PointF(0.5F, 0.5F), null);
                        } catch (Exception e) {
                            TextMeasure.logError("RecordView", " setFocus ", e);
                        }
                    }
                });
            }
        }

        cameraState = status;
    }

    /**
     * Selects a mode by code (0 camera, 1 video, 2 edit), moving the strip without animation; it
     * only acts while camera mode is active and ignores other codes.
     */
    public void setCameraMode(int mode) {
        if (cameraMode != MediaTab.CAMERA) {
            return;
        }
        if (mode == 0) {
            if (modeList.contains(MediaTab.CAMERA)) {
                discreteScrollView.scrollToPosition(modeList.indexOf(MediaTab.CAMERA));
            }
            setCaptureMode(MediaTab.CAMERA);
        } else if (mode == 1) {
            if (modeList.contains(MediaTab.VIDEO)) {
                discreteScrollView.scrollToPosition(modeList.indexOf(MediaTab.VIDEO));
            }
            setCaptureMode(MediaTab.VIDEO);
        } else if (mode == 2) {
            if (modeList.contains(MediaTab.EDIT)) {
                discreteScrollView.scrollToPosition(modeList.indexOf(MediaTab.EDIT));
            }
            setCaptureMode(MediaTab.EDIT);
        }
    }

    /**
     * Sets the slider's range to max + |min| with progress at max, e.g. limits -12 and 12 give max
     * 24 and progress 12, mid-bar; camera errors are logged.
     */
    public void setExposure(TuCamera camera) {
        if (camera == null) {
            return;
        }
        try {
            maxExposure = camera.cameraParams().getMaxExposureCompensation();
            minExposure = camera.cameraParams().getMinExposureCompensation();
            exposureSeekBar.setMax(maxExposure + Math.abs(minExposure));
            exposureSeekBar.setProgress(maxExposure);
        } catch (Exception e) {
            TextMeasure.logError("RecordView", "setExposure failed", e);
        }
    }

    /**
     * Hides the permission hint once a camera is set up.
     */
    public void setPermissionHintVisible(boolean visible) {
        View hint = permissionHint;
        if (hint != null) {
            hint.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Tabs use the list for text, and the indicator its enabled-and-selected colour, falling back
     * to the default colour.
     */
    public void setUIBottomTextColor(int id) {
        ColorStateList colorStateList = ColorUtils.getColorStateList(activity, id);
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(colorStateList.getColorForState(ENABLED_SELECTED_STATE_SET,
                colorStateList.getDefaultColor()));
    }

    /**
     * Tints the sub-menu controls with one state list.
     */
    public void setUITintBottom(int id) {
        ColorStateList colorStateList = ColorUtils.getColorStateList(activity, id);
        WordButtons.tint(filterToggleButton, colorStateList);
        WordButtons.tint(beautyToggleButton, colorStateList);
        ImageViewCompat.setImageTintList(stickerIcon, colorStateList);
        WordButtons.tint(exitSubmenuButton, colorStateList);
        ImageViewCompat.setImageTintList(beautyIconView, colorStateList);
        beautyLabelText.setTextColor(colorStateList);
        WordButtons.tint(beautyResetText, colorStateList);
        ImageViewCompat.setImageTintList(tintIcon8, colorStateList);
        ImageViewCompat.setImageTintList(tintIcon9, colorStateList);
        ImageViewCompat.setImageTintList(tintIcon10, colorStateList);
        WordButtons.tint(beautyCompareIcon, colorStateList);
    }

    /**
     * Tints the top controls and keeps the list in uiTintList, which the ratio and timer menus
     * reuse.
     */
    public void setUITintTop(int id) {
        ColorStateList colorStateList = ColorUtils.getColorStateList(activity, id);
        uiTintList = colorStateList;
        WordButtons.tint(menuSwitchIcon, colorStateList);
        WordButtons.tint(menuIcon3, colorStateList);
        WordButtons.tint(ratioButton, colorStateList);
        WordButtons.tint(speedButton, colorStateList);
        WordButtons.tint(menuIcon2, colorStateList);
        WordButtons.tint(flashButton, colorStateList);
        WordButtons.tint(timerButton, colorStateList);
        ImageViewCompat.setImageTintList(unusedView, colorStateList);
        ImageViewCompat.setImageTintList(moreTouchIcon, colorStateList);
        ImageViewCompat.setImageTintList(moreGridIcon, colorStateList);
        ImageViewCompat.setImageTintList(moreHdIcon, colorStateList);
        ImageViewCompat.setImageTintList(adButton, colorStateList);
    }

    /**
     * Hands a camera to this view and its focus view; a null camera marks it not ready.
     */
    public void setUpCamera(TuCamera camera) {
        setPermissionHintVisible(false);
        tuCamera = camera;
        isCameraReady = camera != null;
        getFocusTouchView().setCamera(tuCamera);
    }

    /**
     * With recorded segments (queryIntValue above 0) the top controls and mode strip stay hidden
     * and the record controls follow the flag; otherwise the top controls and strip follow it and
     * the record controls are hidden.
     */
    public void setViewVisibleOnRecordStatus(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        // Casts delegate without a null check, so the host must be set before this runs.
        if (((CameraActivity) delegate).queryIntValue() > 0) {
            topControls.setVisibility(View.INVISIBLE);
            if (bottomSubMenu.getVisibility() != View.VISIBLE) {
                modeControls.setVisibility(visibility);
                recordTimeText.setVisibility(View.VISIBLE);
            }
            zoomControls.setVisibility(visibility);
            View scrollView = discreteScrollView;
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            speedBar.setVisibility(View.GONE);
        } else {
            // Record controls are hidden in this branch; the speed bar returns only if the user
            // had opened it and controls are being shown.
            View scrollView = discreteScrollView;
            if (scrollView != null) {
                scrollView.setVisibility(visibility);
            }

            if (bottomSubMenu.getVisibility() != View.VISIBLE) {
                topControls.setVisibility(visibility);
            }

            zoomControls.setVisibility(View.GONE);
            modeControls.setVisibility(View.GONE);
            recordTimeText.setVisibility(View.GONE);
            speedBar.setVisibility(!visible || !speedViewVisible ? View.GONE : visibility);
        }
    }

    /**
     * Page 0 returns the live stickerList; later pages return their category's items; out-of-range
     * positions return null.
     */
    @Override
    public final List<ItemData> getGroupItems(int position) {
        if (position >= 0 && position < categoryList.size()) {
            if (position == 0) {
                return stickerList;
            }
            return ((ItemGroup) categoryList.get(position)).items;
        }
        return null;
    }

    /**
     * Picks, from roomiest to tightest, how preview, top bar, mode strip and shutter share the
     * view height, then passes the preview top, shutter margin, bottom margin and tint flags to
     * layoutPreview.
     */
    public final void computePreviewLayout(PreviewSize size) {
        int viewHeight = getViewSize().height;
        // Preview height is view width times size.aspect capped at the view height, e.g. width
        // 1080 and aspect 1.5 give 1620, which a 1500-tall view cuts to 1500.
        int previewHeight = Math.min((int) (getViewSize().width * size.aspect), viewHeight);
        int previewTop = topOffset;
        int topBarHeight = topBar.getHeight();
        int modeBarHeight = discreteScrollView.getHeight();
        int space8 = activity.getResources().getDimensionPixelSize(R.dimen.co_space_8);
        int barMargin = activity.getResources().getDimensionPixelSize(R.dimen.camera_bottom_bar_margin);
        // Shutter height is its width dimension plus 5 px; shutterArea adds the bottom bar margin
        // under it.
        int shutterHeight = activity.getResources().getDimensionPixelSize(R.dimen.camera_bottom_shutter_width) + 5;
        int shutterArea = shutterHeight + barMargin;
        RecordDelegate recordDelegate = delegate;
        int navigationHeight;
        if (recordDelegate != null) {
            navigationHeight = ((CameraActivity) recordDelegate).bottomInset;
        } else {
            navigationHeight = 0;
        }
        int bottomMargin = lastInset;
        // remaining is the height the preview leaves; free also deducts the top bar and topOffset;
        // required is what the roomy layout needs below: lastInset, shutter area and mode strip.
        int remaining = viewHeight - previewHeight;
        int free = remaining - topBarHeight - previewTop;
        int required = bottomMargin + 0 + shutterArea + modeBarHeight;

        boolean isFullScreen = true;
        boolean isTranslucentNavigation;
        boolean isStatusBarFullTransparent;
        boolean isHideBottomBar;
        int shutterMargin;
        // Tries the roomiest layout first and overlays more controls on the preview as space runs out
        layout:
        {
            // Roomy case: everything fits below the preview, and part of the spare height moves
            // the preview down. E.g. view 2000, preview 1440, top bar 120, topOffset 60, shutter
            // area 250, strip 80, inset 0: free 380 ≥ 330, extra 50.
            if (free >= required) {
                int extra = viewHeight - topBarHeight - previewTop - shutterArea - modeBarHeight - bottomMargin
                        - previewHeight;
                AspectRatio ratio = size.ratio;
                // 16:9, 3:2 and 4:3 move down by a quarter of the spare height, others by half;
                // the 50 above gives 12 for 4:3, so previewTop is 120 + 60 + 12 = 192.
                int shift = ratio != AspectRatio.SixteenNine && ratio != AspectRatio.ThreeTwo
                        && ratio != AspectRatio.FourThree ? extra / 2 : extra / 4;
                isTranslucentNavigation = false;
                isStatusBarFullTransparent = false;
                isHideBottomBar = false;
                previewTop = topBarHeight + previewTop + shift;
                shutterMargin = barMargin;
                isFullScreen = false;
            } else {
                // Tighter cases use the navigation inset: fullNeed fits shutter and mode strip
                // with a co_space_8 gap, compactNeed only the shutter with that gap.
                int navigationOffset = navigationHeight;
                int shutterNeed = navigationOffset + shutterHeight;
                int fullNeed = shutterNeed + modeBarHeight + space8;
                if (free < fullNeed) {
                    isStatusBarFullTransparent = false;
                    int compactNeed = shutterNeed + space8;
                    // Only the shutter fits under the top bar: it takes the leftover height as
                    // margin, and the strip switches to the full-screen tint.
                    if (free >= compactNeed) {
                        previewTop += topBarHeight;
                        shutterMargin = free - navigationHeight - shutterHeight;
                        isStatusBarFullTransparent = true;
                        isFullScreen = false;
                        isTranslucentNavigation = false;
                        isHideBottomBar = false;
                        bottomMargin = navigationHeight;
                    } else {
                        // Nothing fits under the top bar, so the tests now use remaining, which
                        // keeps the top bar's height and topOffset; leaving the overlay block puts
                        // the preview at the top (previewTop 0, full screen).
                        int areaNeed = navigationOffset + shutterArea + modeBarHeight;
                        overlay:
                        {
                            // remaining ≥ areaNeed keeps the normal margin; ≥ fullNeed squeezes
                            // shutter and strip; ≥ compactNeed (the statement after this chain)
                            // fits only the shutter, with the strip in the full-screen tint.
                            if (remaining >= areaNeed) {
                                shutterMargin = barMargin;
                            } else if (remaining >= fullNeed) {
                                shutterMargin = remaining - navigationHeight - shutterHeight - modeBarHeight;
                            } else {
                                // Even the shutter does not fit; belowTop, the height under
                                // topOffset, is tested against the same three needs, each ending
                                // the layout with an opaque navigation bar.
                                if (remaining < compactNeed) {
                                    int belowTop = remaining - previewTop;
                                    if (belowTop >= areaNeed) {
                                        shutterMargin = barMargin;
                                        isStatusBarFullTransparent = false;
                                        isTranslucentNavigation = false;
                                        isHideBottomBar = false;
                                        bottomMargin = navigationHeight;
                                        break layout;
                                    }
                                    if (belowTop >= fullNeed) {
                                        shutterMargin = viewHeight - previewTop - previewHeight - navigationHeight
                                                - shutterHeight - modeBarHeight;
                                        isStatusBarFullTransparent = false;
                                        isTranslucentNavigation = false;
                                        isHideBottomBar = false;
                                        bottomMargin = navigationHeight;
                                        break layout;
                                    }
                                    // Last resort: controls lie over the preview with translucent
                                    // navigation. When free covers the inset the preview ends on
                                    // it (previewTop is remaining minus the inset); when free is 0
                                    // up to the inset the bottom bar is marked hidden.
                                    boolean overlayTop = false;
                                    if (belowTop >= compactNeed) {
                                        shutterMargin = viewHeight - previewTop - previewHeight - navigationHeight
                                                - shutterHeight;
                                        isStatusBarFullTransparent = true;
                                        isTranslucentNavigation = false;
                                        isHideBottomBar = false;
                                        bottomMargin = navigationHeight;
                                        break layout;
                                    }
                                    if (free >= navigationHeight) {
                                        remaining -= navigationHeight;
                                        isHideBottomBar = false;
                                    } else if (free < navigationHeight && free >= 0) {
                                        isHideBottomBar = true;
                                    } else {
                                        // A negative free with remaining at most the inset puts
                                        // the preview at top 0 when equal, otherwise halfway down
                                        // the spare height; beyond that, previewTop comes from
                                        // belowTop or a top of 0.
                                        if (remaining <= navigationHeight && remaining >= 0) {
                                            if (remaining == navigationHeight) {
                                                remaining = 0;
                                            } else {
                                                remaining /= 2;
                                                overlayTop = true;
                                            }
                                        } else {
                                            // leftover is the height under the preview when it
                                            // keeps topOffset; when that is within the inset,
                                            // controls overlay both bars.
                                            int leftover = viewHeight - previewTop - previewHeight;
                                            if (leftover <= navigationHeight) {
                                                if (leftover <= navigationHeight && leftover >= 0) {
                                                    Log.v("u", " statusBarHeight in navigationbar 0");
                                                    navigationHeight = bottomMargin;
                                                    shutterMargin = barMargin;
                                                    isTranslucentNavigation = true;
                                                    isStatusBarFullTransparent = true;
                                                    break overlay;
                                                }
                                                previewTop = 0;
                                                shutterMargin = barMargin;
                                                isFullScreen = true;
                                                isTranslucentNavigation = true;
                                                isStatusBarFullTransparent = true;
                                                isHideBottomBar = true;
                                                break layout;
                                            }
                                            remaining = belowTop - navigationHeight;
                                        }
                                        isHideBottomBar = overlayTop;
                                        overlayTop = true;
                                    }
                                    isFullScreen = overlayTop;
                                    previewTop = remaining;
                                    shutterMargin = barMargin;
                                    isTranslucentNavigation = true;
                                    isStatusBarFullTransparent = true;
                                    break layout;
                                }
                                shutterMargin = remaining - navigationHeight - shutterHeight;
                                isStatusBarFullTransparent = true;
                            }
                            isTranslucentNavigation = false;
                        }
                        // The overlay block ends here: preview at the top, full screen, bottom bar
                        // shown, margins measured from the navigation inset.
                        isHideBottomBar = false;
                        previewTop = 0;
                        isFullScreen = true;
                        bottomMargin = navigationHeight;
                    }
                } else {
                    // free ≥ fullNeed: the preview stays under the top bar and the shutter takes
                    // what free leaves after inset, shutter and strip; all tints stay opaque.
                    previewTop += topBarHeight;
                    isFullScreen = false;
                    shutterMargin = free - navigationHeight - shutterHeight - modeBarHeight;
                    isStatusBarFullTransparent = false;
                    isTranslucentNavigation = false;
                    isHideBottomBar = false;
                    bottomMargin = navigationHeight;
                }
            }
        }
        // previewBottom is the height under the preview; previewTop goes into layoutPreview's
        // statusBarHeight slot and barMargin into its moreHeight slot.
        int previewBottom = viewHeight - previewTop - previewHeight;
        layoutPreview(getViewSize(), size, previewHeight, isFullScreen, isTranslucentNavigation,
                isStatusBarFullTransparent, isHideBottomBar, previewTop, shutterMargin, previewBottom, bottomMargin,
                barMargin);
    }

    /**
     * Width and height start at 4 and 2: OneOne gives 1:1, ThreeTwo changes only the width (3:2),
     * SixteenNine 16:9, Wide the wrap size with sides swapped, and every other ratio, FourThree
     * included, 4:3.
     */
    public final PreviewSize ratioToSize(AspectRatio ratio) {
        int width = 4;
        int height = 2;
        switch (ratio) {
            case OneOne:
                width = 1;
                height = 1;
                break;
            case ThreeTwo:
                width = 3;
                break;
            case SixteenNine:
                width = 16;
                height = 9;
                break;
            // Needs setWrapSize to have been called; otherwise getWrapSize may return null.
            case Wide: {
                TuSdkSize wrapSize = regionHandler.getWrapSize();
                width = wrapSize.height;
                height = wrapSize.width;
                break;
            }
            default:
                height = 3;
                break;
        }
        return new PreviewSize(width, height);
    }

    /**
     * Linear search by group id; -1 for a missing id or a null or empty list.
     */
    public final int findGroupIndex(long groupId, List<StickerItem> stickers) {
        if (stickers != null && stickers.size() > 0) {
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i).stickerGroup.groupId == groupId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the given default while preferences is not set.
     */
    public final boolean getBooleanPref(String key, boolean value) {
        DelegatingPreferences p = preferences;
        if (p == null) {
            return value;
        }
        return p.getBoolean(key, value);
    }

    public final int getIntPref(String key, int defVal) {
        DelegatingPreferences p = preferences;
        if (p == null) {
            return defVal;
        }
        return p.getInt(key, defVal);
    }

    /**
     * The panel's parameters are built before it slides in, and a second tap closes it.
     */
    public final void toggleBeautyPanel() {
        if (beautyPanel.getVisibility() != View.VISIBLE) {
            initBeautyPanel();
            animateBottomPanel(beautyPanel, null);
        } else {
            hideSubMenu();
        }
    }

    /**
     * Static door to the lazily bound focus view for code outside this class.
     */
    public static LorviNiaVideoFocusTouchView getFocusTouchViewOf(RecordView recordView) {
        return recordView.getFocusTouchView();
    }

    /**
     * Static door that turns the face filter on or off through the activity.
     */
    public static void setBeautyPreviewEnableFor(RecordView recordView, boolean enable) {
        recordView.setBeautyPreviewEnable(enable);
    }

    private void setBeautyPreviewEnable(boolean enable) {
        ((CameraActivity) getDelegate()).applyFilter(new SetFaceFilterEnabledAction(enable));
    }

    private void setUITintSubBottom(int id) {
    }

    /**
     * Called when a self-timer ends, to bring back the controls hidden while counting.
     */
    public static void onCountDownDone(RecordView recordView) {
        recordView.setViewVisibleOnCountDownStatus(true);
    }

    /**
     * Refreshes the recommended-item badge; returning false reports the result as not consumed.
     */
    @Override
    public final boolean onAdsResult(ArrayList<GiftItem> infos) {
        updateFavoriteCount();
        return false;
    }

    @Override
    public final void onFilterGroupSelected(FilterGroup group, int position) {
    }

    /**
     * The gallery placeholder icon chosen by layoutPreview.
     */
    public int getAlbumHolderRes() {
        return albumIconRes;
    }

    public RecordDelegate getDelegate() {
        return delegate;
    }

    /**
     * Size the focus region is fitted into; ratioToSize and the ratio menu read it.
     */
    public TuSdkSize getWrapSize() {
        return regionHandler.getWrapSize();
    }

    /**
     * A null path lets the activity show its default thumbnail.
     */
    public final void updateAlbumThumbnail(String path) {
        ((CameraActivity) delegate).showAlbumThumbnail(galleryButton, path);
    }

    @Override
    public final void onScroll(float scrollPosition, int currentPosition, int newPosition,
            CameraModeAdapter.ModeHolder current, CameraModeAdapter.ModeHolder next) {
    }

    /**
     * White shutter tint over the preview, dark on an opaque bar.
     */
    public void setShutterButtonUiTint(boolean full) {
        shutterButton.setUITint(full ? R.color.color_default_color_white : R.color.color_default_color_dark);
    }

    /**
     * Must be set before a Wide ratio or the ratio menu is used.
     */
    public void setWrapSize(TuSdkSize wrapSize) {
        regionHandler.setWrapSize(wrapSize);
    }

    /**
     * Back press: true when a panel, count-down, recording or preview consumed it.
     */
    public final boolean handleBack() {
        return handleBackPressed();
    }

    /**
     * Re-reads the stored camera preferences (guide lines, focus beep, HD preview, timer sound)
     * into the controls, as on resume.
     */
    public final void applyPreferences() {
        applySettings();
    }

    /**
     * The items of the sticker page at this position, or null when there is none.
     */
    public final List<ItemData> loadGroupItems(int position) {
        return getGroupItems(position);
    }

    /**
     * Shows the given saved photo, or the gallery's latest item when path is null, on the gallery
     * button.
     */
    public final void showSavedImage(String path) {
        updateAlbumThumbnail(path);
    }

    /**
     * The recorder's report of where the video was saved: its thumbnail goes on the gallery button.
     */
    public final void updateSavedPath(String path) {
        updateAlbumThumbnail(path);
    }

    /**
     * The recorder's report of the save's outcome (SaveCompleted or SaveFailed).
     */
    public final void updateSaveStatus(RecordingState status) {
        onRecordStatusChanged(status);
    }

    /**
     * Turns the beauty panel to tab 0 (skin presets) or 1 (face adjustments).
     */
    public final void switchTabPage(int tab) {
        onBeautyTabSelected(tab);
    }

    /**
     * The beauty panel's selection listener; its dialogs and items reach this view through it.
     */
    public static final class RecordViewListenerHolder implements BeautyAdapter.SelectionListener {
        public final RecordView recordView;

        public RecordViewListenerHolder(RecordView recordView) {
            this.recordView = recordView;
        }
    }

    /**
     * The sticker pager's source: one page per sticker category.
     */
    public final class PropsPageSource implements PageAdapter.PageSource {
        /**
         * One page per category, so the count grows when the StickerSources observer refills
         * categoryList and calls notifyDataSetChanged.
         */
        public final int getPageCount() {
            return categoryList.size();
        }
    }

    /**
     * Holds the view whose beauty panel and sticker list InitPanelsAction sets up.
     */
    public static final class PanelInitRunnable {
        public final RecordView recordView;

        public PanelInitRunnable(RecordView recordView) {
            this.recordView = recordView;
        }
    }

    /**
     * Each use in this view casts the delegate to CameraActivity, so a host must be that class.
     */
    public interface RecordDelegate extends StickerPropsFragment.GroupSource<ItemData> {
    }

    /**
     * Runs recording and exposure messages on the main thread; a weak reference lets the view be
     * collected while messages are still queued.
     */
    public static final class MessageHandler extends Handler {
        public WeakReference<RecordView> viewRef;

        public MessageHandler(RecordView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages reaching a collected view are dropped.
            RecordView recordView = viewRef.get();
            if (recordView == null) {
                return;
            }
            int what = msg.what;
            // Start: needs delegate and camera, and is only submitted while the delegate's
            // queryBooleanValue is false; the pause branch below acts only while it is true.
            if (what == MSG_START_RECORD) {
                if (recordView.getDelegate() != null && recordView.tuCamera != null) {
                    // At least 500 MB of free space are needed for recording
                    if (CacheDirs.getAvailableBytes(recordView.activity) < 524288000L) {
                        recordView.shutterButton.setShowPause(false);
                        Toast.makeText(recordView.activity, R.string.fenvaro_sd_card_space_not_enough_hint,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A start while queryBooleanValue is already true is skipped, so repeated
                    // starts do not stack.
                    if (!((CameraActivity) recordView.getDelegate()).queryBooleanValue()) {
                        VideoProcessor processor = ((CameraActivity) recordView.getDelegate()).cameraBridge;
                        if (processor != null) {
                            processor.summitOnCoroutine(new StartRecordingContinuation(null));
                        }
                    }
                }
            } else if (what == MSG_PAUSE_RECORD) {
                // Pause: submitted only while queryBooleanValue is true; stickerRecycleView is
                // notified and the audio handler released.
                if (recordView.getDelegate() != null && ((CameraActivity) recordView.getDelegate()).queryBooleanValue()
                        && recordView.tuCamera != null) {
                    VideoProcessor processor = ((CameraActivity) recordView.getDelegate()).cameraBridge;
                    if (processor != null) {
                        processor.summitOnCoroutine(new PauseRecordingCoroutine(null));
                    }
                    recordView.stickerRecycleView.onCapture();
                    recordView.recordingCallbacks.release();
                }
            } else if (what == MSG_SHOW_EXPOSURE) {
                // Fade-in: skipped when already fully shown; 300 ms to full alpha while sliding to
                // its default x offset.
                if (recordView.exposureView.getAlpha() == 1.0F) {
                    return;
                }
                int translation = recordView.activity.getResources()
                        .getDimensionPixelSize(R.dimen.camera_exposure_default_translation_x);
                View exposureView = recordView.exposureView;
                if (exposureView != null) {
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(exposureView, "alpha", 0.0F, 1.0F);
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(exposureView, "translationX",
                            exposureView.getTranslationX(), (float) translation);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.playTogether(alphaAnimator, translateAnimator);
                    set.start();
                }
            } else if (what == MSG_HIDE_EXPOSURE) {
                // Fade-out: skipped when already hidden; 600 ms to zero alpha while sliding to the
                // hide x offset.
                if (recordView.exposureView.getAlpha() == 0.0F) {
                    return;
                }
                int translation = recordView.activity.getResources()
                        .getDimensionPixelSize(R.dimen.camera_exposure_hide_translation_x);
                View exposureView = recordView.exposureView;
                if (exposureView != null) {
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(exposureView, "alpha", 1.0F, 0.0F);
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(exposureView, "translationX",
                            exposureView.getTranslationX(), (float) translation);
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(600);
                    set.playTogether(alphaAnimator, translateAnimator);
                    set.start();
                }
            }
        }
    }

    /**
     * Run by the panel animation listener once a panel has finished sliding in.
     */
    public interface AnimationEndCallback {
        void onAnimationEnd();
    }
}
