/*
 * Manages freely placed ImageItem2 elements for the free-layout editor mode. getFirstRequest
 * groups one preview load task per element and clears enabled, while createItems builds a second
 * kind of filter task per element from given presets and render options. applyTransform and
 * fitRect each call their super method and then share a one-shot refresh request. A single tap
 * updates the activity's selection and fragments, and moves the tapped element to the end of the
 * activity's splicing layer. setSplicing pairs layout shapes with elements by index and rescales
 * each loaded bitmap, and serialize writes the layout followed by the elements in their current
 * order.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.brush.RenderOptions;
import app.edit.BatchTask;
import app.edit.EditorCallback;
import app.edit.FilterTask;
import app.edit.MultiTaskGroup;
import app.edit.DeserializeContext;
import app.editor.EditItem;
import app.editor.contract.EditorView2;
import app.editor.contract.ItemProvider;
import app.editor.item.BaseElement;
import app.editor.item.ImageItem2;
import app.editor.item.StickerLayer;
import app.layout.LayoutPageItem;
import app.filter.FilterParameters;
import crop.Mirror;
import editor.ui.CategoryMainFragment;
import editor.ui.FreeBackgroundFragment2;
import editor.ui.FreeOperatingFragment;
import shape.FreeShape;
import app.task.Task;
import app.shape2.DensityUtils;

/**
 * Holds freely placed images. elements is the working order, and imageUris mirrors it by
 * imageUri after each tap.
 */
public final class FreeSplicingLayer extends EditorContext<ImageItem2, List<BatchTask>> implements ItemProvider {

    /**
     * Layout whose shapes list is matched to elements by index in setSplicing; serialize requires
     * it to be non-null.
     */
    public LayoutPageItem splicing;
    public ArrayList items;
    /**
     * Rebuilt in the tap handler from elements' imageUri values, so after a tap it lists the URIs
     * in draw order.
     */
    public ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Presets handed to every first-load task in getFirstRequest; it starts empty.
     */
    public ArrayList<FilterParameters> extraItems;

    /**
     * One-shot flag shared by applyTransform and fitRect. Whichever runs first consumes it,
     * and it asks for a refresh only if enabled and elements is non-empty.
     */
    public boolean firstPassDone = false;
    /**
     * Cleared by getFirstRequest, so if that runs before the first applyTransform or fitRect, the
     * one-shot pass requests no refresh.
     */
    public boolean enabled = true;
    /**
     * Set by the first tap on the layer.
     */
    public boolean tapped;
    /**
     * The flag the layout's loader hands over from the activity with the items.
     */
    public boolean pendingFlag;
    /**
     * The activity's tap listener, told of every tap on the layer.
     */
    public Object tapCallback;

    @Override
    public int getTitleResId() {
        return R.string.fenvaro_stickers;
    }

    /**
     * touchable is set so the layer takes part in touch handling.
     */
    public FreeSplicingLayer(Context context, EditorCallback callback) {
        super(context, callback);
        items = new ArrayList();
        extraItems = new ArrayList();
        touchable = true;
    }

