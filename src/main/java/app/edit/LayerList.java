/*
 * Keeps an ordered stack of layers with one selected layer and notifies listeners about changes.
 * add places a background layer first, an image layer just after the background, and every other
 * layer at the end, rejecting a second image layer and a second background layer already at index
 * 0. Unless suspended, each add then makes the new layer current through updateVisibility.
 */
package app.edit;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class LayerList implements Iterable<Layer> {
    /**
     * Raw lists are cast to Layer and LayerListener where they are read, so only those types may
     * be stored.
     */
    public final ArrayList layers = new ArrayList<>();
    public final ArrayList listeners = new ArrayList<>();
    public Layer current;
    /**
     * Index last passed to updateVisibility; used to find the first index whose visibility
     * changed.
     */
    public int activeIndex;
    // Suppress update of visibility state
    public boolean suspended = false;

    public interface LayerListener {
        void onLayerAdded(int index);
        void onLayerRemoved(int index);
        void onVisibilityChanged(int preIndex, int upperIndex);
        void onLayerMoved(int fromIndex, int toIndex);
        void onChanged();
    }

    /**
     * Placement examples: into an empty list, or beside a lone type-3 layer, an image goes to 0;
     * after a lone background or any other first layer, or when the first of several layers is a
     * background, it goes to 1. A background always goes to 0 and shifts the others up.
     */
    public final void add(Layer child) {
        int index;
        int type = child.getType();
        // Type 1 is the background layer, type 2 the image layer
        if (type == 1) {
            if (size() > 0 && get(0).getType() == 1) {
                throw new IllegalArgumentException("Duplicate [Background]layers are not allowed.");
            }
            index = 0;
        } else if (type == 2) {
            if (size() > 0) {
                if (size() == 1) {
                    Layer first = get(0);
                    if (first.getType() == 2) {
                        throw new IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    }
                    if(first.getType()!=3){
                        index= 1;
                    }else{
                        index=0;
                    }
                } else {
                    Layer first = get(0);
                    Layer second= get(1);
                    // Duplicate image layers are looked for in every slot.
                    if (first.getType() == 2
                            ||second.getType() == 2){
                        throw  new  IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                    }
                    for (int i = 2; i < size(); i++) {
                        if (get(i).getType() == 2) {
                            throw  new  IllegalArgumentException("Duplicate [Image]layers are not allowed.");
                        }
                    }

                    index = first.getType() == 1 ? 1 : 0;
                }

            } else {
                index = 0;
            }
        }
        else {
            index = size();
        }

        layers.add(index, child);
        for (LayerListener listener : (ArrayList<LayerListener>) listeners) {
            listener.onLayerAdded(index);
        }

        if (!suspended) {
            updateVisibility(index);
        }
    }

    /**
     * Compares by identity and notifies with the removed index. Neither visibility nor activeIndex
     * is updated here.
     */
    public final boolean remove(Layer child) {
        if (child == null) {
            return false;
        } else {
            if (current == child) {
                current = null;
            }
            for (int i = 0; i < size(); i++) {
                if (get(i) == child) {
                    layers.remove(i);
                    for (LayerListener listener : (ArrayList<LayerListener>) listeners) {
                        listener.onLayerRemoved(i);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * An index out of range leaves the current layer unchanged.
     */
    public final void selectIndex(int index) {
        int i = 0;
        for (int len = layers.size(); i < len; i++) {
            Layer layer = (Layer) layers.get(i);
            if (i == index) {
                current = layer;
            }
        }
    }

    public final void select(Layer target) {
        int i = 0;
        for (int len = layers.size(); i < len; i++) {
            Layer layer = (Layer) layers.get(i);
            if (target == layer) {
                current = layer;
                break;
            }
        }
    }

    /**
     * Layers below the index become VISIBLE, the layer at the index becomes GONE and current, and
     * those above become INVISIBLE. Example: with four layers and index 2, layers 0 and 1 are
     * visible, 2 is gone and 3 is invisible.
     */
    public final void updateVisibility(int currentIndex) {
        int i = 0;
        for (int len = layers.size(); i < len; i++) {
            Layer layer = (Layer) layers.get(i);
            if (i < currentIndex) {
                layer.setVisibility(View.VISIBLE);
            } else if (i == currentIndex) {
                layer.setVisibility(View.GONE);
                current = layer;
            } else if (i > currentIndex) {
                layer.setVisibility(View.INVISIBLE);
            }
        }

        if (activeIndex != currentIndex) {
            // Listeners get the lower of the old and new indexes and the count of layers from
            // there to the end: with four layers, moving from 3 to 1 reports 1 and 3.
            int minIndex = activeIndex > currentIndex ? currentIndex : activeIndex;
            int range = size() - minIndex;
            for (LayerListener listener : (ArrayList<LayerListener>) listeners) {
                listener.onVisibilityChanged(minIndex, range);
            }
            activeIndex = currentIndex;
        }
    }

    public final Layer get(int index) {
        return (Layer) layers.get(index);
    }

    @Override
    public final Iterator<Layer> iterator() {
        return layers.iterator();
    }

    public final int size() {
        return layers.size();
    }
}
