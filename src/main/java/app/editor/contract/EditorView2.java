/*
 * Declares the contract an editor screen exposes to its collaborators: accessors that hand out the
 * panel, state and callback objects it holds, setters that push UI state such as visibility,
 * loading, tabs, image size and item lists into it, and calls that load images, apply filter tasks
 * and add or remove fragments. It extends FragmentNavigator, so implementers also satisfy that
 * navigation contract. Two nested enums describe the current editing mode and the background
 * style.
 */
package app.editor.contract;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.brush.Vec3;
import app.edit.FilterTask;
import app.editor.EditHistory;
import app.editor.EditItem;
import app.editor.EditSession;
import app.editor.ImageSource;
import app.editor.layer.BackgroundLayer;
import app.filter.FilterParameters;
import app.fragment.callback.FragmentNavigator;

import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;

import java.util.List;

import app.task.Task;

public interface EditorView2 extends FragmentNavigator {

    BackgroundStyle getBackgroundStyle();

    PosterListener getAdjustPanel();
    LayoutPageListener getShapeState();
    EditorCurvesView getCurvesView();
    EditorController getUndoStack();
    SplicePanel getSplicePanel();
    EditorCallback getAlignPanel();
    EditorCallback2 getTagPanel();
    EditorActions getFramePanel();
    ItemSelectListener getHslPanel();

    OperateCallback getTextPanel();
    EditorCallback getExtraPanel();
    CropStateListener getMosaicPanel();

    LayerStateListener getRotatePanel();
    EditorSaveCallback getStickerPanel();
    EditorTouchCallback getBlurPanel();

    EditorSession getSceneState();
    ItemProvider getPaintState();

    TextBackgroundCallback getSaveState();

    BackgroundLayer getPreviewHolder();

    EditorUtils getEditorUtils();

    CategoryListener getCategoryListener();
    EditorHandle getFilterState();
    EditorListener getEditorListener();
    DualExposureCallback getDualExposureCallback();
    SliderCallback getSliderCallback();

    boolean isEnabled();

    /**
     * Both this and getHistory return an EditHistory; the contract leaves open whether they are
     * the same object.
     */
    EditHistory getEffectPanel();
    EditHistory getHistory();

    void setBottomBarVisible(boolean visible);

    void setVisible(boolean visible);

    void setLoading(boolean loading);

    EditorMode getCurrentMode();

    /**
     * Seven modes returned by getCurrentMode; switch statements or stored ordinal values over this
     * enum depend on its declaration order.
     */
    enum EditorMode {
        None,
        Single,
        Collage,
        Free,
        Poster,
        Splicing,
        Cutout
    }

    enum BackgroundStyle {
        DEFAULT,
        WHITE
    }

    void setTab(int len);
    void setScrollPosition(int scrollState, int tabSelectedState);

    void setRatio(EditSession editSession);

    void setDataList(List<FilterTask> list);

    TranslationPanel getTranslationPanel();

    void showFragment(Fragment fragment);

    void setImageSize(int width, int height);

    void setList(List<EditItem> mCacheEditItems);

    void setItems(List<FilterTask> list, List<FilterParameters> p);

    /**
     * Takes a Vec3 strength for the item at the given position rather than a single scalar.
     */
    void setItem(int position, Vec3 strength);

    void loadImage(Uri uri);

    ImageSource createItem(Uri item);

    void dismiss();

    void showItems(List<EditItem> list, boolean zoom);

    void reset();

    void applyFilter(Task task);

    void removeFragment(Fragment fragment);

    /** Applies the background at position of the background group at headPosition. */
    void changeBackground(int headPosition, int position);
}
