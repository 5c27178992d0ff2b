/*
 * Runs the photo editor screen: it reacts to edit items and history snapshots, slides sticker and
 * save panels in and out of the bottom containers, and turns the current layer document into a
 * saved image. A save goes through saveImage, which picks output size, format and scale from
 * editMode and the size fields, then serializes cacheHelper to JSON and hands it to a SaveTask
 * with a fresh LayerDocumentView. The panel methods share currentFragment, currentFragment2,
 * activeStickerFragment and fragmentReady, so showStickerPanel and onFragmentAttached act as a
 * pair. loadImage ends the flow by clearing cached source results, setting the result and
 * finishing.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.camera.MainActivity;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import app.fragment.callback.ProgressCallback;
import app.editor.contract.EditorHelper;
import app.editor.contract.EditorView2;
import contract.ExportHelper;
import app.editor.contract.ItemProvider;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import app.layer.document.BottomPanelAnimator;
import app.layer.document.LayerDocumentView;
import app.edit.AspectRatio;
import app.edit.FilterTask;
import app.edit.ImageSaver;
import app.edit.Layer;
import app.edit.LayerList;
import app.edit.SaveTask;
import app.filter.FilterParameters;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.ImageSource;
import history.ImageSourceRegistry;
import app.editor.item.CollageCell;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import app.editor.layer.BackgroundLayer;
import app.editor.layer.CollageLayer;
import layer.EditorLayer;
import app.editor.layer.FreeBackgroundLayer;
import layer.SingleImageLayer;
import layer.SplicingBackgroundLayer;
import layer.StickerLayer;
import app.editor.layer.TextSlotController;
import panel.CollageBackgroundListener;
import panel.StickerPanel;
import app.brush.RenderOptions;
import service.ServiceHandle;
import app.sticker.StickerFragment;
import task.Task;
import toolbar.ToolbarListener;
import editor.ui.CropFragment;
import editor.ui.EditorSaveFragment;
import editor.ui.OperateFragment;
import editor.ui.TextEditorFragment;
import app.shape2.DensityUtils;

/**
 * Acts as the view for several editor contracts at once, so panels, toolbar and layer callbacks
 * all land on this one instance and read or write its public fields directly.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorView2, StickerPanel.StickerListener, CollageBackgroundListener, View.OnClickListener, View.OnLayoutChangeListener, OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {
    /**
     * Set when a bottom panel such as the sticker panel is shown and cleared in
     * onFragmentAttached; currentFragment2 follows the same lifecycle.
     */
    public Fragment currentFragment;
    public ArrayList<Uri> imageUris;
    public FrameLayout categoryContainer;
    public FrameLayout bottomPanelHolder;
    public BackgroundLayer backgroundEditor;
    public ConstraintLayout rootLayout;
    public String savePath;
    public Toolbar toolbar;
    public AppCompatImageView backIcon;
    public androidx.fragment.app.d0_2 fragmentManager;
    public EditorView editorView;
    public CollageCell collageCell;
    public FrameLayout editorContainer;
    public FrameLayout bottomContainer;
    public EditorGestureFrameLayout gestureLayout;
    public LayerDocumentView cacheHelper;
    public LayerDocumentView editorDelegate;
    public LayerList currentItem;
    public TextSlotController overlayHolder;
    public ImageButton undoButton;
    public ImageButton redoButton;
    public SplicingBackgroundLayer adjustController;
    public AppCompatImageView contrastButton;
    public FreeBackgroundLayer adjustPanel;
    /**
     * Holds the open sticker fragment as a ProgressCallback, so showStickerPanel can hand it to
     * every StickerLayer; onFragmentAttached sets it back to null.
     */
    public ProgressCallback activeStickerFragment;
    public int maxEditSize;
    public EditorCurvesView curvesView;
    public EditorLayer editorLayer;
    public CollageLayer activeOperation;
    /**
     * In saveImage, when bitmapTask is set, this value divided by the larger editor dimension
     * gives the background save scale.
     */
    public int computedSize;
    public SingleImageLayer bitmapTask;
    public ImageView keyboardOkButton;
    public ProcessingService processingService;
    public AppCompatTextView titleText;
    public EditorHelper editorHelper;
    public ExportHelper exportHelper;
    public EditorSaveFragment overlayFragment;
    public EditText editText;
    public EditHistory canvasView;
    public AppCompatImageView cancelTextButton;
    public ConstraintLayout bottomBar2;
    public LinearLayout bottomBar3;
    public TextEditorFragment adjustFragment;
    public CropFragment cropFragment;
    public OperateFragment collageLayer;
    public LottieAnimationView loadingAnimation;
    public FrameLayout bannerAdBottom;
    public ServiceHandle interstitialAd;
    public FrameLayout bottomContainer2;
    public FrameLayout bottomContainer3;
    public FrameLayout bottomContainer4;
    public Fragment currentFragment2 = null;
    /**
     * Selects the sizing and gesture branches in showStickerPanel, onFragmentAttached and
     * saveImage; Single, Free, Poster and Splicing each take their own path.
     */
    public EditorView2.EditorMode editMode = EditorView2.EditorMode.None;
    public String editorType = "single";
    public EditorView2.BackgroundStyle editorStyle = EditorView2.BackgroundStyle.DEFAULT;
    public String editorStyle2 = "default";
    public boolean immersiveStatusBar = false;
    /**
     * Set to false when a panel starts hiding and set to true only when the bottom panel's return
     * slide reaches a translation of 0.
     */
    public boolean fragmentReady = false;
    public boolean isAnimating = false;
    /**
     * Target output side in pixels; applySaveSize maps it to a preset only when it equals one of
     * the eight listed values, and the Splicing branch of saveImage may lower it to 1080 or 720.
     */
    public int saveImageSize = 1920;
    public String outputFormat = "JPEG";
    public int saveQuality = 100;
    public boolean isMoving = false;
    public float rotationAngle = 0.0f;
    public int compareMode = 0;
    public boolean layoutChanged = false;
    public boolean wasSaved = false;
    public int cropRatioIndex = 0;
    public boolean isTouching = false;
    public int cropPadding = 0;
    public boolean isLoading = false;
    /**
     * Drives the compare button; refreshCompareVisibility can set it either way, while showItems
     * only ever sets it to true.
     */
    public boolean hasMultipleImages = false;
    public long lastActionTime = 0L;
    public int primaryColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public boolean keepExif = false;
    public boolean keepAspect = false;
    public int deviceLevel = 3;
    public int imageWidth = 0;
    public int imageHeight = 0;
    public boolean autoScale = true;
    public boolean isTransparentBackground = true;
    public boolean domestic = false;
    public int categoryFunctionType = -1;
    public boolean editorKind = false;
    public boolean mergeMode = false;
    /**
     * Receives both the task callback and the progress updates of every SaveTask that saveImage
     * starts.
     */
    public PhotoEditorPresenter layoutChangeListener;

    /**
     * Puts the text panel's line spacing back to 50 only if it is currently something else, and
     * keeps the seek bar and label in step with it.
     */
    public final void resetAdjustProgress() {
        TextEditorFragment adjustFragment = this.adjustFragment;
        if (adjustFragment != null && adjustFragment.lineSpacing != 50) {
            adjustFragment.lineSpacing = 50;
            adjustFragment.transparencySeek.setProgress(50);
            // The label shows the offset from baseSpacing, not the raw value; for example, with
            // baseSpacing 40 it reads "10".
            adjustFragment.transparencyValue.setText(adjustFragment.lineSpacing - adjustFragment.baseSpacing + "");
        }
    }

    /**
     * Does nothing unless the list has at least one item and processingService is set; otherwise
     * it hides the curves view and may rebuild the filter data list.
     */
    @Override
    public final void showItems(List<EditItem> editItems, boolean z) {
        View view2 = this.curvesView;
        if (editItems != null && editItems.size() > 0 && this.processingService != null) {
            if (view2 != null && view2.getVisibility() == View.VISIBLE) {
                view2.setVisibility(View.GONE);
            }
            EditHistory snapshotEditorView = this.canvasView;
            // Only when z is true does it rebuild the list from the current snapshot's filter
            // parameters, passing RenderOptions(false, true, false) to the item provider.
            if (snapshotEditorView != null && z) {
                List<FilterParameters> m = snapshotEditorView.getCurrent().filterParams;
                ItemProvider itemProvider = this.getItemProvider();
                if (itemProvider != null) {
                    List<FilterTask> dataList = itemProvider.createItems(m, new RenderOptions(false, true, false));
                    this.setDataList(dataList);
                }
            }
            // With more than one snapshot there is something to compare, so the flag is raised
            // here; a single snapshot leaves the earlier value in place.
            if (this.canvasView != null && this.canvasView.getSnapshotCount() > 1) {
                hasMultipleImages = true;
            }
            this.contrastButton.setVisibility(hasMultipleImages ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the sticker panel for a group: it builds the fragment's arguments, blocks scaling and
     * gestures, hides undo, redo and compare, and links sticker layers to the panel.
     */
    public final void showStickerPanel(String groupName) {
        boolean immersive = immersiveStatusBar;
        Bundle bundle = new Bundle();
        // The fragment receives the group name, the immersive flag and a marker that it was opened
        // from the editor, together with the editor's style and colors.
        bundle.putString("key-group-name", groupName);
        bundle.putBoolean("isImmersiveStatusBar", immersive);
        bundle.putBoolean("key_is_from_editor", true);
        StickerFragment stickerFragment = new StickerFragment();
        stickerFragment.z1(bundle);
        stickerFragment.styleName = editorStyle2;
        stickerFragment.primaryColor = primaryColor;
        stickerFragment.backgroundColor = backgroundColor;
        currentFragment2 = stickerFragment;
        activeStickerFragment = stickerFragment;
        editorView.setCanScale(false);
        // Gestures are only turned off and reset in Single mode; other modes keep their gesture
        // layout as it is.
        if (editMode == EditorView2.EditorMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        currentFragment = stickerFragment;
        // The container is made visible at alpha 0 so it can take the fragment before anything is
        // drawn.
        bottomContainer4.setAlpha(0.0f);
        bottomContainer4.setVisibility(View.VISIBLE);
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        transaction.b(R.id.editor_sticker_fragment_layout, stickerFragment);
        transaction.f();
        animateToolbar2(false);
        // Slide the bottom panel out of view while the sticker panel is shown
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, bottomContainer2.getHeight() * 1.0f);
        // The duration in milliseconds equals the panel height in pixels, so a 300 px panel
        // animates over 300 ms.
        animator.setDuration(bottomContainer2.getHeight());
        animator.addUpdateListener(new BottomPanelAnimator(this));
        animator.start();
        redoButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        contrastButton.setVisibility(View.GONE);
        // Each StickerLayer in the current list gets the new panel as its progress callback; other
        // layer types are skipped.
        int size = currentItem.size();
        for (int i = 0; i < size; i++) {
            Layer layer = currentItem.get(i);
            if (layer instanceof StickerLayer) {
                ((StickerLayer) layer).setProgressCallback(activeStickerFragment);
            }
        }
        // Splicing mode skips updateLayerType; every other mode passes it the new sticker
        // fragment.
        if (editMode != EditorView2.EditorMode.Splicing) {
            updateLayerType(stickerFragment);
        }
    }

    /**
     * Ends editing: it clears cached results for every input image, sets RESULT_OK with the saved
     * uri when one is given, and always finishes.
     */
    @Override
    public final void loadImage(Uri uri) {
        // Cache clearing needs the service's source registry, so with no service bound it is
        // skipped and finishing goes ahead anyway.
        if (processingService != null) {
            ImageSourceRegistry imageSourceRegistry = processingService.sourceRegistry;
            for (Uri imageUri : imageUris) {
                ArrayList cachedResults = imageSourceRegistry.getSource(imageUri).cachedResults;
                if (cachedResults != null) {
                    cachedResults.clear();
                }
            }
        }
        if (uri != null) {
            // When interstitialAd is set, MainActivity is started with flag 67108864 before the
            // result is recorded.
            if (interstitialAd != null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(67108864);
                startActivity(intent);
            }
            Intent resultIntent = new Intent();
            // The caller gets key_go_home set to true, key_go_home_type "saveBack" and the saved
            // uri as data.
            resultIntent.putExtra("key_go_home", true);
            resultIntent.putExtra("key_go_home_type", "saveBack");
            resultIntent.setData(uri);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Unlike showItems, this can also hide the compare button again, for example after undo leaves
     * only one snapshot.
     */
    public final void refreshCompareVisibility() {
        if (canvasView != null) {
            if (canvasView.getSnapshotCount() > 1) {
                hasMultipleImages = true;
                contrastButton.setVisibility(View.VISIBLE);
            } else {
                hasMultipleImages = false;
                contrastButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is removed while collageLayer is set or the fragment manager is missing.
     */
    public final void removeFragment(Fragment fragment) {
        if (fragment != null && fragmentManager != null && collageLayer == null) {
            androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
            transaction.j(fragment);
            transaction.f();
        }
    }

    /**
     * With isFinalSave true it first needs permissions and opens the save fragment; in every case
     * it then sets up an ImageSaver and starts a SaveTask.
     */
    public final void saveImage(boolean isFinalSave) {
        // Both fields are set before the permission check, so they keep these values even when the
        // method returns early.
        autoScale = isFinalSave;
        isLoading = true;

        if (isFinalSave) {
            // Check for storage permissions.
            boolean hasPermission;
            // Below API level 33 a result of 0 from either of the two checks is enough; from 33 on
            // only the media-images check is used.
            if (Build.VERSION.SDK_INT < 33) {
                int writePermission = b0.a_2.a(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                int readPermission = b0.a_2.a(this, "android.permission.READ_EXTERNAL_STORAGE");
                if (writePermission == 0 || readPermission == 0) {
                    hasPermission = true;
                } else {
                    a0.a_2.c(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    hasPermission = false;
                }
            } else if (b0.a_2.a(this, "android.permission.READ_MEDIA_IMAGES") == 0) {
                hasPermission = true;
            } else {
                a0.a_2.c(this, new String[]{"android.permission.READ_MEDIA_IMAGES"}, 1);
                hasPermission = false;
            }

            if (!hasPermission) {
                // With permission missing, no ImageSaver or task is created; the user has to save
                // again once the permission is granted.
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
            // The save fragment receives save_type 0 plus the domestic flag, the editor type and
            // the category function type read just above.
            args.putInt("save_type", 0);
            args.putBoolean("key_is_domestic", isDomestic);
            args.putString("key_editor_type", editorType);
            args.putInt("keyCategoryFunctionType", categoryFunction);
            saveFragment.z1(args);

            this.overlayFragment = saveFragment;
            // The same fragment is held both as the overlay and as the editor helper.
            this.editorHelper = saveFragment;

            androidx.fragment.app.d0_2 manager = this.fragmentManager;
            if (manager != null) {
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
                transaction.b(R.id.editor_save_content, this.overlayFragment);
                transaction.f();
            }
        }
        ImageSaver photoSaver = new ImageSaver(savePath);
        // Any mode other than Single starts from a 1:1 preset size; the mode branches below may
        // replace it.
        if (editMode != EditorView2.EditorMode.Single) {
            applySaveSize(photoSaver, AspectRatio.OneToOne);
        }
        // Decide whether to show a progress bar during save.
        photoSaver.showProgress = (editMode == EditorView2.EditorMode.Single);
        if (mergeMode) {
            photoSaver.lastPath = "merge";
        }
        // With no fixed ratio, the 1:1 size of the P1920 preset sets the scale from whichever
        // editor side needs more enlargement; for example, 1920x1920 over an 800x600 editor gives
        // max(2.4, 3.2) = 3.2.
        if (this.editorView != null && this.editorView.getRatio() == null && backgroundEditor != null && activeOperation != null) {
            k0.c_2 size2 = ImageSaver.PhotoSize.P1920.convert(AspectRatio.OneToOne);
            float widthScale = ((Integer) size2.a).intValue() * 1f / this.editorView.getEditorWidth();
            float heightScale = ((Integer) size2.b).intValue() * 1f / this.editorView.getEditorHeight();
            float scale = Math.max(widthScale, heightScale);
            this.backgroundEditor.saveScale = scale;
        }
        // Runs after the block above, so when bitmapTask is also set this scale wins; for example,
        // computedSize 2000 over a 1000x800 editor gives 2.0.
        if (this.editorView != null && this.editorView.getRatio() == null && this.backgroundEditor != null && this.bitmapTask != null) {
            float widthScale = (float) this.editorView.getEditorWidth();
            float heightScale = (float) this.editorView.getEditorHeight();
            float scale = (float) this.computedSize / Math.max(widthScale, heightScale);
            this.backgroundEditor.saveScale = scale;
        }
        try {
            photoSaver.quality = saveQuality;
            // A transparent background in Single mode forces PNG; all other cases use
            // outputFormat.
            if (isTransparentBackground && editMode == EditorView2.EditorMode.Single) {
                photoSaver.compressFormat = photoSaver.setFormat("PNG");
            } else {
                photoSaver.compressFormat = photoSaver.setFormat(outputFormat);
            }

            // Only Single mode writes back to the first input uri and passes on the keepExif flag
            // and the final-save flag.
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
                    // The editor's aspect ratio decides which side gets saveImageSize; for
                    // example, a 1.5 ratio with 1920 gives 2880x1920.
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();
                    if (ratio >= 1f) {
                        photoSaver.setPhotoSize2((int) (saveImageSize * ratio), saveImageSize);
                    } else {
                        // For Splicing mode, check if the image exceeds resolution limits and adjust accordingly.
                        if (editMode == EditorView2.EditorMode.Splicing) {
                            float maxArea = editorView.getMaxWidth() * editorView.getMaxHeight();
                            // The integer square is divided by the ratio to estimate the pixel
                            // count; for example, 1920 at ratio 0.5 gives 7,372,800, compared with
                            // getMaxWidth times getMaxHeight.
                            if (saveImageSize * saveImageSize / ratio > maxArea) {
                                // 1166400 is 1080 * 1080
                                saveImageSize = saveImageSize > 1080 && !(1166400 / ratio > maxArea) ? 1080 : 720;

                                Toast.makeText(this, this.getResources().getString(R.string.editor_over_max_size_tip), Toast.LENGTH_SHORT).show();
                            }
                        }
                        int width = saveImageSize;
                        // Width is fixed and height follows the ratio; for example, 1080 at ratio
                        // 0.5 gives 1080x2160.
                        photoSaver.setPhotoSize2(width, (int) (width / ratio));
                    }
                } else if (editMode == EditorView2.EditorMode.Single) {
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();

                    // The computed size becomes the longer side: ratio 2.0 with 2000 gives
                    // 2000x1000, and ratio 0.5 gives 1000x2000.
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

                    // The Single layer gets the same dimensions the saver will use, so both agree
                    // on the output size.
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

            // The layer document is written to a JSON string; if cacheHelper is null the writer
            // receives nothing and the string is whatever an empty writer produces.
            StringWriter stringStream = new StringWriter();
            JsonWriter viewWriter = new JsonWriter(stringStream);
            if (cacheHelper != null) {
                cacheHelper.serialize(viewWriter);
            }
            viewWriter.close();
            String serializedState = stringStream.toString();
            stringStream.close();
            Log.d("PhotoEditorActivity", "Save : " + serializedState);

            // The task renders through a new document view rather than cacheHelper, and
            // FinalBitmapProvider uses it too, capped by the editor's maximum dimensions.
            editorDelegate = new LayerDocumentView(getApplication(), this);

            FinalBitmapProvider imageProvider = new FinalBitmapProvider(photoSaver);
            imageProvider.maxWidth = this.editorView.getMaxWidth();
            imageProvider.maxHeight = this.editorView.getMaxHeight();
            imageProvider.editor = this.editorDelegate;

            Task saveTask = new SaveTask(serializedState, editorDelegate, imageProvider, photoSaver);
            saveTask.setTaskCallback(this.layoutChangeListener);
            saveTask.progressListener = this.layoutChangeListener;
            // If any write or close above throws IOException, the catch skips this call and no
            // task is started.
            runTask(saveTask);
        } catch (IOException ignored) {
        }
    }

    /**
     * Reverses showStickerPanel: it restores scaling, gestures and the compare button, clears the
     * panel references and slides the panel out before the bottom panel comes back.
     */
    @Override
    public final void onFragmentAttached(Fragment fragment) {
        editorView.setCanScale(true);
        if (editMode == EditorView2.EditorMode.Single) {
            // In Single mode, gestures stay disabled while any sticker layer exists.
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

        fragmentReady = false;
        // Hide the panel, remove its fragment, then slide the bottom panel back in
        ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, frameLayout.getHeight() * 1f);
        // The hide slide lasts a fixed 400 ms, unlike the height-based durations elsewhere.
        hideAnimator.setDuration(400L);
        hideAnimator.addUpdateListener(animation -> {
            float translationY = (Float) animation.getAnimatedValue();
            frameLayout.setTranslationY(translationY);

            // The fragment transaction and the return slide start only on the frame whose value
            // equals the full height, that is the last frame of the hide animation.
            if (translationY == frameLayout.getHeight() * 1f) {
                androidx.fragment.app.d0_2 supportFragmentManager = fragmentManager;
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
                transaction.j(fragment);
                transaction.f();

                FrameLayout frameLayout2 = bottomContainer2;
                ValueAnimator showAnimator = ValueAnimator.ofFloat(frameLayout2.getHeight() * 1f, 0f);
                // As in showStickerPanel, the duration in milliseconds equals the container height
                // in pixels.
                showAnimator.setDuration(frameLayout2.getHeight());
                showAnimator.addUpdateListener(showAnim -> {
                    float y = (Float) showAnim.getAnimatedValue();
                    frameLayout2.setTranslationY(y);

                    // fragmentReady becomes true only on the frame that reaches 0, so it stays
                    // false for the whole two-step animation.
                    if (y == 0f) {
                        fragmentReady = true;
                    }
                });
                showAnimator.start();
            }
        });
        hideAnimator.start();
        // Runs right away, not after the animations finish.
        updateNavigationVisibility();
    }

    @Override
    public final void onEditorSizeChanged(int width, int height) {
        // Without a background layer the new size is dropped; addBackgroundLayer does not copy it
        // in later.
        BackgroundLayer background = backgroundEditor;
        if (background != null) {
            background.editorWidth = width;
            background.editorHeight = height;
        }
    }

    /**
     * Creates the background layer only once: it needs cacheHelper and currentItem, and does
     * nothing if backgroundEditor already exists.
     */
    public final void addBackgroundLayer() {
        LayerDocumentView document = cacheHelper;
        if (document != null && currentItem != null && backgroundEditor == null) {
            BackgroundLayer background = new BackgroundLayer(this, document);
            backgroundEditor = background;
            // The drawable depends only on editorStyle; the transparency setting below decides the
            // fill on top of it.
            if (editorStyle == EditorView2.BackgroundStyle.DEFAULT) {
                background.setBackgroundResource(R.drawable.editor_cutout_bg_black);
            } else {
                background.setBackgroundResource(R.mipmap.editor_cutout_bg);
            }
            // In the transparent branch color stays off, while the opaque branch invalidates with
            // color off and only then turns color on and sets -1.
            if (isTransparentBackground) {
                backgroundEditor.colorEnabled = false;
                backgroundEditor.setBackgroundColor(-1);
                backgroundEditor.transparent = isTransparentBackground;
                backgroundEditor.colorEnabled = false;
                backgroundEditor.overlayEnabled = false;
                backgroundEditor.invalidateBackground();
            } else {
                backgroundEditor.transparent = false;
                backgroundEditor.colorEnabled = false;
                backgroundEditor.overlayEnabled = false;
                backgroundEditor.invalidateBackground();
                backgroundEditor.colorEnabled = true;
                backgroundEditor.setBackgroundColor(-1);
            }
            // The new layer is appended and index 0 is selected.
            currentItem.add(backgroundEditor);
            currentItem.setSelectedIndex(0);
        }
    }

    @Override
    public final ImageSource createItem(Uri imageUri) {
        // Without processingService there is no registry, so callers must handle a null source.
        if (this.processingService == null) {
            return null;
        }
        return processingService.sourceRegistry.getSource(imageUri);
    }

    /**
     * Sets the saver size from saveImageSize: a listed value picks the matching preset, and if one
     * is set its conversion for the given ratio replaces the plain square size.
     */
    public final void applySaveSize(ImageSaver photoSaver, AspectRatio ratio) {
        // An unlisted value such as 1500 leaves sizePreset as it was.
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
        // The square size is set first so the saver has a size even when no preset applies; for
        // example, 1920 sets 1920x1920, then the P1920 conversion for the ratio replaces it.
        photoSaver.setPhotoSize2(saveImageSize, saveImageSize);
        if (photoSize != null) {
            k0.c_2 result = photoSize.convert(ratio);
            photoSaver.setPhotoSize2((Integer) result.a, (Integer) result.b);
        }
    }

    /**
     * Any style other than DEFAULT applies primaryColor and backgroundColor across the toolbar,
     * containers, bars and text field, and switches three buttons to white icons.
     */
    public final void applyThemeColors() {
        if (EditorView2.BackgroundStyle.DEFAULT != editorStyle) {
            int black5Color = getResources().getColor(R.color.editor_black_five);

            toolbar.setTitleTextColor(primaryColor);
            backIcon.setColorFilter(primaryColor);
            rootLayout.setBackgroundColor(backgroundColor);
            toolbar.setBackgroundColor(backgroundColor);
            // The editor area and bottomPanelHolder take editor_black_five instead of
            // backgroundColor.
            editorContainer.setBackgroundColor(black5Color);
            categoryContainer.setBackgroundColor(backgroundColor);
            bottomPanelHolder.setBackgroundColor(black5Color);
            bottomContainer3.setBackgroundColor(backgroundColor);
            bottomContainer2.setBackgroundColor(backgroundColor);
            titleText.setTextColor(primaryColor);
            bannerAdBottom.setBackgroundColor(backgroundColor);
            bottomBar2.setBackgroundColor(backgroundColor);
            bottomBar3.setBackgroundColor(backgroundColor);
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
                // The menu is read again on each pass, and items without an icon are skipped.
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

            contrastButton.setImageResource(R.mipmap.ic_contrast_white);
            redoButton.setImageResource(R.drawable.editor_btn_redo_white);
            undoButton.setImageResource(R.drawable.editor_btn_undo_white);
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
}
