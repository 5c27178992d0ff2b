/*
 * Hosts the full-screen camera screen: it styles the window, binds the controls of the RecordView
 * layout to that view, and opens a TuCamera whose frames are rendered through a VideoProcessor.
 * The activity serves as RecordView's delegate. RecordView reaches the render side through
 * dispatchToBridge and postCallback, which submit coroutines to the processor and do nothing while
 * no processor exists. Camera and processor are created together in openCamera, guarded by the
 * tuCamera field, and follow the lifecycle: onResume reopens the camera and starts the preview
 * when camera permissions are held, onPause stops it, and onDestroy releases both. Volume keys,
 * orientation changes, window insets and the gallery thumbnail are handled here and passed on to
 * RecordView.
 */
package com.fenvaro.tucamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.tucamera.views.record.BeautyOriginTouchListener;
import com.fenvaro.tucamera.views.record.ExposureSeekListener;
import com.fenvaro.tucamera.views.record.RecordView;
import com.fenvaro.tucamera.views.record.WatermarkRemoveListener;
import com.google.android.material.tabs.TabLayout;

import app.ui.adapter.CameraModeAdapter;
import app.ui.adapter.SubMenuAdapter;
import app.ui.adapter.WatermarkAdapter;
import base.BaseActivity;
import app.ui.beauty.BeautyAdapter;
import app.ui.beauty.BeautyController;
import beauty.SubMenuAnimator;
import app.camera.CameraShotListener;
import app.camera.Features;
import app.camera.Permissions;
import app.camera.PreviewSizeObserver;
import compat.ColorUtils;
import core.EngineCore;
import core.ModeCallbacks;
import core.ModeItems;
import db.CountDownListener;
import db.FilterModeAction;
import db.FilterResetAction;
import db.FilterUpdateAction;
import db.FilterWidgetAction;
import db.HidePanelClickListener;
import db.HideVisiblePanelClickListener;
import db.ToggleStickerPanelAction;
import db.ToggleBeautyPanelAction;
import db.ToggleRecordSubMenuAction;
import db.PicturePreviewCheckListener;
import db.RecordSetupAction;
import db.RecordViewCallbackAdapter;
import db.ShowPanelClickListener;
import db.ShowPanelOnTapListener;
import db.SpeedButtonClickListener;
import db.TabSelectedListener;
import filters.FilterDataSource;
import filters.FilterItem;
import function.BiAction;
import kotlin.jvm.functions.Function2;
import app.function.Supplier;
import app.permission2.PermissionHelper;
import items.ItemData;
import listener.PermissionHintListener;
import util.TextMeasure;
import app.media.MediaItem2;
import app.media.MediaStoreViewModel;
import app.media.MediaTab;
import app.permissions.RxPermissions;
import app.prefs.PrefsManager;
import providers.Engine;
import providers.ShapeProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import result.Completion;
import session.CameraSession;
import sticker.StickerItem;
import ui.ViewPoster;
import app.util3.CircleCropTransformation;
import util.NotchHelper;
import app.video.DelayedUiPost;
import beautyfx.RecordingState;
import app.video.FragmentSizeTask2;
import app.video.InitDisplayViewCoroutine2;
import app.video.IsRecordingCoroutine;
import app.video.ProcessorInitCoroutine;
import app.video.RecordingListener;
import app.video.ReleaseProcessorCoroutine;
import app.video.RenderThreadContinuation;
import app.video.SetListenerCoroutine;
import app.video.SetOrientationCoroutine;
import app.video.SetViewWrapSizeCoroutine;
import app.video.VideoProcessor;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.lasque.tusdkpulse.core.listener.TuSdkOrientationEventListener;
import org.lasque.tusdkpulse.core.struct.TuSdkSize;
import org.lasque.tusdkpulse.core.utils.StringHelper;
import org.lasque.tusdkpulse.core.utils.anim.AnimHelper;
import org.lasque.tusdkpulse.core.utils.hardware.CameraConfigs;
import org.lasque.tusdkpulse.core.utils.hardware.InterfaceOrientation;
import org.lasque.tusdkpulse.core.utils.image.AlbumHelper;
import org.lasque.tusdkpulse.cx.hardware.camera.TuCamera;
import org.lasque.tusdkpulse.cx.hardware.camera.impl.TuCameraImpl;

/**
 * Listens for orientation, camera state, filter data and recording events on behalf of RecordView.
 * Most callbacks only null-check recordView and forward, so events that arrive before onCreate
 * binds the view are dropped.
 */
public class CameraActivity extends BaseActivity implements RecordView.RecordDelegate, TuSdkOrientationEventListener.LorviNiaOrientationDelegate, TuCamera.TuCameraListener, FilterDataSource, RecordingListener, View.OnApplyWindowInsetsListener {

    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * The camera's log level, read by the recorder when a cache delete fails; nothing sets it.
     */
    public static int logLevel;

    /**
     * Container that receives the processor's display view in openCamera, and the view on which
     * each WrapSizeAction is posted when a supported size arrives.
     */
    public FrameLayout cameraContainer;
    /**
     * Created at most once per activity by openCamera and released in onDestroy, so it is null
     * before the camera first opens and after teardown. Each method here checks it for null before
     * submitting work, except openCamera, which has just created it.
     */
    public VideoProcessor cameraBridge;
    /**
     * Created in onCreate and handed to PermissionHelper each time camera permissions are
     * requested.
     */
    public RxPermissions permissionHelper;
    /**
     * Bound in onCreate from the layout. It owns the controls and most of the screen state, and
     * nearly every callback here forwards to it.
     */
    public RecordView recordView;
    /**
     * Enabled in onResume and disabled in onPause, so orientation updates only arrive while the
     * activity is in the foreground. Its delegate is cleared in onDestroy.
     */
    public TuSdkOrientationEventListener orientationListener;
    /**
     * Non-null once openCamera has run. That check turns repeated openCamera calls from onResume
     * and the permission callback into no-ops. It is released and cleared in onDestroy.
     */
    public TuCameraImpl tuCamera;

    /**
     * Bottom system-window inset in pixels, refreshed on every inset dispatch and 0 until the
     * first one arrives.
     */
    public int bottomInset = 0;