    @Override
    public boolean applyTransform(float oldScale, float newScale, Matrix matrix, boolean before) {
        // super always runs first; only the return value depends on the one-shot flag. For
        // example, with enabled true and three elements, the first call returns true and every
        // later call returns false.
        super.applyTransform(oldScale, newScale, matrix, before);
        if (!firstPassDone) {
            firstPassDone = true;
            if (enabled && elements.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Task getFirstRequest() {
        enabled = false;
        // One FilterTask of kind 1 per element, each reporting back to its own element and each
        // marking that element as first loading. With no elements, the group is returned empty.
        MultiTaskGroup container = new MultiTaskGroup(DeserializeContext.Preview);
        for (ImageItem2 container1 : elements) {
            FilterTask task = new FilterTask(DeserializeContext.Preview, 1);
            task.imageUri = container1.imageUri;
            container1.firstLoad = true;
            task.setPresets(extraItems);
            task.callback = container1;
            container.addChild(task);
        }
        return container;
    }

    @Override
    public List<FilterTask> createItems(List<FilterParameters> presets, RenderOptions options) {
        ArrayList filters = new ArrayList();
        for (ImageItem2 container2 : elements) {
            // Uses kind 2 rather than the kind 1 used by getFirstRequest; the caller's presets and
            // flipped option replace extraItems.
            FilterTask task = new FilterTask(DeserializeContext.Preview, 2);
            task.imageUri = container2.imageUri;
            task.flipped = options.flipped;
            task.setPresets(presets);
            task.callback = container2;

            filters.add(task);
        }
        return filters;
    }

    @Override
    public List<EditItem> getItems() {
        ArrayList items = new ArrayList();
        // Elements whose editItem is still null are skipped, so the result can be shorter than
        // elements.
        for (ImageItem2 item : elements) {
            EditItem container = item.editItem;
            if (container != null) {
                items.add(container);
            }
        }
        return items;
    }

    @Override
    public List filterItems(List list, boolean selected) {
        return null;
    }

    @Override
    public boolean onDown(MotionEvent core) {
        return super.onDown(core);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean handleGesture(MotionEvent event) {
        return false;
    }

    @Override
    public boolean fitRect(RectF oldBounds, RectF newBounds, RectF bounds, boolean before) {
        // Consumes the same flag as applyTransform, so only the first of the two calls can return
        // true.
        super.fitRect(oldBounds, newBounds, bounds, before);
        if (!firstPassDone) {
            firstPassDone = true;
            if (enabled && elements.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleEvent(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Set before the super call, which decides whether the tap hit an element; currentElement
        // is read only after that call.
        tapped = true;
        boolean selected = super.onSingleTapUp(event);
        BaseElement selected2 = currentElement;
        if (tapCallback != null) {
            // tapCallback must hold an EditorTapListener or this cast throws.
            PhotoEditorActivity.EditorTapListener listener = (PhotoEditorActivity.EditorTapListener) tapCallback;
            PhotoEditorActivity activity = listener.editor;
            activity.activeLayer = null;
            // Taps within the 200 throttle window skip selection and only reset elements, and only
            // when no canvas helper fragment is open.
            if (DensityUtils.canClick(200)) {
                if (activity.editMode == EditorView2.EditorMode.Free) {
                    // skipSelection swallows exactly one tap: it is cleared, and all selected
                    // elements are reset instead of changing the selection.
                    if (activity.skipSelection) {
                        activity.skipSelection = false;
                        FreeSplicingLayer canvas = activity.categoryListeners;
                        if (canvas != null) {
                            canvas.resetElements();
                        }
                    } else {
                        // A missed tap leaves currentElement null, so cropTool is set to null.
                        ImageItem2 selected1 = activity.cropTool = (ImageItem2) selected2;
                        FreeSplicingLayer canvas2 = activity.categoryListeners;
                        if (canvas2 != null) {
                            ImageItem2 selected3 = null;
                            int i = 0;
                            // The reorder works on the activity's splicing layer, which may be a
                            // different instance from this one.
                            if (canvas2.elements != null) {
                                if (canvas2.elements.size() > 0) {
                                    // Move the tapped element to the end of the list and rebuild the order list
                                    int m = canvas2.elements.size();
                                    // The match is by identity. For example, [A, B, C] with A
                                    // tapped becomes [B, C, A], and imageUris becomes [uB, uC,
                                    // uA]; if nothing matches, the order stays the same but
                                    // imageUris is still rebuilt.
                                    for (int n = 0; n < m; n++) {
                                        if (selected1 == canvas2.elements.get(n)) {
                                            i = n;
                                            selected3 = canvas2.elements.get(n);
                                            break;
                                        }
                                    }
                                    if (selected3 != null) {
                                        canvas2.elements.remove(i);
                                        canvas2.elements.add(selected3);
                                    }
                                    if (canvas2.imageUris != null) {
                                        canvas2.imageUris.clear();
                                        for (ImageItem2 element : canvas2.elements) {
                                            canvas2.imageUris.add(element.imageUri);
                                        }
                                    }
                                }
                            }
                        }

                        PhotoEditorActivity activity1 = listener.editor;
                        // Any tap that reaches this point closes an open category toolbar.
                        if (activity1.categoryShown) {
                            activity1.categoryShown = false;
                            activity1.animateToolbar(false);
                        }

                        PhotoEditorActivity activity3 = listener.editor;
                        // While saved or restoring, a hit changes no fragments; only a miss brings
                        // the helper fragment back and drops the reference to it.
                        if (activity3.wasSaved || activity3.restoring) {
                            if (!selected) {
                                FreeOperatingFragment simpleCanvasHelperFragment = activity3.canvasHelper;
                                if (simpleCanvasHelperFragment != null) {
                                    activity3.showFragment(simpleCanvasHelperFragment);
                                    listener.editor.canvasHelper = null;
                                }
                            }
                        } else if (selected) {
                            // On a hit with no helper, the edit fragment is cancelled, the
                            // category fragments close, and a new FreeOperatingFragment is shown.
                            // If a helper already exists, it only becomes the current fragment.
                            FreeOperatingFragment simpleCanvasHelperFragment = activity3.canvasHelper;
                            if (simpleCanvasHelperFragment == null) {
                                FreeBackgroundFragment2 editFragment = activity3.editFragment;
                                if (editFragment != null) {
                                    editFragment.cancelled = true;
                                }

                                PhotoEditorActivity activity4 = listener.editor;
                                PhotoEditorActivity.closeCategoryFragments(activity4);
                                CategoryMainFragment categoryMainFragment = listener.editor.categoryFragment;
                                if (categoryMainFragment != null) {
                                    categoryMainFragment.resetSelection();
                                }

                                listener.editor.canvasHelper = new FreeOperatingFragment();
                                PhotoEditorActivity activity5 = listener.editor;
                                activity5.showCategoryFragment(activity5.canvasHelper);
                            } else {
                                activity3.currentFragment = simpleCanvasHelperFragment;
                            }

                            // Every hit outside the saved or restoring state hides the contrast
                            // button.
                            listener.editor.contrastButton.setVisibility(View.GONE);
                        } else {
                            // A miss outside the saved or restoring state shows the existing
                            // helper and then clears it.
                            FreeOperatingFragment simpleCanvasHelperFragment = activity3.canvasHelper;
                            if (simpleCanvasHelperFragment != null) {
                                activity3.showFragment(simpleCanvasHelperFragment);
                                listener.editor.canvasHelper = null;
                            }
                        }
                    }
                } else {
                    // Outside Free mode, a tap resets selected elements only when no helper
                    // fragment is open.
                    PhotoEditorActivity editor2 = listener.editor;
                    FreeSplicingLayer canvas3 = editor2.categoryListeners;
                    if (canvas3 != null) {
                        if (editor2.canvasHelper == null) {
                            canvas3.resetElements();
                        }
                    }
                }
            } else {
                PhotoEditorActivity editor2 = listener.editor;
                FreeSplicingLayer canvas3 = editor2.categoryListeners;
                if (canvas3 != null) {
                    if (editor2.canvasHelper == null) {
                        canvas3.resetElements();
                    }
                }
            }
        }

        // Runs whether or not a tap callback is attached, so the tapped element always refreshes.
        if (selected2 != null) {
            notifyTapped(selected2);
        }
        return selected;
    }

    /**
     * The tapped element shows its new selection.
     */
    public final void notifyTapped(BaseElement element) {
        element.refresh();
    }

    /**
     * Moves every item in state 8 to state 32 and leaves items in other states alone.
     */
    public final void resetElements() {
        // A null list does nothing; each element that changes state is refreshed at once, and any
        // element that is not an ImageItem2 fails the cast.
        if (super.elements != null) {
            Iterator iterator = super.elements.iterator();
            while (iterator.hasNext()) {
                BaseElement holder = (ImageItem2) iterator.next();

                if (holder.state == 8) {
                    holder.setState(32);
                    holder.refresh();
                }
            }
        }
    }

    /**
     * Returns true as soon as one element is in state 8; a null or empty list gives false.
     */
    public final boolean hasActiveElement() {
        if (super.elements != null) {
            Iterator iterator = super.elements.iterator();
            while (iterator.hasNext()) {
                if (((StickerLayer) iterator.next()).getState() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setSplicing(LayoutPageItem splicing) {
        this.splicing = splicing;
        ArrayList uriList = elements;
        // A null layout is stored but pairs nothing. Shapes must be at least as many as elements,
        // or get(i) throws.
        if (splicing != null) {
            if (uriList != null) {
                ArrayList arrayList = splicing.shapes;
                for (int i = 0; i < uriList.size(); i++) {
                    FreeShape freeShape = (FreeShape) arrayList.get(i);
                    // The shape's index is written back so it matches its element's position.
                    freeShape.index = i;
                    ImageItem2 holder = (ImageItem2) uriList.get(i);
                    holder.freeShape = freeShape;
                    // Mirror is reset to NONE and applied below.
                    holder.mirror = Mirror.NONE;

                    // Elements without a bitmap still receive their shape and mirror but keep
                    // their old matrix and bounds.
                    if (holder.bitmap != null) {
                        // Scale about the bitmap's center. For example, a 400x200 bitmap with
                        // shape scale 0.5 and fitScale 1 maps to displayRect (100, 50, 300, 150).
                        float ratio = freeShape.scale * holder.fitScale;
                        RectF bitmap = new RectF(0.0f, 0.0f, (float) holder.bitmap.getWidth(), (float) holder.bitmap.getHeight());
                        holder.applyMirror(holder.mirror);
                        Matrix scaleMatrix = new Matrix();
                        holder.displayRect = new RectF();
                        scaleMatrix.postScale(ratio, ratio, bitmap.centerX(), bitmap.centerY());
                        scaleMatrix.mapRect(holder.displayRect, bitmap);

                        // The element's matrix is replaced, not combined, so earlier transforms
                        // are discarded.
                        holder.matrix.set(scaleMatrix);

                        holder.shape = holder.freeShape;
                        // The shape is assigned before prepareLayout and updateBounds so both see
                        // the new shape.
                        holder.prepareLayout(false);
                        holder.updateBounds();
                        holder.refresh();
                        holder.refresh();
                    }
                }
            }
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();

        writer.name("LAYER");
        writer.value("FreeEffectSplicingLayer");
        // The layout writes its own fields into the open object before the element array, and a
        // null splicing throws here.
        splicing.serialize(writer);

        writer.name("FreeElement");
        writer.beginArray();
        // Elements are written in their current order, which earlier taps may have changed.
        for (ImageItem2 layer : elements) {
            layer.serialize(writer);
        }
        writer.endArray();

        writer.endObject();
    }
}
