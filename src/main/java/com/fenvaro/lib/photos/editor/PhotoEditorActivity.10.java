/*
 * Routes an image editor's toolbar, lifecycle and touch events to whichever layer controller
 * matches editMode: single image, collage, free splicing, poster or splicing. The save menu item
 * may show an interstitial ad before saving, the detail item opens a layer popup in single-image
 * mode, and the settings item forwards the current save options to a settings screen. Lifecycle
 * callbacks restore crop state, hide the keyboard, keep the screen on when the system timeout is
 * short, and rebuild items after history changes. Touch handling has two phases: while isTouching
 * and shapeView are set, each event hit-tests the active controller's cells; on ACTION_UP the drag
 * is committed or, for a tap outside the canvas, open panels are dismissed.
 */
package com.fenvaro.lib.photos.editor;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import contract.EditorListener;
import com.fenvaro.lib.photos.editor.EditorState;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import app.layer.document.LayerDocumentView;
import app.edit.Layer;
import app.edit.LayerList;
import app.editor.EditHistory;
import app.editor.item.BaseElement;
import app.editor.item.CanvasView;
import app.editor.item.CollageCell;
import item.EditorItem;
import app.editor.item.ImageItem2;
import app.editor.item.ShapeEditor;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.BrushLayer;
import app.editor.layer.CollageLayer;
import app.editor.layer.EditorContext;
import app.editor.layer.EditorHost;
import app.editor.layer.FreeSplicingLayer;
import layer.SingleImageLayer;
import app.editor.layer.SplicingLayer;
import layer.StickerLayer;
import app.editor.layer.TextLayer;
import panel.CollageBackgroundListener;
import panel.StickerPanel;
import poster.PosterText;
import promotion.PromotionConfig;
import app.brush.RenderOptions;
import toolbar.ToolbarListener;
import editor.ui.EditorMainFragment;
import editor.ui.FreeOperatingFragment;
import editor.ui.LayerPopupWindow;
import editor.ui.OperateFragment;
import editor.ui.OperateFragment2;
import editor.ui.OperatingFragment;
import editor.ui.TextEditorFragment;
import ui.ToolFragment;
import app.shape2.DensityUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener, View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
    /**
     * Used by onResume to compare the system screen-off timeout against three minutes (3 × 60000 =
     * 180000 ms).
     */
    private static final int MILLIS_PER_MINUTE = 1000 * 60;

    //---------页面配置参数
    public String editorStyle2 = "default";
    /**
     * When true, saving skips the interstitial ad path and calls saveImage directly.
     */
    public boolean adShowing = false;
    public boolean followSystem = false;
    /**
     * Stays -1 until onResume enables keep-screen-on, which then records the current time here.
     */
    public long lastInteractionTime = -1L;
    /**
     * When set, onPause and onStart reload the single-image crop and clear this flag; onPause also
     * unhides the operations.
     */
    public boolean isAnimating = false;

    /**
     * Collage-mode controller; its cells are hit-tested during drags and committed on ACTION_UP.
     */
    public CollageLayer collageEditor;

    /**
     * Must be non-null for the single-image gesture gating at the start of onTouchEvent.
     */
    public LayerDocumentView cacheHelper;
    /**
     * Required for drag hit-testing; its top and bottom bound the "tap outside the canvas" test on
     * ACTION_UP.
     */
    public EditorView editorView;
    /**
     * The view receiving the current drag; onTouchEvent forwards events to it only while set, and
     * sets it to null when the drag ends.
     */
    public ShapeView shapeView;
    /**
     * Its layers list is scanned on an outside tap so that text, sticker and brush elements are
     * moved to state 16.
     */
    public LayerList currentItem;
    /**
     * Its overlays are turned back into items in onStart when hasHistoryChanges is set.
     */
    public EditHistory canvasView;
    /**
     * While true, drag handling and the ACTION_UP commit are both skipped; onStart clears it.
     */
    public boolean isBusy = false;
    public Fragment currentFragment2 = null;
    /**
     * Starts as None, so getPaintState returns null and no drag branch in onTouchEvent runs until
     * a mode is assigned.
     */
    public EditorMode editMode = EditorMode.None;
    public BaseElement lastTextLayer;
    /**
     * In splicing mode its scrollY converts touch y into content coordinates, and its scrolling is
     * switched on and off around drags.
     */
    public EditorScrollView scrollView;
    /**
     * Set to null on an outside tap whenever a text, sticker or brush layer has a non-null
     * element.
     */
    public EditorItem activeLayer;

    public PosterText loadingState;

    public ConstraintLayout rootLayout;
    /**
     * Its height is added to the popup's y offset and to the editor bounds in the outside-tap
     * test, because raw screen y includes this area.
     */
    public FrameLayout bannerAdTop;
    /**
     * Its height marks the bottom edge of the band counted as "outside the canvas" on ACTION_UP.
     */
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    /**
     * Its bottom margin follows the visible window height in onResume, so the bar stays above
     * anything that shrinks the window, such as a soft keyboard.
     */
    public LinearLayout bottomBar3;
    /**
     * Free-mode controller; it is hidden on ACTION_UP when it reports an active element while
     * canvasHelper and cropTool are set.
     */
    public FreeSplicingLayer categoryListeners;
    public FreeOperatingFragment canvasHelper;
    public EditorGestureFrameLayout gestureLayout;
    public CollageCell adjustTool;
    /**
     * Splicing panel; it is locked while dragging and unlocked on ACTION_UP, then passed to
     * showFragment and cleared once no item is pending.
     */
    public OperateFragment2 shapeFragment;
    /**
     * Text panel; on an outside tap it is passed to showFragment and cleared, but only when
     * hasChanges2 is set.
     */
    public TextEditorFragment adjustFragment3;
    /**
     * Its panelState (0, 3 or any other value) decides which toolbar buttons the auto-hide step on
     * ACTION_UP hides.
     */
    public EditorMainFragment animatedPanel;
    /**
     * Poster panel; it follows the same lock, show and clear cycle as the collage and splicing
     * panels.
     */
    public OperatingFragment adjustFragment4;
    public ToolFragment toolFragment;
    /**
     * Collage panel; a non-null value means it has not yet been passed to showFragment since it
     * was set.
     */
    public OperateFragment collageLayer;

    public ImageItem2 cropTool;

    /**
     * Single-image controller; its operationMode gates gestures, and reloadCrop restores its crop
     * view.
     */
    public SingleImageLayer bitmapTask;
    /**
     * 背景编辑器
     */
    public BackgroundLayer backgroundEditor;
    /**
     * Poster-mode controller returned by getPaintState.
     */
    public EditorHost filterController;
    /**
     * Splicing-mode controller; its scrollLocked flag disables the scroll view during a drag.
     */
    public SplicingLayer doodleController;

    //-----------View对象

    public AppCompatImageView cancelTextButton;

    public EditorListener editorListener;
    public EditorState editorState;
    /**
     * Supplies the engine passed to applyProcessed when a collage drag ends; with this null, the
     * collage commit is skipped.
     */
    public ProcessingService processingService;

    //----------基础数据
    public ArrayList<Uri> imageUris;
    /**
     * savePath and the three fields below are sent to the settings screen as intent extras; size
     * defaults to 1920, format to JPEG and quality to 100.
     */
    public String savePath;
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveQuality = 100;

    public boolean showStyle;
    public boolean isTouching = false;
    /**
     * Subtracted from the touch y before collage and poster hit-tests, so a point at y 600 with
     * this at 120 is tested at 480.
     */
    public float rotationAngle = 0.0F;

    public ImageButton undoButton;
    public ImageButton redoButton;
    public AppCompatImageView contrastButton;

    /**
     * Set only while the screen-off timeout is being read, so a nested onResume does not read it
     * again.
     */
    public boolean isReadingTimeout = false;
    /**
     * Holds the last timeout read, or 0 when the read failed.
     */
    public int originalTimeout = 0;

    /**
     * 0 means no height has been measured yet; onResume then stores the first height without
     * changing the margin.
     */
    public int lastWindowHeight;

    public int compareMode = 0;
    /**
     * True while the last drag event hit a cell other than the current one; every ACTION_UP resets
     * it.
     */
    public boolean isMoving = false;

    public int fragmentStackCount = 0;

    public int activeTaskCount = 0;
    public boolean autoSaveEnabled = true;
    /**
     * On auto-hide with panelState 3, the contrast button is shown only when this is true.
     */
    public boolean hasMultipleImages = false;

    /**
     * Makes the next onStart reload the crop, rebuild overlays and clear the busy flag, after
     * which it is reset.
     */
    public boolean hasHistoryChanges = false;
    /**
     * Must be true for an outside tap to dismiss the text panel; it is cleared at that point.
     */
    public boolean hasChanges2 = false;
    public boolean loadAds = true;

    /**
     * Needed for keep-screen-on; onResume queues message 3 on it.
     */
    public EditorHandler uiHandler;
    /**
     * Default level 3, sent to the settings screen unchanged.
     */
    public int deviceLevel = 3;
    /**
     * Set to true on every menu click and every touch event.
     */
    public boolean posterMode = false;
    public InputMethodManager inputMethodManager;
    public EditText editText;
    /**
     * Chooses the popup's x offset: a fixed -70 px when true, or -40% of the popup width
     * otherwise.
     */
    public boolean isLeftAligned = true;
    public boolean isTransparentBackground = true;

    public boolean autoShowOverlay = true;
    /**
     * Gate for the toolbar auto-hide step on ACTION_UP.
     */
    public boolean canAutoHide = true;

    public int pendingAction;

    public boolean awaitingResult = false;
    public boolean editorKind = false;
    /**
     * Passed to animateToolbar; set to true for every panelState except 0.
     */
    public boolean categoryShown = false;
    /**
     * Consumed by the auto-hide step: it is reset there, so the step runs once for each time this
     * is set.
     */
    public boolean hasPendingAction = false;

    /**
     * 根据编辑模式返回对应的图层提供者（单图/拼版/自由拼/海报/拼接）。
     *
     * @return ItemProvider 或 null（未初始化对应层时）。
     */
    @Override
    public final ItemProvider getPaintState() {
        // Each mode maps to exactly one controller field, which may still be null; None and any
        // mode not listed fall through to null, so callers must check the result.
        if (this.editMode == EditorMode.Single) {
            return this.bitmapTask;
        } else if (this.editMode == EditorMode.Collage) {
            return this.collageEditor;
        } else if (this.editMode == EditorMode.Free) {
            // 自由拼贴
            return this.categoryListeners;
        } else if (this.editMode == EditorMode.Poster) {
            // 海报
            return this.filterController;
        } else if (this.editMode == EditorMode.Splicing) {
            return this.doodleController;
        }
        return null;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // This flag is set before the item id is checked, so any menu click sets it.
        this.posterMode = true;

        int id = menuItem.getItemId();
        if (id == R.id.editor_toolbarMenuSave) {
            // Save runs only when canClick(500) returns true; the click is still reported as
            // handled either way.
            if (DensityUtils.canClick(500)) {
                // The ad path is taken only when no ad is showing and loadAds is set; otherwise
                // saving happens at once.
                if (!adShowing && loadAds) {
                    AdsHelper helper = AdsHelper.getInstance(getApplication());
                    // Saves after the interstitial closes; an ad failure does nothing in this
                    // callback.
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
            // Only the save item returns true; the detail and setting branches fall through to
            // return false.
            return true;
        } else if (id == R.id.editor_toolbar_detail) {
            // The popup needs Single mode and a loaded bitmapTask; imageUris.get(0) also requires
            // at least one URI.
            if (this.editMode == EditorMode.Single && this.bitmapTask != null) {
                LayerPopupWindow popup;
                popup = new LayerPopupWindow(this, this.imageUris.get(0), this.currentItem, this.bitmapTask.sourceBitmap);
                popup.host = new LayerPopupWindow.LayerMergeHost() {

                };
                View view = findViewById(id);
                // The y offset is the banner height plus 10 px, plus 5 dp converted by
                // DensityUtils; with a 150 px banner and 15 px for 5 dp that is 175 px.
                int dpOffset = bannerAdTop.getHeight() + 10;
                if (isLeftAligned) {
                    popup.showAsDropDown(view, -70, DensityUtils.dpToPx(popup.activity, 5.0f) + dpOffset);
                } else {
                    // Shifts the popup left by 40% of its width, so a 500 px popup moves 200 px.
                    popup.showAsDropDown(view, (int) (-popup.getWidth() * 0.4f), DensityUtils.dpToPx(popup.activity, 5.0f) + dpOffset);
                }
            }
        } else if (id == R.id.editor_toolbar_setting) {
            // The current save and display settings go out as extras under fixed keys, and the
            // screen starts for result with request code 6.
            Intent v = new Intent(this, EditorSettingActivity.class);
            v.putExtra("save_path", this.savePath);
            v.putExtra("save_image_format", this.outputFormat);
            v.putExtra("save_image_size", this.saveImageSize);
            v.putExtra("save_image_quality", this.saveQuality);
            v.putExtra("key_style_type", this.editorStyle2);
            v.putExtra("key_show_style", this.showStyle);
            v.putExtra("key_device_level", this.deviceLevel);
            // Sent as a boolean derived from the mode, not the mode itself.
            v.putExtra("key_is_single_editor", this.editMode == EditorMode.Single);
            v.putExtra("key_follow_system", this.followSystem);
            v.putExtra("isTransparentBackground", this.isTransparentBackground);
            this.startActivityForResult(v, 6);
        }
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // If a crop animation was running, the crop is reloaded and operations are shown again;
        // the flag is cleared only when bitmapTask exists.
        if (this.isAnimating) {
            if (this.bitmapTask != null) {
                this.isAnimating = false;
                this.bitmapTask.reloadCrop();
            }
            setOperationsHidden(false);
        }
        // Hides the soft keyboard using the edit field's window token; it is skipped when either
        // the manager or the field is null.
        if (this.inputMethodManager != null) {
            View v = this.editText;
            if (v != null)
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The flag is raised around the read and dropped right after, so it only blocks
        // overlapping calls.
        if (!this.isReadingTimeout) {
            this.isReadingTimeout = true;
            ContentResolver cr = this.getContentResolver();

            int timeout;
            // Settings.System.getInt throws when the setting is missing; the catch falls back to
            // 0, which is below the threshold and so turns keep-screen-on on.
            try {
                timeout = Settings.System.getInt(cr, "screen_off_timeout");
            } catch (Exception exception) {
                timeout = 0;
            }

            this.isReadingTimeout = false;
            this.originalTimeout = timeout;
            // With a timeout under 180000 ms, for example 30000, the screen is kept on and message
            // 3 is queued after 1000 ms; removeMessages first prevents a second copy from piling
            // up.
            if (timeout < MILLIS_PER_MINUTE * 3 && this.uiHandler != null) {
                this.lastInteractionTime = System.currentTimeMillis();
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.uiHandler.removeMessages(3);
                this.uiHandler.sendEmptyMessageDelayed(3, 1000);
            }
        }
        // The bar tracks window-height changes only while visible. Both early returns below also
        // skip applyUiTheme.
        if (this.bottomBar3.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            if (this.lastWindowHeight == 0) {
                this.lastWindowHeight = height;
                return;
            }
            if (this.lastWindowHeight == height) {
                return;
            }
            int m = 0;
            // The margin equals the height lost, clamped at 0: going from 2000 to 1200 gives 800,
            // while growing from 1200 to 2000 gives -800, which becomes 0.
            int diff = this.lastWindowHeight - height;
            if (diff >= 0) {
                m = diff;
            }
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.bottomBar3.getLayoutParams();
            // The new height becomes the baseline for the next comparison.
            this.lastWindowHeight = height;
            layoutParams.bottomMargin = m;
            this.bottomBar3.setLayoutParams(layoutParams);
        }
        this.applyUiTheme(this.editorStyle2, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs once per change: the flags cleared at the end stop later onStart calls from
        // repeating the rebuild.
        if (this.hasHistoryChanges) {
            if (this.bitmapTask != null) {
                this.isAnimating = false;
                this.bitmapTask.reloadCrop();
            }

            // This step needs collageEditor, yet the items are built by whichever provider
            // getPaintState returns for the current mode.
            if (this.collageEditor != null) {
                EditHistory history = this.canvasView;
                ItemProvider paintState = this.getPaintState();
                if (history != null && paintState != null) {
                    // Overlays are rebuilt with all three RenderOptions flags set to false.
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
        // In single-image mode, operationMode values 1 through 6 leave the gesture layout
        // unchanged; for any other value, gestures are reset and disabled when sticker layers
        // exist and enabled otherwise.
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
        // During a splicing drag, the scroll view's ability to scroll mirrors the controller's
        // scrollLocked flag on every event.
        if (this.doodleController != null && this.isTouching) {
            if (this.doodleController.scrollLocked) {
                this.scrollView.setCanScroll(false);
            } else {
                this.scrollView.setCanScroll(true);
            }
        }
        // The drag phase needs an active shapeView, isTouching and no busy state; each mode branch
        // locks its panel so it cannot react mid-drag.
        if (this.shapeView != null && this.isTouching && !this.isBusy) {
            if (this.editMode == EditorMode.Collage) {
                // 拼版编辑器
                if (this.collageLayer != null) {
                    this.collageLayer.locked = true;
                }
                CollageLayer editor = this.collageEditor;
                if (editor != null && this.editorView != null) {
                    float offsetY = this.rotationAngle;
                    float x = event.getX();
                    float adjustedY = event.getY() - offsetY;

                    // anyHit is recomputed on each event and becomes true only when the point lies
                    // in a cell other than the current one.
                    editor.anyHit = false;
                    // Cells under the point get state 8; the current cell stays unselected, while
                    // any other cell under the point is selected and becomes hovered. Cells
                    // outside the point get state 32 and are deselected, except the current cell,
                    // which is left alone.
                    for (CollageCell collageCell : editor.cells) {
                        if (collageCell.containsPoint(x, adjustedY)) {
                            collageCell.state = 8;
                            if (collageCell == editor.current) {
                                collageCell.setSelected(false);
                            } else {
                                editor.anyHit = true;
                                collageCell.setSelected(true);
                                if (editor.hovered != collageCell) {
                                    editor.hovered = collageCell;
                                }
                            }
                        } else if (collageCell != editor.current) {
                            collageCell.state = 32;
                            collageCell.setSelected(false);

                        }
                    }
                    // isMoving copies the hit result and is later passed to shapeView.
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
                    // Same hit rules as the collage loop, with updateColor standing in for
                    // setSelected and mode for state.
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
                    // Splicing content scrolls, so the scroll offset is added to the touch y: a
                    // touch at 300 with scrollY 1200 is tested at 1500.
                    float scrollY = this.scrollView.getScrollY();
                    float y = event.getY();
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
                    // Runs after the hit-test on every splicing drag event.
                    this.autoScrollOnDrag(event);
                }
            }
            // Every mode, including Single and Free, forwards the event here once the drag
            // conditions hold.
            this.shapeView.handleTouch(event, this.isMoving);
        }
        // On release, an active drag is committed; otherwise the release is treated as a tap that
        // may dismiss panels and auto-hide toolbar buttons.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.isTouching && !this.isBusy) {
                if (this.editMode == EditorMode.Collage) {
                    if (this.collageLayer != null) {
                        this.collageLayer.locked = false;
                    }
                    CollageLayer editor = this.collageEditor;
                    ProcessingService action;
                    // The collage commit needs processingService; the current cell gets state 8
                    // and is reset, every other cell gets 32, and then the engine's result is
                    // applied.
                    if (editor != null && (action = this.processingService) != null) {
                        for (CollageCell cell : editor.cells) {
                            if (cell == editor.current) {
                                editor.current.state = 8;
                                editor.current.setSelected(false);
                                editor.current.reset();
                            } else {
                                cell.state = 32;
                                cell.setSelected(false);
                            }
                        }
                        editor.applyProcessed(action.engine);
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
                            // The current shape is invalidated so its final state redraws before
                            // commit(this) records the change.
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
                                // The selected item's selection is cleared before the layer
                                // commits.
                                splicing.selected.state = 8;
                                splicing.selected.setSelected(false);
                                splicing.selected.clearSelection();
                            } else {
                                item.state = 32;
                                item.setSelected(false);
                            }
                        }
                        this.doodleController.commit(this);
                    }
                }
                // Ending the drag here means the next drag must set shapeView again before any
                // drag events are forwarded.
                this.isTouching = false;
                this.shapeView = null;
            } else {
                // Outside-tap path: it requires the banner and editor view to be present.
                if (this.bannerAdTop != null && this.editorView != null) {
                    float rawY = event.getRawY();
                    int topHeight = bannerAdTop.getHeight();
                    int layoutHeight = getWindow().getDecorView().getHeight();

                    // A tap counts as outside in the band between the editor's bottom and the
                    // bottom container, or above the editor's top, both shifted by the banner
                    // height. With banner 100, editor 0–1500, window 2200 and container 400, the
                    // band runs from 1600 to 1800 and the top cut-off is 100.
                    if ((rawY > editorView.getBottom() + topHeight && rawY < layoutHeight - bottomContainer3.getHeight()) || rawY < editorView.getTop() + topHeight) {
                        if (this.editMode == EditorMode.Poster) {
                            if (this.adjustFragment4 != null) {
                                // The panel field is set to null after showFragment, marking the
                                // panel as no longer open.
                                this.showFragment(this.adjustFragment4);
                                this.adjustFragment4 = null;
                            }
                            EditorHost host = this.filterController;
                            if (host != null) {
                                host.clearSelection();
                            }

                        } else {
                            if (this.collageLayer != null) {
                                this.showFragment(this.collageLayer);
                                this.collageLayer = null;
                            }
                            CollageLayer editor = this.collageEditor;
                            if (editor != null) {
                                editor.clearSelection();
                            }
                            // Each text, sticker or brush layer is treated as an EditorContext,
                            // and its element, when present, moves to state 16.
                            ListIterator listIterator = this.currentItem.layers.listIterator();
                            while (listIterator.hasNext()) {
                                Layer layer = (Layer) listIterator.next();
                                if (layer instanceof TextLayer || layer instanceof StickerLayer || layer instanceof BrushLayer) {
                                    BaseElement stickerLayer = ((EditorContext) layer).sticker;
                                    if (stickerLayer != null) {
                                        this.activeLayer = null;
                                        stickerLayer.setState(16);
                                    }
                                }
                            }

                            // In splicing mode, dismissing the text panel also re-enables
                            // scrolling.
                            if (this.adjustFragment3 != null && this.hasChanges2) {
                                this.showFragment(this.adjustFragment3);
                                this.adjustFragment3 = null;
                                this.hasChanges2 = false;
                                this.lastTextLayer = null;
                                if (this.editMode == EditorMode.Splicing) {
                                    this.scrollView.setCanScroll(true);
                                }
                            }
                        }
                    }
                }

                // Only the block matching editMode can assign this, so Single and None always
                // leave it false.
                boolean hasPending = false;
                if (this.editMode == EditorMode.Poster && filterController != null) {
                    hasPending = filterController.hasActiveShape();
                }
                if (this.editMode == EditorMode.Collage && collageEditor != null) {
                    hasPending = collageEditor.hasActiveCell();
                }
                if (this.editMode == EditorMode.Free && categoryListeners != null) {
                    hasPending = categoryListeners.hasActiveElement();
                }
                if (this.editMode == EditorMode.Splicing && doodleController != null) {
                    hasPending = doodleController.hasActiveItem();
                }
                // panelState 0 hides undo and redo and refreshes the compare button without
                // touching categoryShown; 3 also sets categoryShown and shows contrast only for
                // multiple images; any other state sets categoryShown and refreshes the stack
                // controls.
                if (canAutoHide && !hasPending && animatedPanel != null && hasPendingAction) {
                    hasPendingAction = false;
                    if (animatedPanel.panelState == 0) {
                        this.redoButton.setVisibility(View.GONE);
                        this.undoButton.setVisibility(View.GONE);
                        this.refreshCompareVisibility();
                    } else if (animatedPanel.panelState == 3) {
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
                        this.updateStackControls();
                    }
                    animateToolbar(categoryShown);
                }
            }
            // After any release with no drag, busy state or move, the collage panel closes once a
            // cell is active and no cell is dirty; if any cell is dirty, the panel stays open.
            if (this.collageLayer != null && this.collageEditor != null && !this.isTouching && !this.isBusy && !this.isMoving && collageEditor.hasActiveCell()) {
                boolean isActive = false;
                ArrayList arrayList = this.collageEditor.cells;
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
                    ArrayList cells = this.collageEditor.cells;
                    if (cells != null) {
                        Iterator iterator = cells.iterator();

                        while (iterator.hasNext()) {
                            var cellItem = (CollageCell) iterator.next();
                            cellItem.dirty = false;
                        }
                    }
                    showFragment(collageLayer);
                    this.collageLayer = null;
                }
            }
            // Poster counterpart of the collage check: shapes flagged as moved keep the panel
            // open.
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

            // Splicing counterpart: if no item is pending, every item is reset to state 32 and
            // deselected, the selection is dropped and scrolling is re-enabled before the panel
            // closes.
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

                    this.scrollView.setCanScroll(true);
                    this.showFragment(this.shapeFragment);
                    this.shapeFragment = null;
                }
            }
            // Reset on every release so the next gesture starts with no move recorded.
            this.isMoving = false;
            // In free mode the category view is hidden while an element is active, but only when
            // canvasHelper and cropTool are also set.
            if (this.canvasHelper != null && this.cropTool != null && this.categoryListeners != null) {
                if (categoryListeners.hasActiveElement()) {
                    this.categoryListeners.setVisibility(View.GONE);

                }
            }
        }
        // The result comes from the superclass, so the handling above never consumes the event
        // itself.
        return super.onTouchEvent(event);
    }
}