    /**
     * Path or uri last drawn into the gallery thumbnail. The album observer compares against it so
     * the same image is not loaded twice.
     */
    public String lastThumbPath;
    /**
     * Most recent item delivered by the album observer; a new emission equal to it is ignored.
     */
    public MediaItem2 lastAlbumItem;
    /**
     * Created on the first thumbnail load that passes the permission check and reused afterwards,
     * so the album observer is registered only once per activity.
     */
    public MediaStoreViewModel albumViewModel;

    /**
     * Wraps action in a RenderThreadContinuation and submits it to the processor. With no
     * processor the action is dropped without being run or reported.
     */
    public final void dispatchToBridge(Function2 action) {
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            bridge.summitOnCoroutine(new RenderThreadContinuation(bridge, action, null, null));
        }
    }

    /**
     * Submits a DelayedUiPost carrying delayMs and action through the processor; openCamera uses a
     * delay of 0 to replay launch feature requests. As with dispatchToBridge, nothing happens when
     * no processor exists, so a caller cannot count on the action running.
     */
    public final void postCallback(long delayMs, Supplier<Completion> action) {
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            bridge.summitOnCoroutine(new DelayedUiPost(delayMs, action, null));
        }
    }

    /**
     * Draws the gallery thumbnail in two stages: an explicit uri is loaded at once, and the first
     * qualifying call also starts the album view model so later gallery items keep the thumbnail
     * current.
     */
    public final void loadAlbumThumb(ImageView target, String uri) {
        // A destroyed activity is skipped so no Glide request or lifecycle observer is bound to
        // it.
        if (target == null || isDestroyed()) return;
        // Without storage permission only the placeholder is set and the view model is not
        // created, so a later call after the grant can still set up the observer.
        if (!PermissionHelper.hasAllPermissions(this, Permissions.storagePermissions)) {
            target.setImageResource(recordView.getAlbumHolderRes());
            return;
        }
        // A null uri skips the direct load but still falls through to the view-model setup below.
        if (uri != null) {
            // A failed load falls back to the same placeholder used when permission is missing.
            RequestBuilder<Drawable> request = Glide.with(this).load(uri)
                    .error(recordView.getAlbumHolderRes());
            Object transformationId = CircleCropTransformation.ID_BYTES;
            int color = ColorUtils.ColorResolver.resolveColor(this, R.color.thumb_gallery_border);
            // The image is circle-cropped with a border in the resolved colour. Skipping the
            // memory cache makes each call decode the source again instead of reusing an earlier
            // bitmap kept for the same uri.
            request
                    .transform(new CircleCropTransformation(color))
                    .skipMemoryCache(true).dontAnimate()
                    .into(target);
            // Recorded so the observer below does not redraw a gallery item whose path equals this
            // uri.
            lastThumbPath = uri;
        }
        // Only the first qualifying call gets past here; later calls end after the direct load.
        if (albumViewModel != null) return;
        albumViewModel = new ViewModelProvider(this).get(MediaStoreViewModel.class);
        MediaStoreViewModel vm = albumViewModel;
        // Removing a pending message 1 before sending one keeps at most one such message queued on
        // the worker handler.
        if (vm.workerHandler.hasMessages(1)) {
            vm.workerHandler.removeMessages(1);
        }
        vm.workerHandler.sendEmptyMessage(1);
        // The observer is bound to this activity's lifecycle and keeps writing into the target
        // passed on the first call, whatever targets later calls pass.
        vm.latestItem.observe(this, o -> {
            MediaItem2 item = o;
            if (item == null) return;
            // Equal items are ignored, so re-emitting the same latest item changes nothing.
            if (lastAlbumItem != null && lastAlbumItem.equals(item)) return;
            // Example: after a photo is shown with uri P, an item whose path is P only updates
            // lastAlbumItem, while an item with any other path is loaded from its content uri.
            if (lastThumbPath == null || !lastThumbPath.equals(item.path)) {
                RequestBuilder<Drawable> signatureRequest = Glide.with(CameraActivity.this)
                        .load(item.getContentUri())
                        .error(recordView.getAlbumHolderRes());
                Object transformationId = CircleCropTransformation.ID_BYTES;
                int color = ColorUtils.ColorResolver.resolveColor(CameraActivity.this, R.color.thumb_gallery_border);
                signatureRequest
                        .transform(new CircleCropTransformation(color))
                        .skipMemoryCache(true).dontAnimate()
                        .into(target);
                // The item's path is stored rather than its content uri, so the next comparison is
                // path against path.
                lastThumbPath = item.path;
            }
            lastAlbumItem = item;
        });
    }

    /**
     * Forwards the selected item and its position to RecordView; ignored before the view is bound.
     */
    @Override
    public final void onItemSelected(ItemData item, int position) {
        if (recordView != null) {
            recordView.onItemSelected(item, position);
        }
    }

    /**
     * Only refreshes RecordView's favourite count; it returns false whatever the list holds.
     */
    @Override
    public final boolean onFilterListChanged(ArrayList<FilterItem> filters) {
        if (recordView != null) recordView.updateFavoriteCount();
        return false;
    }

    /**
     * filterGroup must be a StickerItem or the cast throws. It counts as selected when its group
     * id equals RecordView's current group id, and never before the view is bound.
     */
    @Override
    public final boolean isSelected(ItemData filterGroup) {
        return recordView != null && ((StickerItem) filterGroup).stickerGroup.groupId == recordView.currentGroupId;
    }

    /**
     * RecordView gets the first chance to consume Back. Default handling runs only when the view
     * is unbound or handleBack returns false.
     */
    @Override
    public final void onBackPressed() {
        if (!(recordView != null && recordView.handleBack())) {
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen in a fixed order: window styling, layout and control binding, notch and
     * bar-height measurement, saved-mode restore, size observer, orientation listener, and finally
     * either opening the camera or asking for permissions. The view must be fully bound first,
     * because both openCamera and the permission path call into recordView.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TextMeasure.log("CameraActivity", " onCreate ");
        // The camera session starts before super.onCreate and stops after super.onDestroy, so it
        // spans the activity's whole lifetime.
        CameraSession.start();
        super.onCreate(savedInstanceState);
        permissionHelper = new RxPermissions(this);
        ShapeProvider shapeProvider = ShapeProvider.getInstance();
        // The prefs manager is initialised only when both the provider and its engine exist; the
        // same guard below decides whether RecordView gets mode entries and watermark ids.
        if (shapeProvider != null) {
            Engine engine = shapeProvider.getEngine();
            if (engine != null) {
                PrefsManager.getInstance(this);
            }
        }

        // The window background is removed and both system bars get colour 0, which is fully
        // transparent, so the camera layout shows through them.
        Window window = getWindow();
        window.setBackgroundDrawable(null);
        View decorView = window.getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        window.addFlags(Integer.MIN_VALUE);
        decorView.setSystemUiVisibility(1792);
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        // The cutout attribute exists only from API 28 and setNavigationBarContrastEnforced only
        // from API 29, hence the nested version checks.
        if (sdkInt >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = 1;
            window.setAttributes(attributes);
            if (sdkInt >= 29) {
                window.setNavigationBarContrastEnforced(false);
            }
        }

        // Every findViewById below assumes this layout. An id the layout lacks returns null, and
        // the next call on that view throws.
        setContentView(R.layout.activity_new_record_full_screen);
        RecordView recordView = findViewById(R.id.lsq_movie_record_view);
        this.recordView = recordView;
        // The view gets a back reference to this activity and starts with isCameraReady false;
        // setUpCamera is only called later from openCamera.
        recordView.activity = this;
        recordView.isCameraReady = false;
        recordView.eventHandler = new RecordView.MessageHandler(recordView);

        ShapeProvider shapeProvider2 = ShapeProvider.getInstance();
        if (shapeProvider2 != null) {
            Engine engine2 = shapeProvider2.getEngine();
            if (engine2 != null) {
                // Preferences, mode entries and watermark ids come from the engine only when it
                // exists; without one RecordView receives none of them here.
                recordView.preferences = PrefsManager.getInstance(recordView.activity);
                ModeItems modeItems = new ModeItems((EngineCore) engine2);
                recordView.modeList.addAll(modeItems);
                ModeCallbacks modeCallbacks = new ModeCallbacks((EngineCore) engine2);
                recordView.watermarkIds.addAll(modeCallbacks);
            }
        }
        recordView.topBar = recordView.findViewById(R.id.record_action_bar);
        recordView.gridRecyclerView = recordView.findViewById(R.id.actionbar_sub_menu_container);
        Animation loadAnimation = AnimationUtils.loadAnimation(recordView.getContext(), R.anim.actionbar_sub_anim);
        recordView.listLayoutAnimation = new SubMenuAnimator(loadAnimation);
        recordView.listLayoutAnimation.setDelay(0);
        recordView.listLayoutAnimation.setOrder(0);

        recordView.menuSwitchIcon = recordView.findViewById(R.id.lsq_closeButton);
        recordView.menuIcon2 = recordView.findViewById(R.id.lsq_switchButton);
        recordView.ratioButton = recordView.findViewById(R.id.coo_ratio_btn);
        recordView.menuIcon3 = recordView.findViewById(R.id.co_more_setting_btn);
        recordView.speedButton = recordView.findViewById(R.id.lsq_speedButton);
        // Speed control is visible only in video mode. The check uses the cameraMode RecordView
        // holds at this point, which is before setCameraMode is called near the end of onCreate.
        recordView.speedButton.setVisibility(recordView.cameraMode == MediaTab.VIDEO ? View.VISIBLE : View.GONE);
        recordView.menuSwitchIcon.setOnClickListener(recordView);
        recordView.menuIcon2.setOnClickListener(recordView);
        recordView.ratioButton.setOnClickListener(recordView);
        recordView.speedButton.setOnClickListener(recordView);
        recordView.menuIcon3.setOnClickListener(recordView);
        recordView.moreSettingsPanel = recordView.findViewById(R.id.more_container);
        recordView.touchShutterToggle = recordView.findViewById(R.id.more_touch_shutter_btn);
        recordView.gridLineToggle = recordView.findViewById(R.id.more_grid_line_btn);
        recordView.hdPreviewButton = recordView.findViewById(R.id.more_hd_preview_btn);
        // The more panel's icons that the top tint colours are these three toggles.
        recordView.moreTouchIcon = recordView.findViewById(R.id.more_touch_shutter_btn);
        recordView.moreGridIcon = recordView.findViewById(R.id.more_grid_line_btn);
        recordView.moreHdIcon = recordView.findViewById(R.id.more_hd_preview_btn);
        recordView.unusedView = recordView.findViewById(R.id.more_settings_btn);
        recordView.adButton = recordView.findViewById(R.id.more_ad_btn);
        recordView.countdownBadgeText = recordView.findViewById(R.id.more_ad_btn_title);
        recordView.switchCompat = recordView.findViewById(R.id.more_image_preview_seekbar);
        recordView.touchShutterToggle.setOnClickListener(recordView);
        recordView.gridLineToggle.setOnClickListener(recordView);
        recordView.hdPreviewButton.setOnClickListener(recordView);
        recordView.unusedView.setOnClickListener(recordView);
        recordView.adButton.setOnClickListener(recordView);
        // Each toggle's selected state mirrors its stored preference. Touch shutter and guide
        // lines default to off, while HD preview and picture preview default to on.
        recordView.touchShutterToggle.setSelected(recordView.getBooleanPref("pref_camera_shutter_touch", false));
        recordView.gridLineToggle.setSelected(recordView.getBooleanPref("pref_camera_guide_line", false));
        recordView.hdPreviewButton.setSelected(recordView.getBooleanPref("pref_camera_preview_key", true));
        recordView.switchCompat.setChecked(recordView.getBooleanPref("pref_camera_picture_preview", true));
        // The listener is attached after setChecked, so restoring the stored value does not fire
        // it.
        recordView.switchCompat.setOnCheckedChangeListener(new PicturePreviewCheckListener(recordView));

        recordView.bottomGuide = recordView.findViewById(R.id.camera_flash_background);
        recordView.flashButton = recordView.findViewById(R.id.coo_flash_btn);
        recordView.flashButton.setOnClickListener(recordView);
        recordView.guideLineView = recordView.findViewById(R.id.camera_guide_line);
        recordView.topControls = recordView.findViewById(R.id.lsq_button_wrap_layout);
        recordView.beautyCompareIcon = recordView.findViewById(R.id.lsq_stickerWrap);
        recordView.beautyCompareIcon.setOnClickListener(recordView);
        recordView.filterToggleButton = recordView.findViewById(R.id.lsq_tab_filter_btn);
        recordView.filterToggleButton.setOnClickListener(recordView);

        recordView.beautyResetText = recordView.findViewById(R.id.coo_reset_submenu);
        recordView.beautyResetText.setOnClickListener(recordView);
        recordView.beautyResetView = recordView.findViewById(R.id.co_beauty_reshape_none);
        recordView.beautyResetView.setOnClickListener(recordView);
        recordView.beautyIconView = recordView.findViewById(R.id.co_beauty_none_image);
        recordView.beautyLabelText = recordView.findViewById(R.id.co_beauty_none_name);
        recordView.exitSubmenuButton = recordView.findViewById(R.id.coo_exit_submenu);
        recordView.exitSubmenuButton.setOnClickListener(recordView);
        recordView.beautyToggleButton = recordView.findViewById(R.id.coo_beauty_btn);
        recordView.beautyToggleButton.setOnClickListener(recordView);
        recordView.shutterButton = recordView.findViewById(R.id.lsq_captureButton);
        // The progress display on the shutter is enabled only in video mode.
        recordView.shutterButton.setMinRecordProgress(-1);
        recordView.shutterButton.setShowProgress(recordView.cameraMode == MediaTab.VIDEO);
        recordView.shutterButton.setOnShutterButtonListener(recordView);
        recordView.savingView = recordView.findViewById(R.id.save_progress_bar);
        recordView.galleryButton = recordView.findViewById(R.id.coo_gallery_thumb);
        recordView.findViewById(R.id.coo_gallery).setOnClickListener(recordView);
        recordView.zoomControls = recordView.findViewById(R.id.recording_top_container);
        recordView.tintIcon1 = recordView.findViewById(R.id.btn_recording_cancel);
        recordView.tintIcon2 = recordView.findViewById(R.id.btn_recording_beauty);
        recordView.tintIcon3 = recordView.findViewById(R.id.btn_recording_sticker);
        recordView.tintIcon4 = recordView.findViewById(R.id.btn_recording_filter);
        recordView.tintIcon5 = recordView.findViewById(R.id.btn_recording_switch);
        Size maxSize = Features.maxSize;
        recordView.tintIcon1.setOnClickListener(recordView);
        recordView.tintIcon2.setOnClickListener(recordView);
        recordView.tintIcon3.setOnClickListener(recordView);
        recordView.tintIcon4.setOnClickListener(recordView);
        recordView.tintIcon5.setOnClickListener(recordView);

        recordView.modeControls = recordView.findViewById(R.id.recording_bottom_container);
        recordView.tintIcon6 = recordView.findViewById(R.id.btn_recording_rollback);
        recordView.tintIcon7 = recordView.findViewById(R.id.btn_recording_confirm);
        recordView.tintIcon6.setOnClickListener(recordView);
        recordView.tintIcon7.setOnClickListener(recordView);
        recordView.filterNameText = recordView.findViewById(R.id.lsq_filter_name);
        recordView.recordTimeText = recordView.findViewById(R.id.co_record_time);
        recordView.timerButton = recordView.findViewById(R.id.coo_countdown_btn);
        recordView.timerButton.setOnClickListener(recordView);
        // The countdown timer is shown only in photo mode, the reverse of the speed button's rule.
        recordView.timerButton.setVisibility(recordView.cameraMode == MediaTab.CAMERA ? View.VISIBLE : View.GONE);
        // The stored timer choice, 0 when unset, picks the timer button's top drawable through
        // SubMenuAdapter.timerIcon.
        int timerPref = recordView.getIntPref("pref_camera_timer_key", 0);
        recordView.timerButton.setCompoundDrawablesWithIntrinsicBounds(0, SubMenuAdapter.timerIcon(timerPref), 0, 0);
        recordView.countDownView = recordView.findViewById(R.id.count_down_to_capture);
        recordView.countDownView.setCountDownFinishedListener(new CountDownListener(recordView));
        recordView.tintIcon8 = recordView.findViewById(R.id.lsq_backButton);
        recordView.tintIcon8.setOnClickListener(recordView);
        ImageView ivSave = recordView.findViewById(R.id.lsq_saveImageButton);
        ivSave.setOnClickListener(recordView);
        recordView.tintIcon9 = recordView.findViewById(R.id.lsq_edit_image_btn);
        recordView.tintIcon9.setOnClickListener(recordView);
        recordView.tintIcon10 = recordView.findViewById(R.id.co_share_btn);
        recordView.tintIcon10.setOnClickListener(recordView);

        recordView.watermarkHint = recordView.findViewById(R.id.watermark_btn_remove);
        recordView.watermarkHint.setOnClickListener(new ShowPanelClickListener(recordView));
        recordView.watermarkContainer = recordView.findViewById(R.id.watermark_btn_container);
        recordView.watermarkRemoveButton = recordView.findViewById(R.id.watermark_image_btn);
        recordView.watermarkText = recordView.findViewById(R.id.watermark_text_btn);
        recordView.watermarkContainer.setOnClickListener(new ShowPanelOnTapListener(recordView));
        // The date watermark shows the current day in the default locale as a four-digit year,
        // two-digit month and two-digit day joined by dots.
        Date now = new Date();
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", locale);
        String dateStr = sdf.format(now);
        recordView.watermarkText.setText(dateStr);
        recordView.watermarkPanel = recordView.findViewById(R.id.watermark_listview_container);
        recordView.settingsPanel = recordView.findViewById(R.id.watermark_list_exit);
        recordView.settingsPanel.setOnClickListener(new HidePanelClickListener(recordView));
        recordView.modeRecycleView = recordView.findViewById(R.id.watermark_listview);
        // Watermark choices scroll horizontally, and WatermarkAdapter reports back to RecordView
        // through the callback adapter.
        recordView.modeRecycleView.setLayoutManager(new LinearLayoutManager(recordView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecordViewCallbackAdapter callback = new RecordViewCallbackAdapter(recordView);
        WatermarkAdapter watermarkAdapter = new WatermarkAdapter(callback);
        recordView.watermarkAdapter = watermarkAdapter;
        recordView.modeRecycleView.setAdapter(watermarkAdapter);
        recordView.watermarkRemoveAltButton = recordView.findViewById(R.id.watermark_btn_remove_2);
        recordView.watermarkRemoveAltButton.setOnClickListener(new WatermarkRemoveListener(recordView, this));

        recordView.previewPanel = recordView.findViewById(R.id.lsq_preview_image_layout);
        recordView.previewPanel.setOnClickListener(new HideVisiblePanelClickListener(recordView));
        recordView.bottomBar = recordView.findViewById(R.id.lsq_camera_preview_actionWrap);
        recordView.previewImage = recordView.findViewById(R.id.lsq_cameraPreviewImageView);
        recordView.speedBar = recordView.findViewById(R.id.lsq_movie_speed_bar);
        // Every child of the speed bar gets its own listener bound to RecordView, so buttons added
        // to that layout are wired up by this loop.
        int speedBarChildCount = recordView.speedBar.getChildCount();
        for (int i = 0; i < speedBarChildCount; i++) {
            View child = recordView.speedBar.getChildAt(i);
            child.setOnClickListener(new SpeedButtonClickListener(recordView));
        }
        recordView.bottomSubMenu = recordView.findViewById(R.id.sub_menu_container);
        recordView.paramsConfigView = recordView.findViewById(R.id.lsq_filter_config_view);
        recordView.stickerRecycleView = recordView.findViewById(R.id.coo_group_filter_bar);
        recordView.stickerRecycleView.setListener(recordView);
        recordView.filterSeekbar = recordView.findViewById(R.id.lsq_beauty_config_view);
        recordView.beautyRecycleView = recordView.findViewById(R.id.lsq_beauty_recyclerView);
        recordView.getContext();
        recordView.beautyRecycleView.setLayoutManager(new LinearLayoutManager(recordView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recordView.seekbarContainer = recordView.findViewById(R.id.btn_beauty_origin);
        recordView.seekbarContainer.setOnTouchListener(new BeautyOriginTouchListener(recordView));
        recordView.beautyController = new BeautyController(recordView.getContext());
        recordView.beautyController.listener = recordView.beautyListener;
        // BeautyAdapter receives RecordView's preferences, which are assigned earlier in onCreate
        // only when an engine exists.
        recordView.beautyAdapter = new BeautyAdapter(recordView.getContext(), recordView.preferences);
        recordView.beautyAdapter.listener = recordView.beautySelectionListener;
        recordView.beautyPanel = recordView.findViewById(R.id.lsq_smart_beauty_layout);
        recordView.tabLayout = recordView.findViewById(R.id.co_beauty_selected_tab);
        TabLayout.Tab beautyTab = recordView.tabLayout.newTab();
        beautyTab.setText(R.string.lsq_text_beauty);
        TabLayout tabLayout = recordView.tabLayout;
        // addTab selects a tab only when the layout is empty, so the beauty tab becomes the
        // initial selection and the beauty-type tab is added unselected.
        tabLayout.addTab(beautyTab, 0, tabLayout.getTabCount() == 0);
        TabLayout.Tab beautyTypeTab = recordView.tabLayout.newTab();
        beautyTypeTab.setText(R.string.lsq_text_beauty_type);
        tabLayout = recordView.tabLayout;
        tabLayout.addTab(beautyTypeTab, 1, tabLayout.getTabCount() == 0);
        // Page 0 is shown explicitly and the tab listener is attached only afterwards, so the
        // initial selection never reaches TabSelectedListener.
        beautyTab.select();
        recordView.switchTabPage(0);
        recordView.tabLayout.addOnTabSelectedListener(new TabSelectedListener(recordView));
        recordView.exposureView = recordView.findViewById(R.id.lsq_exposure_container);
        recordView.exposureSeekBar = recordView.findViewById(R.id.lsq_exposure_compensation_seek);
        recordView.exposureSeekBar.setOnSeekBarChangeListener(new ExposureSeekListener(recordView));
        recordView.stickerPanel = recordView.findViewById(R.id.lsq_sticker_layout);
        recordView.stickerLine = recordView.findViewById(R.id.co_sticker_indicator_container);
        recordView.viewPager = recordView.findViewById(R.id.co_sticker_viewpager);
        recordView.tabIndicator = recordView.findViewById(R.id.co_sticker_tabIndicator);
        recordView.flashIcon = recordView.findViewById(R.id.co_sticker_none);
        recordView.stickerIcon = recordView.findViewById(R.id.sticker_divider);
        recordView.flashIcon.setOnClickListener(recordView);

        TextViewCompat.setCompoundDrawableTintMode(recordView.menuSwitchIcon, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.menuIcon2, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.ratioButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.speedButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.menuIcon3, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.flashButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.timerButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.filterToggleButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.beautyToggleButton, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.beautyCompareIcon, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.exitSubmenuButton, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.beautyIconView, PorterDuff.Mode.SRC_IN);
        TextViewCompat.setCompoundDrawableTintMode(recordView.beautyResetText, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon8, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon9, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon10, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon1, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon2, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon3, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon4, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon5, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon6, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintMode(recordView.tintIcon7, PorterDuff.Mode.SRC_IN);

        // The mode picker snaps on a fling once the threshold of 1200 is passed and animates item
        // changes over 100 ms. RecordView receives both scroll-state and item-change events and
        // supplies the mode list to the adapter.
        recordView.discreteScrollView = recordView.findViewById(R.id.camera_bottom_mode_layout);
        recordView.discreteScrollView.setSlideOnFling(true);
        recordView.discreteScrollView.addScrollStateChangeListener(recordView);
        recordView.discreteScrollView.addOnItemChangedListener(recordView);
        recordView.discreteScrollView.setItemTransitionTimeMillis(100);
        recordView.discreteScrollView.setSlideOnFlingThreshold(1200);
        recordView.adapter = new CameraModeAdapter(recordView.modeList);
        recordView.discreteScrollView.setAdapter(recordView.adapter);
        recordView.eventHandler.sendEmptyMessageDelayed(3, 2000);
        recordView.permissionHint = recordView.findViewById(R.id.permission_hint_container);
        recordView.permissionHint.setOnClickListener(new PermissionHintListener(recordView, 1));

        // Detect a display notch through vendor-specific and system checks
        boolean z;
        RecordView recordView2 = this.recordView;
        Objects.requireNonNull(recordView2);
        // topPadding stays 0 unless a notch is found and the status-bar height resource resolves.
        int topPadding = 0;
        // Below API 26 no probing runs and the screen is treated as notch-free.
        if (Build.VERSION.SDK_INT >= 26) {
            Context context = getApplicationContext();
            int miuiNotch = 0;
            // Each probe has its own try, so a missing hidden class or method counts as no notch
            // and the next check still runs.
            try {
                Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
                Method get = c.getMethod("getInt", String.class, Integer.TYPE);
                miuiNotch = (Integer) get.invoke(c, "ro.miui.notch", 0);
            } catch (Exception e) {
                // Ignore
            }

            // Checks run in sequence and stop at the first that reports a notch: a system
            // property, the display cutout, two reflected helper classes with a package-manager
            // feature between them, the framework cutout string, and the cutout again.
            boolean hasNotch = (miuiNotch == 1);
            if (!hasNotch) {
                if (NotchHelper.getCutout(this) != null) hasNotch = true;
            }
            if (!hasNotch) {
                boolean huaweiNotch = false;
                try {
                    Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method get = c.getMethod("hasNotchInScreen");
                    huaweiNotch = (Boolean) get.invoke(c);
                } catch (Throwable e) {
                    // Ignore
                }
                hasNotch = huaweiNotch;
            }
            if (!hasNotch) {
                boolean oppoNotch = false;
                try {
                    oppoNotch = context.getApplicationContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } catch (Exception e) {
                    // Ignore
                }
                hasNotch = oppoNotch;
            }
            if (!hasNotch) {
                boolean vivoNotch = false;
                try {
                    Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
                    Method get = c.getMethod("isFeatureSupport", Integer.TYPE);
                    vivoNotch = (Boolean) get.invoke(c, 32);
                } catch (Throwable e) {
                    // Ignore
                }
                hasNotch = vivoNotch;
            }
            if (!hasNotch) {
                boolean hasSystemNotch = false;
                try {
                    Resources res = context.getResources();
                    // A non-empty framework cutout specification counts as a notch; when the
                    // resource id is missing, cutoutSpec stays null and the check fails.
                    int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                    String cutoutSpec = null;
                    if (resId > 0) {
                        cutoutSpec = res.getString(resId);
                    }
                    if (cutoutSpec != null && !TextUtils.isEmpty(cutoutSpec)) {
                        hasSystemNotch = true;
                    }
                } catch (Exception e) {
                    // Ignore
                }
                hasNotch = hasSystemNotch;
            }
            if (!hasNotch) {
                if (NotchHelper.getCutout(this) != null) hasNotch = true;
            }
            z = hasNotch;
        } else {
            z = false;
        }

        // The top bar is pushed down by the status bar height only on notched screens. Elsewhere
        // topOffset stays 0 and the layout margin is left untouched.
        if (z) {
            // Example: on a notched screen whose status-bar height resolves to 48 px, topPadding
            // becomes 48 and the top bar's top margin is set to 48.
            Resources res = getResources();
            int resId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                topPadding = (int) res.getDimension(resId);
            }
        }
        recordView2.topOffset = topPadding;
        if (topPadding > 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recordView2.topBar.getLayoutParams();
            layoutParams.topMargin = recordView2.topOffset;
            recordView2.topBar.setLayoutParams(layoutParams);
        }
        Resources res = getResources();
        // Navigation-bar height in pixels, or 0 when the resource is absent, seeds both the last
        // inset and the base bottom margin.
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        recordView2.lastInset = resId != 0 ? res.getDimensionPixelSize(resId) : 0;
        recordView2.bottomMarginBase = recordView2.lastInset;
        // The delegate is set to this activity; openCamera later casts the delegate back to
        // CameraActivity.
        recordView2.delegate = this;

        RecordView recordView3 = this.recordView;
        Objects.requireNonNull(recordView3);
        // A mode saved by onSaveInstanceState is parked in pendingMode. MediaTab.valueOf throws
        // for a name that matches no constant.
        if (savedInstanceState != null) {
            String modeName = savedInstanceState.getString("current_mode", null);
            if (modeName != null) {
                recordView3.pendingMode = MediaTab.valueOf(modeName);
            }
        }

        cameraContainer = findViewById(R.id.lsq_cameraView);
        // Each supported size reported here is wrapped in a WrapSizeAction and posted through
        // ViewPoster onto cameraContainer.
        Features.supportSizeFlow.observe(this, o -> {
            Size size = o;
            ViewPoster.post(cameraContainer, new WrapSizeAction(new CameraActivityBridge(this), size));
        });

        // The delegate is set before onResume enables the listener, so the first update has
        // somewhere to go.
        orientationListener = new TuSdkOrientationEventListener(this);
        orientationListener.setDelegate(this, null);
        AlbumHelper.setDelegate(new AlbumFileNameDelegate());
        // The intent extra selects the start mode, 0 when absent. If camera permissions are
        // already held the camera opens now; otherwise the permission hint is shown.
        int cameraMode = getIntent().getIntExtra("cam_camera_mode", 0);
        recordView.setCameraMode(cameraMode);
        String[] permissions = Permissions.cameraPermissions;
        if (PermissionHelper.hasAllPermissions(this, permissions)) {
            openCamera();
        } else {
            // Mode 2 shows the hint without requesting permissions here; every other mode requests
            // them at once and shows the hint meanwhile.
            if (cameraMode == 2) {
                recordView.setPermissionHintVisible(true);
            } else {
                requestPermissions(permissions);
                recordView.setPermissionHintVisible(true);
            }
        }
        getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
    }

    /**
     * Tears down in dependency order: view resources first, then the orientation delegate, the
     * camera, and last the processor, whose release is submitted as a coroutine before the field
     * is cleared.
     */
    @Override
    public final void onDestroy() {
        TextMeasure.log("CameraActivity", " onDestroy ");
        RecordView recordView = this.recordView;
        if (recordView != null) {
            ViewPager2 pager = recordView.viewPager;
            if (pager != null) {
                pager.setAdapter(null);
            }

            recordView.setPreviewVisible(false);
            // The preview bitmap is recycled only if it is still live, and is then dropped
            // together with the last result.
            if (recordView.previewBitmap != null && !recordView.previewBitmap.isRecycled()) {
                recordView.previewBitmap.recycle();
            }

            recordView.previewBitmap = null;
            recordView.lorviNiaResult = null;
            Objects.requireNonNull(recordView.recordingCallbacks);
        }

        // Clearing the delegate keeps late orientation callbacks from reaching a destroyed
        // activity.
        orientationListener.setDelegate(null, null);
        TuCameraImpl camera = tuCamera;
        if (camera != null) {
            camera.release();
        }
        tuCamera = null;
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            // Release is queued on the processor before the field is nulled. After that,
            // dispatchToBridge, postCallback and the query methods all take their no-op or default
            // paths.
            bridge.summitOnCoroutine(new ReleaseProcessorCoroutine(bridge, null));
            cameraBridge = null;
        }

        super.onDestroy();
        CameraSession.stop();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        RecordView rv = this.recordView;
        Objects.requireNonNull(rv);

        // The volume keys act as a shutter only when the preference allows it (default on) and the
        // preview panel is not VISIBLE.
        boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        boolean handled = false;
        if (isVolumeKey && rv.getBooleanPref("pref_camera_volume_key", true) && rv.previewPanel.getVisibility() != View.VISIBLE) {
            // Photo mode fires the shutter on key down. Video mode begins a record touch, which
            // onKeyUp ends.
            if (rv.cameraMode == MediaTab.CAMERA) {
                rv.onShutterClick();
            } else if (rv.cameraMode == MediaTab.VIDEO) {
                rv.onRecordTouch(true);
            }
            // The key is consumed in any mode once the preference and panel conditions hold, even
            // when neither branch acted.
            handled = true;
        }

        // Returning true keeps a consumed volume key from super.onKeyDown.
        if (handled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        RecordView rv = this.recordView;
        Objects.requireNonNull(rv);

        boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        boolean handled = false;
        if (isVolumeKey && rv.getBooleanPref("pref_camera_volume_key", true) && rv.previewPanel.getVisibility() != View.VISIBLE) {
            // Only video mode acts on key up, ending the record touch. In photo mode the event is
            // still consumed but does nothing, since the shutter already fired on key down.
            if (rv.cameraMode != MediaTab.CAMERA && rv.cameraMode == MediaTab.VIDEO) {
                rv.onRecordTouch(false);
            }

            handled = true;
        }

        if (handled) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Sends the new rotation in degrees to the processor, then rotates eleven controls to match
     * over 200 ms; menuSwitchIcon is not among them.
     */
    @Override
    public final void onOrientationChanged(InterfaceOrientation orientation) {
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            int degree = orientation.getDegree();
            Objects.requireNonNull(bridge);
            bridge.summitOnCoroutine(new SetOrientationCoroutine(degree, null));
        }

        RecordView rv = recordView;
        if (rv != null) {
            AnimHelper.rotateAnimation(rv.menuIcon2, orientation, 200);
            AnimHelper.rotateAnimation(rv.ratioButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.flashButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.timerButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.speedButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.menuIcon3, orientation, 200);
            AnimHelper.rotateAnimation(rv.filterToggleButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.beautyToggleButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.beautyCompareIcon, orientation, 200);
            AnimHelper.rotateAnimation(rv.galleryButton, orientation, 200);
            AnimHelper.rotateAnimation(rv.shutterButton, orientation, 200);
        }
    }

    /**
     * Stops orientation updates, the preview and any running countdown, and clears window flag
     * 128, which onResume adds back.
     */
    @Override
    public final void onPause() {
        TextMeasure.log("CameraActivity", "onPause");
        orientationListener.disable();
        super.onPause();
        TuCameraImpl camera = tuCamera;
        if (camera != null) {
            camera.stopPreview();
        }

        RecordView rv = recordView;
        if (rv != null) {
            rv.releaseCountDown();
        }

        getWindow().clearFlags(128);
    }

    /**
     * Reloads preferences into RecordView and adds window flag 128 back. When camera permissions
     * are held it opens the camera and restarts its preview, then calls showSavedImage with null.
     */
    @Override
    public final void onResume() {
        TextMeasure.log("CameraActivity", "onResume");
        orientationListener.enable();
        super.onResume();
        RecordView rv = recordView;
        if (rv != null) {
            rv.applyPreferences();
        }

        getWindow().addFlags(128);
        // After the first open, openCamera returns at once because tuCamera is set, so in practice
        // this branch only restarts the preview.
        if (PermissionHelper.hasAllPermissions(this, Permissions.cameraPermissions)) {
            openCamera();
            TuCameraImpl camera = tuCamera;
            if (camera != null) {
                camera.startPreview();
            }
        }

        if (rv != null) {
            rv.showSavedImage(null);
        }
    }

    /**
     * The mode is saved by enum name and read back in onCreate into pendingMode.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RecordView rv = recordView;
        if (rv != null) {
            outState.putString("current_mode", rv.cameraMode.name());
        }
    }

    /**
     * Camera state changes from TuCamera go straight to RecordView.
     */
    @Override
    public final void onStatusChanged(CameraConfigs.CameraState status, TuCamera camera) {
        RecordView rv = this.recordView;
        if (rv != null) {
            rv.onStatusChanged(status, camera);
        }
    }

    /**
     * Returns RecordView's items for the group type, or null before the view is bound, so callers
     * must handle null.
     */
    @Override
    public final List<ItemData> getGroupItems(int groupTypeId) {
        RecordView rv = this.recordView;
        if (rv != null) {
            List<ItemData> items = rv.loadGroupItems(groupTypeId);
            return items;
        } else {
            return null;
        }
    }

    /**
     * Blocks the calling thread with runBlocking until FragmentSizeTask2 returns a number from the
     * processor, then narrows it to int; without a processor it returns 0. An interrupt during the
     * wait is rethrown as IllegalStateException, and a caller on the UI thread stays blocked for
     * the whole wait.
     */
    public final int queryIntValue() {
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            try {
            return ((Number) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new FragmentSizeTask2(bridge, null))).intValue();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            return 0;
        }
    }

    public final void openCamera() {
        // A second call returns immediately while tuCamera is set, so every open after the first
        // is a no-op.
        if (tuCamera != null) {
            return;
        }
        // The processor is created only once and set up with four coroutines in order: init, view
        // wrap size, this activity as recording listener, and attaching its display view to
        // cameraContainer. The wrap size is read from RecordView, so the view must be bound before
        // the first call.
        if (cameraBridge == null) {
            VideoProcessor bridge = new VideoProcessor(this.getApplicationContext());
            cameraBridge = bridge;
            VideoProcessor vb = cameraBridge;
            vb.summitOnCoroutine(new ProcessorInitCoroutine(vb, null));
            vb = cameraBridge;
            TuSdkSize wrapSize = recordView.getWrapSize();
            Objects.requireNonNull(vb);
            vb.summitOnCoroutine(new SetViewWrapSizeCoroutine(wrapSize, null));
            vb = cameraBridge;
            Objects.requireNonNull(vb);
            vb.summitOnCoroutine(new SetListenerCoroutine(this, null));
            vb = cameraBridge;
            vb.summitOnCoroutine(new InitDisplayViewCoroutine2(cameraContainer, null));
        }

        // The camera renders into the processor's renderer, which is why the processor must exist
        // before the camera is created.
        TuCameraImpl camera = tuCamera = new TuCameraImpl();
        VideoProcessor bridge = cameraBridge;
        camera.setSurfaceHolder(bridge.renderer);
        camera.setFullFrame(false);
        // Antibanding and white balance, the size observer, the front-facing default, portrait
        // output with a mirrored front camera, and the status and shot listeners are applied only
        // when prepare succeeds. In both cases the camera is handed to RecordView.
        boolean cameraReady = camera.prepare();
        if (cameraReady) {
            camera.cameraParams().setAntibandingMode(CameraConfigs.CameraAntibanding.Auto);
            camera.cameraParams().setWhiteBalance(CameraConfigs.CameraWhiteBalance.Auto);
            Features.supportSizeFlow.observe(this, new PreviewSizeObserver(this));
            camera.cameraBuilder().setDefaultFacing(CameraConfigs.CameraFacing.Front);
            camera.cameraOrient().setOutputImageOrientation(InterfaceOrientation.Portrait);
            camera.cameraOrient().setHorizontallyMirrorFrontFacingCamera(true);
            camera.setCameraListener(this);
            camera.cameraShot().setShotListener(new CameraShotListener(this));
        }
        recordView.setUpCamera(camera);
        // Launch extras can request a panel or filter action once the camera exists.
        // cam_feature_mode selects the action, and cam_feature_tag, -1 by default, is passed to
        // the four filter actions.
        BaseBundle extras = getIntent().getExtras();
        if (extras != null) {
            int featureMode = extras.getInt("cam_feature_mode", 0);
            int featureTag = extras.getInt("cam_feature_tag", -1);
            RecordView recordView2 = recordView;
            Objects.requireNonNull(recordView2);

            // Each recognised mode posts its action through postCallback with no delay, so it runs
            // only while a processor exists; any other mode does nothing.
            switch (featureMode) {
                case 1: {
                    // The cast holds because onCreate set RecordView's delegate to this activity.
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    ToggleRecordSubMenuAction action = new ToggleRecordSubMenuAction(recordView2);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 2: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    ToggleStickerPanelAction action = new ToggleStickerPanelAction(recordView2);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 3: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    ToggleBeautyPanelAction action = new ToggleBeautyPanelAction(recordView2);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 11: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    RecordSetupAction action = new RecordSetupAction(recordView2);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 31: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    FilterResetAction action = new FilterResetAction(recordView2, featureTag);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 32: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    FilterWidgetAction action = new FilterWidgetAction(recordView2, featureTag);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 33: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    FilterUpdateAction action = new FilterUpdateAction(recordView2, featureTag);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                case 34: {
                    RecordView.RecordDelegate delegate = recordView2.getDelegate();
                    FilterModeAction action = new FilterModeAction(recordView2, featureTag);
                    ((CameraActivity) delegate).postCallback(0L, action);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Uses the same blocking pattern as queryIntValue: it waits for IsRecordingCoroutine's result
     * and returns it, or false when no processor exists.
     */
    public final boolean queryBooleanValue() {
        VideoProcessor bridge = cameraBridge;
        if (bridge != null) {
            try {
            Object result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new IsRecordingCoroutine(bridge, null));
            return (Boolean) result;
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            return false;
        }
    }

    /**
     * Throttles shutter and time-label updates. It redraws when the timestamp went backwards, when
     * more than 100 ms passed since the last drawn value, or when it is exactly 300000.
     * recordedTimeMillis advances only on a redraw, so the gap is measured from the last drawn
     * update. Example: last drawn at 1000, a call at 1050 is skipped, one at 1101 draws, and
     * progress 0.25 becomes 90. recordView must be bound.
     */
    public final void updateRecordProgress(float progress, long timestampMs) {
        RecordView rv = recordView;
        long lastTimestamp = rv.recordedTimeMillis;
        if (lastTimestamp > timestampMs || timestampMs - lastTimestamp > 100 || timestampMs == 300000) {
            int angle = (int) (360.0f * progress);
            rv.shutterButton.setCurrentProgress(angle);
            rv.recordTimeText.setText(RecordView.formatRecordTime(timestampMs));
            rv.recordedTimeMillis = timestampMs;
        }
    }

    /**
     * Passes the recording state to RecordView, which must already be bound.
     */
    public final void applyFilter(RecordingState state) {
        Objects.toString(state);
        recordView.onRecordStatusChanged(state);
    }

    /**
     * The recorder's name for applyFilter(RecordingState): a record state reaches RecordView.
     */
    public final void onRecordStateChanged(RecordingState state) {
        applyFilter(state);
    }

    /**
     * Runs a filter-pipe action on the render thread, as dispatchToBridge does.
     */
    public final void applyFilter(Function2 action) {
        dispatchToBridge(action);
    }

    /**
     * Shows the saved photo at path, or the gallery's latest item when path is null, on target.
     */
    public final void showAlbumThumbnail(ImageView target, String path) {
        loadAlbumThumb(target, path);
    }

    /**
     * When PermissionHelper reports completion, the callback opens the camera; openCamera's own
     * guard keeps a repeated completion from creating a second camera.
     */
    public final void requestPermissions(String[] permissions) {
        PermissionHelper.requestWithFallback(this, permissionHelper, new PermissionHelper.PermissionCallback() {
            @Override
            public void onComplete() {
                openCamera();
            }
        }, permissions, false);
    }

    /**
     * Names each album save IMG_ followed by the current timestamp string and .jpg.
     */
    public static final class AlbumFileNameDelegate implements AlbumHelper.AlbumHelperDelegate {
        @Override
        public final String getAlbumFileName() {
            return "IMG_" + StringHelper.timeStampString() + ".jpg";
        }
    }

    /**
     * Records the bottom system-window inset and returns the insets unconsumed and unmodified.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        bottomInset = insets.getSystemWindowInsetBottom();
        return insets;
    }
}
