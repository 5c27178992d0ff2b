/*
 * Drives back navigation and button clicks for a photo and collage editor activity. onBackPressed
 * closes one open panel per press, checking them in a fixed order: save screen, text keyboard, the
 * free, collage-cell and shape operating panels, the current tool fragment, category panels, the
 * collage operate panel, and finally leaving the editor. Setting a panel's field back to null is
 * what lets the next press reach the panel below it. The undo and redo buttons move
 * EditHistory.position, rebuild the applied entries and re-render through an ItemProvider. The
 * text keyboard's OK and Cancel buttons either commit the typed text to a layer or discard it.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import contract.EditorPanel;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.contract.ItemSelectListener;
import app.editor.contract.OnFilterListener;
import app.editor.contract.OnPosterListener;
import listener.CollageBackgroundListener;
import listener.StickerPanel;
import toolbar.ToolbarListener;
import util.ClickUtils;
import app.sticker.StickerFragment;
import app.brush.RenderOptions;
import state.TextPanelState;
import app.editor.EditHistory;
import app.editor.EditSession;
import app.edit.Layer;
import app.edit.LayerList;
import app.editor.layer.CollageLayer;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.FreeSplicingLayer;
import layer.OperatingLayer;
import app.editor.layer.PosterBackgroundLayer;
import layer.ShapeLayer;
import layer.SingleImageLayer;
import layer.SplicingBackgroundLayer;
import app.editor.layer.SplicingLayer;
import app.editor.layer.TextLayer;
import app.editor.item.CollageCell;
import item.FreeCell;
import app.editor.item.ShapeEditor;
import app.editor.item.TextElement;
import app.editor.contract.EditorHelper;
import callback.TypeSwitchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import editor.ui.BorderFragment;
import editor.ui.CategoryMainFragment;
import editor.ui.CropFragment;
import editor.ui.EditorSaveFragment;
import editor.ui.FreeOperatingFragment;
import editor.ui.LayoutFragment;
import editor.ui.LayoutPageFragment;
import editor.ui.OperateFragment;
import editor.ui.OperateFragment2;
import editor.ui.OperatingFragment;
import panel.OverlayFragment;
import editor.ui.PosterFragment;
import editor.ui.RatioFragment;
import editor.ui.SplicingCoverFragment;
import editor.ui.TextEditorFragment;
import editor.ui.TuneFragment;
import editor.ui.TypeSwitchDialog;

/**
 * The EditorView2 that can edit photos and collages
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorView2, StickerPanel.StickerListener, CollageBackgroundListener, View.OnClickListener, View.OnLayoutChangeListener,
        OnPosterListener, ItemSelectListener, OnFilterListener, ToolbarListener, Toolbar.OnMenuItemClickListener {

    /**
     * Preference key that is written as false once the type-switch dialog is opened from the
     * toolbar title.
     */
    private static final String KEY_IS_FIRST_COLLAGE = "keyIsFirstCollage";

    public SplicingCoverFragment splicingCoverFragment;
    public OperateFragment2 shapeFragment;
    /**
     * Tool fragment that back closes, unless it is a CategoryMainFragment; cancelling the text
     * keyboard resets it to null.
     */
    public Fragment currentFragment;
    public ArrayList<Uri> imageUris;
    public SharedPreferences preferences;
    public String intentUri;
    public String intentFrom;
    public String intentAction;
    public String downloadTipTitle;
    public AppCompatImageView backIcon;
    public String downloadTipContent;
    public String jumpAppTipTitle;
    public RecyclerView historyList;
    public FreeCell freeCell;
    public ProgressBar progressBar;
    public CollageCell collageCell;
    public ShapeEditor shapeEditor;
    public ShapeView shapeView;
    public FreeSplicingLayer freeSplicingLayer;
    /**
     * Holder whose activeLayer is checked for a TextLayer when typed text is committed or
     * discarded.
     */
    public LayerList currentItem;
    public SplicingBackgroundLayer splicingBackgroundLayer;
    public ImageButton historyExpandButton;
    public ImageButton undoButton;
    public PosterBackgroundLayer posterLayer;
    public ImageButton redoButton;
    public OperatingLayer operatingLayer;
    public AppCompatImageView contrastButton;
    public SplicingLayer splicingLayer;
    public ShapeLayer shapeLayer;
    public FreeBackgroundLayer freeBackgroundLayer;
    public CollageLayer collageLayer;
    public EditorHelper editorHelper;
    public SingleImageLayer singleImageLayer;
    public ProcessingService processingService;
    public EditorPanel currentPanel;
    /**
     * While this is non-null, back only reloads its savedUri and none of the other back branches
     * run.
     */
    public EditorSaveFragment saveFragment;
    public EditText editText;
    public EditHistory editHistory;
    public EditorScrollView scrollView;
    public CategoryMainFragment categoryFragment;
    /**
     * Text input panel; back and the OK and Cancel buttons hide it by setting alpha to 0 and
     * visibility to GONE.
     */
    public ConstraintLayout keyboardPanel;
    public RatioFragment ratioFragment;
    public TextEditorFragment textFragment;
    public BorderFragment borderFragment;
    public InputMethodManager inputMethodManager;
    public LayoutFragment layoutFragment;
    public CropFragment cropFragment;
    public OperateFragment operateFragment;
    public LayoutPageFragment layoutPageFragment;
    public LottieAnimationView guideAnimation;
    public FreeOperatingFragment freeOperatingFragment;
    public PosterFragment posterFragment;
    public OperatingFragment operatingFragment;
    /**
     * Set to the text fragment as it was just before OK possibly creates a new one, so it can be
     * null after the first commit.
     */
    public Fragment lastTextFragment = null;
    // current mode.
    public EditorView2.EditorMode editMode = EditorView2.EditorMode.None;
    public EditorView2.BackgroundStyle editorStyle = EditorView2.BackgroundStyle.DEFAULT;
    public String editorName = "photoEditor";
    public int jumpAppIcon = -1;
    /**
     * Cleared after every keyboard close; when false, OK in Poster or Splicing mode sends existing
     * text straight to that layer.
     */
    public boolean hasChanges = false;
    public boolean immersiveStatusBar = false;
    public boolean initialized = false;
    /**
     * Counts steps moved back by undo, capped at entry count minus one; redo lowers it, never
     * below 0.
     */
    public int historyOffset = 0;
    public int fragmentStackCount = 0;
    public boolean autoSaveEnabled = true;
    public boolean textChanged = false;
    /**
     * When true, both undo and redo return without doing anything.
     */
    public boolean historyLocked = false;
    public boolean textFragmentShown = false;
    public boolean hasMultipleImages = false;
    /**
     * Marks text that was just added; closing the keyboard then keeps the text panel open instead
     * of removing the selected text item.
     */
    public boolean isNewText = false;
    public boolean isKeyboardShown = false;
    public boolean isCollage = false;
    public boolean typeDialogShown = false;
    /**
     * Blocks further undo or redo until it is reset; Poster and other non-Single modes reset it
     * right after rendering.
     */
    public boolean historyBusy = false;
    /**
     * When true, leaving the sticker or overlay tool hides undo and redo; when false, a title or
     * toolbar click opens the type-switch dialog.
     */
    public boolean canAutoHide = true;
    public boolean categoryShown = false;
    public TextChangeCallback textCallback;

    /**
     * Closes exactly one layer of UI per press, so the order of the branches sets the priority;
     * exitToHome runs only when no tracked panel or fragment remains.
     */
    @Override
    public final void onBackPressed() {
        if (saveFragment != null) {
            loadImage(saveFragment.savedUri);
        } else if (keyboardPanel.getVisibility() == View.VISIBLE) {
            // Stays null unless an existing text fragment is open, so a freshly created fragment
            // keeps its default state.
            TextPanelState textPaintPanelState = null;
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // New text: going back keeps it and shows the text panel, creating and showing the
            // fragment first if there is none.
            if (isNewText) {
                if (textFragment != null && isNewText) {
                    textPaintPanelState = textFragment.buildState();
                }
                if (textFragment == null) {
                    TextEditorFragment fragment = new TextEditorFragment();
                    textFragment = fragment;
                    currentPanel = fragment;
                    showCategoryFragment(fragment);
                    // Run after showing a new text fragment so the editor bitmap is synced for it
                    // to use.
                    syncBitmapToEditor();
                }
                // Re-applies the state captured before the fragment check, so the open text panel
                // keeps its settings.
                if (textPaintPanelState != null) {
                    textFragment.applyState(textPaintPanelState);
                }
                textFragmentShown = true;
                isNewText = false;
            } else {
                // Existing text: going back removes the selected text item from the active
                // TextLayer and brings the tools back.
                LayerList currentItem = this.currentItem;
                if (currentItem != null) {
                    Layer currentEntry = currentItem.activeLayer;
                    if (currentEntry instanceof TextLayer) {
                        TextLayer controller = (TextLayer) currentEntry;
                        controller.removeItem(controller.getSelectedText());
                        controller.refresh();
                    }
                }
                setToolsHidden(false);
            }
            // Both flags are reset on either path, so the next keyboard session starts clean.
            hasChanges = false;
            isKeyboardShown = false;
        } else if (freeOperatingFragment != null) {
            // Operating panels are checked free, then collage cell, then shape; each is closed,
            // its layer's edit is cancelled, and its fields are cleared.
            closeFragment(freeOperatingFragment);
            if (freeSplicingLayer != null)
                freeSplicingLayer.cancelEdit();
            // Cleared together with the fragment so later clicks do not see a stale free cell.
            freeCell = null;
            freeOperatingFragment = null;
        } else if (operatingFragment != null) {
            closeFragment(operatingFragment);
            if (operatingLayer != null) {
                operatingLayer.cancelEdit();
            }
            operatingFragment = null;
            collageCell = null;
        } else if (shapeFragment != null) {
            closeFragment(shapeFragment);
            if (shapeLayer != null) {
                shapeLayer.cancelEdit();
            }
            shapeFragment = null;
            shapeEditor = null;
            // Scrolling is turned back on when the shape editor closes.
            scrollView.setCanScroll(true);
        } else if (currentFragment != null && !(currentFragment instanceof CategoryMainFragment)) {
            // Any tool fragment other than the category main panel is closed here, and the text
            // panel is marked as not shown.
            textFragmentShown = false;
            if (currentFragment instanceof StickerFragment) {
                removeStickerFragment(currentFragment);
                if (canAutoHide) {
                    redoButton.setVisibility(View.GONE);
                    undoButton.setVisibility(View.GONE);
                    animateToolbar(categoryShown);
                }
            } else if (currentFragment instanceof TuneFragment) {
                TuneFragment tuneFragment = (TuneFragment) currentFragment;
                // The tune tool handles its own back through confirmCancel instead of being closed
                // directly.
                tuneFragment.confirmCancel();
            } else if (currentFragment instanceof OverlayFragment) {
                closeFragment(currentFragment);
                if (canAutoHide) {
                    redoButton.setVisibility(View.GONE);
                    undoButton.setVisibility(View.GONE);
                    animateToolbar(categoryShown);
                }
            } else {
                // Other tool fragments are closed; if a collage operate panel is also open, its
                // edit is cancelled and its field cleared.
                closeFragment(currentFragment);
                if (collageLayer != null && operateFragment != null) {
                    collageLayer.cancelEdit();
                    operateFragment = null;
                }
            }
        } else {
            // All open category panels are closed in the same press; poster and splicing cover
            // also bring the tools back.
            if (layoutFragment != null || borderFragment != null || ratioFragment != null || layoutPageFragment != null || posterFragment != null || splicingCoverFragment != null) {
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
                if (layoutPageFragment != null) {
                    hideCategoryFragment(layoutPageFragment);
                    layoutPageFragment = null;
                }
                if (posterFragment != null) {
                    setToolsHidden(false);
                    hideCategoryFragment(posterFragment);
                    posterFragment = null;
                }
                if (splicingCoverFragment != null) {
                    setToolsHidden(false);
                    hideCategoryFragment(splicingCoverFragment);
                    splicingCoverFragment = null;
                }

            } else if (operateFragment != null) {
                // Reached only after every category panel is closed; the collage operate panel is
                // closed and its edit cancelled.
                closeFragment(operateFragment);
                if (collageLayer != null)
                    collageLayer.cancelEdit();
                operateFragment = null;
            } else {
                // Nothing is left to close, so back leaves the editor.
                exitToHome();

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids that match no branch, or a toolbar click while
        // canAutoHide is true, do nothing.
        int id = v.getId();
        if (id == R.id.editor_historyExpandBtn) {
            // Desc: Show/hide the history layer
            if (historyExpandButton.isSelected()) {
                // A selected expand button means the history list is hidden, so each click flips
                // both the selection and the visibility.
                historyExpandButton.setSelected(false);
                historyList.setVisibility(View.VISIBLE);
            } else {
                historyExpandButton.setSelected(true);
                historyList.setVisibility(View.GONE);
            }

        } else if (id == R.id.editor_historyUndoBtn) {
            // Returns early when ClickUtils.checkInterval(500) reports false, before any history
            // state is read.
            if (!ClickUtils.checkInterval(500)) return;

            // Desc: step back in the edited history
            if (historyLocked) {
                return;
            }

            // The provider turns history entries or snapshots into the data list that setDataList
            // renders.
            ItemProvider provider = getItemProvider();
            if (editHistory != null && !historyBusy) {
                // The progress bar and busy flag are set before any work, and only non-Single
                // modes clear them in this method.
                progressBar.setVisibility(View.VISIBLE);
                historyBusy = true;
                // Read before position is lowered, so in Single mode the undone step's type picks
                // the restore path.
                EditSession session = editHistory.getCurrentEntry();
                EditHistory history = editHistory;
                // Position counts applied entries and is clamped at 0; appliedEntries is rebuilt
                // as entries[0, position), e.g. position 3 becomes 2 and keeps entries 0 and 1.
                history.position--;
                if (history.position < 0) history.position = 0;
                history.appliedEntries.clear();
                for (int i = 0; i < history.position; i++) {
                    history.appliedEntries.add(history.entries.get(i));
                }

                int sizeHistory = editHistory.getEntryCount();
                int position = editHistory.position;
                EditSession editSession = editHistory.getCurrentEntry();
                // Single mode re-applies entries to the image, while other modes render the
                // snapshot of the new current entry.
                if (editMode == EditorView2.EditorMode.Single) {
                    EditHistory.EditType type = session.type;
                    // Undoing a cutout re-applies the history to the single-image layer and
                    // restores photo data from the restored entry plus the remaining applied
                    // entries.
                    if (type == EditHistory.EditType.CUTOUT) {
                        EditSession restored = editHistory.getRestoredEntry();
                        List<EditSession> sessions = editHistory.getAppliedEntries();
                        singleImageLayer.applyHistory(editHistory);
                        applyPhotoData(restored, provider, sessions);
                    } else {
                        // Undoing a crop also re-applies the history to the image layer, then
                        // every remaining entry is replayed with the flag set to true.
                        if (type == EditHistory.EditType.CROP) {
                            singleImageLayer.applyHistory(editHistory);
                        }
                        setDataList(provider.fromEntries(editHistory.getAppliedEntries(), true));
                    }
                } else {
                    setDataList(provider.fromSnapshot(editSession.snapshot, new RenderOptions(false, true, false)));
                    // Snapshot rendering finishes here, so the busy flag and progress bar are
                    // cleared at once.
                    historyBusy = false;
                    progressBar.setVisibility(View.GONE);
                }
                // Offset grows by one per undo but stays below the entry count, e.g. with 5
                // entries it stops at 4; the next check only caps a value already past the count.
                if (historyOffset < sizeHistory - 1) {
                    historyOffset++;
                }

                if (historyOffset > sizeHistory) {
                    historyOffset = sizeHistory;
                }

                redoButton.setEnabled(true);
                // Undo is disabled once position is 1 or less, e.g. going from 2 to 1, because no
                // earlier step is left to undo.
                if (position <= 1) {
                    undoButton.setEnabled(false);
                }
            }

        } else if (id == R.id.editor_historyRedoBtn) {
            // Same interval check and lock check as undo.
            if (!ClickUtils.checkInterval(500)) return;

            // Desc: step forward in the edited history
            if (historyLocked) {
                return;
            }
            ItemProvider provider = getItemProvider();
            EditHistory history = editHistory;
            if (history != null && !historyBusy) {
                historyBusy = true;
                // Position moves forward and is capped at entries.size(); appliedEntries is then
                // rebuilt as the first position entries.
                if (++history.position >= history.entries.size()) {
                    history.position = history.entries.size();
                }
                history.appliedEntries.clear();
                for (int i = 0; i < history.position; i++) {
                    history.appliedEntries.add(history.entries.get(i));
                }
                int sizeHistory = editHistory.getEntryCount();
                int position = editHistory.position;
                EditSession editSession = editHistory.getCurrentEntry();
                // The entry at the new position decides how the redo is rendered.
                EditHistory.EditType type = editSession.type;
                if (type != null) {
                    if (editMode == EditorView2.EditorMode.Single) {
                        if (type == EditHistory.EditType.CUTOUT) {
                            // Redoing a cutout reapplies it on the image layer, then rebuilds
                            // photo data from this entry and all applied entries.
                            singleImageLayer.redoCutout();
                            applyPhotoData(editSession, provider, editHistory.getAppliedEntries());
                        } else {
                            // Crop, and hand edits such as smooth, blur, double exposure and
                            // mosaic, replay only this one entry with the flag false.
                            if (type == EditHistory.EditType.CROP) {
                                singleImageLayer.applyHistory(editHistory);
                                setDataList(provider.fromEntries(Collections.singletonList(editSession), false));
                            } else {
                                // hand-drawn and similar edits are replayed from the entry itself
                                boolean isHandEdit = type == EditHistory.EditType.SMOOTH_HAND
                                        || type == EditHistory.EditType.BLUR_HAND
                                        || type == EditHistory.EditType.DOUBLE_EXPOSURE
                                        || type == EditHistory.EditType.CROP
                                        || type == EditHistory.EditType.MOSAIC;

                                if (isHandEdit) {
                                    setDataList(provider.fromEntries(Collections.singletonList(editSession), false));

                                } else {
                                    // Any other Single-mode edit type is rendered from the entry's
                                    // stored snapshot.
                                    setDataList(provider.fromSnapshot(editSession.snapshot, new RenderOptions(false, true, false)));
                                }

                            }
                        }

                    } else {
                        // Non-Single modes render the snapshot with all three RenderOptions false,
                        // then clear the busy flag and progress bar.
                        setDataList(provider.fromSnapshot(editSession.snapshot, new RenderOptions(false, false, false)));
                        historyBusy = false;
                        progressBar.setVisibility(View.GONE);
                    }

                    // Mirrors the undo counter: one step less, never below 0.
                    if (--historyOffset < 0) {
                        historyOffset = 0;
                    }

                    // Redo is disabled once position reaches the entry count, e.g. 5 of 5, since
                    // no later entry exists.
                    if (position == sizeHistory) {
                        redoButton.setEnabled(false);
                    }
                    undoButton.setEnabled(true);
                } else {
                    // An entry with no type renders nothing, but the busy flag is still cleared so
                    // history stays usable.
                    historyBusy = false;
                }
            }

        } else if (id == R.id.iv_text_clear) {
            // clear button
            editText.setText("");

        } else if (id == R.id.iv_text_keyboard_ok) {
            // "OK" button: accept the text
            TextPanelState paintPanelState = null;
            // The panel and soft keyboard are hidden before the typed text is read.
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            Editable mStringBuffer2 = editText.getText();
            // Editing existing text with no changes in Poster or Splicing mode writes the text
            // straight to that layer and clears the field.
            if (editMode == EditorView2.EditorMode.Poster && !hasChanges && !isNewText) {
                if (posterLayer != null)
                    posterLayer.setText(mStringBuffer2.toString());
                editText.setText("");
            } else if (editMode == EditorView2.EditorMode.Splicing && !hasChanges && !isNewText) {
                if (splicingLayer != null)
                    splicingLayer.setText(mStringBuffer2.toString());

                editText.setText("");
            } else {
                // Otherwise the text is committed into the selected text item and the text panel
                // is shown.
                textChanged = true;
                contrastButton.setVisibility(View.VISIBLE);
                // State is captured only for new text while a text fragment already exists, and
                // re-applied after the text is updated.
                if (textFragment != null && isNewText) {
                    paintPanelState = textFragment.buildState();
                }
                lastTextFragment = textFragment;
                textFragmentShown = true;
                if (textFragment == null) {
                    TextEditorFragment fragment = new TextEditorFragment();
                    textFragment = fragment;
                    currentPanel = fragment;
                    showCategoryFragment(fragment);
                    syncBitmapToEditor();

                }
                // Blank or whitespace-only input is replaced by the
                // R.string.fenvaro_type_something resource text, so the item never ends up empty.
                if (TextUtils.isEmpty(mStringBuffer2.toString().trim())) {
                    mStringBuffer2 = new SpannableStringBuilder(getResources().getString(R.string.fenvaro_type_something));
                }
                // Only a TextLayer's selected item is updated; its content is cleared and refilled
                // only when its category equals 8.
                Layer currentEntry = currentItem.activeLayer;
                if (currentEntry instanceof TextLayer) {
                    TextLayer controller = (TextLayer) currentEntry;
                    TextElement textItem = controller.getSelectedText();
                    controller.setTextCallback(textCallback);
                    // inCollage follows whether a collage layer exists at the time of the commit.
                    if (textItem != null && textItem.category == 8) {
                        textItem.inCollage = collageLayer != null;
                        textItem.clear();
                        if (!TextUtils.isEmpty(mStringBuffer2)) {
                            textItem.append(mStringBuffer2);
                        }
                    }
                }
                if (paintPanelState != null) {
                    textFragment.applyState(paintPanelState);
                }
                textFragmentShown = true;
                isNewText = false;
            }
            hasChanges = false;

        } else if (id == R.id.iv_text_keyboard_cancel) {
            // "Cancel" button: reject the text
            hasChanges = false;
            // Cancel resets hasChanges first, then hides the panel and keyboard the same way back
            // does.
            keyboardPanel.setAlpha(0);
            keyboardPanel.setVisibility(View.GONE);
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            TextPanelState textPaintPanelState = null;
            // New text is kept and the text panel is shown, as on back, but currentPanel is not
            // changed here.
            if (isNewText) {
                if (textFragment != null && isNewText) {
                    textPaintPanelState = textFragment.buildState();
                }
                if (textFragment == null) {
                    textFragment = new TextEditorFragment();
                    showCategoryFragment(textFragment);
                    syncBitmapToEditor();

                }
                if (textPaintPanelState != null) {
                    textFragment.applyState(textPaintPanelState);
                }
                textFragmentShown = true;
                isNewText = false;
            } else {
                // Existing text is discarded: the category panel comes back, currentFragment is
                // cleared and the selected text item is removed.
                if (categoryFragment != null)
                    showCategoryFragment(categoryFragment);
                currentFragment = null;
                LayerList currentItem = this.currentItem;
                if (currentItem != null) {
                    Layer currentEntry = currentItem.activeLayer;
                    if (currentEntry instanceof TextLayer) {
                        TextLayer controller = (TextLayer) currentEntry;
                        if (controller != null) {
                            TextElement contentTextItem = controller.getSelectedText();
                            if (contentTextItem != null) {
                                controller.removeItem(contentTextItem);
                                controller.refresh();

                            }
                        }
                    }

                }

            }

            // The toolbar animation runs on both paths, using the categoryShown flag.
            animateToolbar(categoryShown);

        } else if ((id == R.id.editor_toolbar_title || id == R.id.editor_toolbar) && !canAutoHide) {
            // The title click is handled only when canAutoHide is false; it hides the guide
            // animation and records that the first-collage hint was seen.
            typeDialogShown = true;
            guideAnimation.setVisibility(View.GONE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (null != editor) {
                    editor.putBoolean(KEY_IS_FIRST_COLLAGE, false);
                    editor.apply();
                }
            }
            // The dialog receives the image URIs, current mode, style, intent data and tip texts
            // so it can switch editor types.
            TypeSwitchDialog dialogPlus = new TypeSwitchDialog(this, imageUris, editMode, backIcon, editorStyle,
                    editorName, intentUri, intentFrom, downloadTipTitle,
                    downloadTipContent, jumpAppTipTitle, jumpAppIcon, intentAction, isCollage, immersiveStatusBar);
            dialogPlus.show();
            // The switch callback is set after show, then the back icon is turned 180 degrees.
            dialogPlus.switchCallback = new TypeSwitchCallback(this);
            backIcon.setRotation(180);
        }

    }


}
