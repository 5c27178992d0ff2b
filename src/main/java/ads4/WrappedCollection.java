/*
 * Live collection view of the values stored under one key of a MultimapBase. Changes go to the
 * delegate collection, keep the owner's total size in step, and add or remove the key in the
 * backing map as the values become non-empty or empty. A view may hang from an ancestor view; then
 * the root view alone touches the backing map, and a child detects a replaced ancestor delegate by
 * throwing ConcurrentModificationException. Read methods call refreshIfEmpty first so they see the
 * collection now stored in the map.
 */
package ads4;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Objects;

public class WrappedCollection extends AbstractCollection {
    public final WrappedCollection ancestor;
    /**
     * The ancestor's delegate as it was when this view was built, kept to detect its later
     * replacement.
     */
    public final Collection ancestorDelegate;
    public final Object key;
    public final MultimapBase owner;
    public Collection delegate;

    /**
     * For a root view, an empty delegate is swapped for the map's current collection, so a view
     * made before the key had values sees values added later through other views.
     */
    final void refreshIfEmpty() {
        WrappedCollection ancestor = this.ancestor;
        if (ancestor != null) {
            ancestor.refreshIfEmpty();
            // The ancestor now wraps a different collection, so this view's delegate no longer
            // belongs to the map.
            if (this.ancestor.delegate != this.ancestorDelegate) {
                throw new ConcurrentModificationException();
            }
        } else if (this.delegate.isEmpty()) {
            Collection collection = (Collection) MultimapBase.backingMap(this.owner).get(this.key);
            if (collection != null) {
                this.delegate = collection;
            }
        }
    }

    @Override
    public final boolean add(Object obj) {
        refreshIfEmpty();
        // The empty state is read before adding, because the first element means the key must be
        // put into the backing map.
        boolean isEmpty = this.delegate.isEmpty();
        boolean add = this.delegate.add(obj);
        if (add) {
            MultimapBase multimap = this.owner;
            MultimapBase.setTotalSize(multimap, MultimapBase.totalSize(multimap) + 1);
            if (isEmpty) {
                addToMap();
            }
        }
        return add;
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // size() also refreshes the delegate, so the before and after sizes are measured on the
        // same collection.
        int size = size();
        boolean addAll = this.delegate.addAll(collection);
        if (!addAll) {
            return false;
        }
        int size2 = this.delegate.size();
        MultimapBase multimap = this.owner;
        // The total grows by the real size change, not by the argument's size; for example, size 2
        // rising to 4 after adding 3 values adds 2.
        MultimapBase.setTotalSize(multimap, (size2 - size) + MultimapBase.totalSize(multimap));
        if (size == 0) {
            addToMap();
        }
        return true;
    }

    /**
     * Only the root view writes to the backing map, so nested views pass the call up to it.
     */
    final void addToMap() {
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection != null) {
            wrappedCollection.addToMap();
        } else {
            MultimapBase.backingMap(this.owner).put(this.key, this.delegate);
        }
    }

    @Override
    public final void clear() {
        int size = size();
        if (size == 0) {
            return;
        }
        this.delegate.clear();
        MultimapBase multimap = this.owner;
        // The whole old size is subtracted before the key is dropped, so the owner's total stays
        // exact.
        MultimapBase.setTotalSize(multimap, MultimapBase.totalSize(multimap) - size);
        removeIfEmpty();
    }

    @Override
    public final boolean contains(Object obj) {
        refreshIfEmpty();
        return this.delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshIfEmpty();
        return this.delegate.containsAll(collection);
    }

    /**
     * Nested views defer to the root, which removes the key only when its own delegate is empty.
     */
    final void removeIfEmpty() {
        WrappedCollection wrappedCollection = this.ancestor;
        if (wrappedCollection != null) {
            wrappedCollection.removeIfEmpty();
        } else if (this.delegate.isEmpty()) {
            MultimapBase.backingMap(this.owner).remove(this.key);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // An identity match returns true before any refresh.
        if (obj == this) {
            return true;
        }
        refreshIfEmpty();
        return this.delegate.equals(obj);
    }

    @Override
    public final int hashCode() {
        refreshIfEmpty();
        return this.delegate.hashCode();
    }

    @Override
    public final Iterator iterator() {
        refreshIfEmpty();
        // Refreshing first lets the iterator run over the collection now in the map.
        return new WrappedIterator(this);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshIfEmpty();
        boolean remove = this.delegate.remove(obj);
        if (remove) {
            MultimapBase multimap = this.owner;
            MultimapBase.setTotalSize(multimap, MultimapBase.totalSize(multimap) - 1);
            // The key is dropped once its last value goes, so the map never keeps an empty
            // collection for it.
            removeIfEmpty();
        }
        return remove;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean removeAll = this.delegate.removeAll(collection);
        if (!removeAll) {
            return false;
        }
        int size2 = this.delegate.size();
        MultimapBase multimap = this.owner;
        // size2 - size is negative here, so the total shrinks by the number of removed elements.
        MultimapBase.setTotalSize(multimap, (size2 - size) + MultimapBase.totalSize(multimap));
        removeIfEmpty();
        return true;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // No shortcut for an empty argument, since retaining nothing removes every element.
        Objects.requireNonNull(collection);
        int size = size();
        boolean retainAll = this.delegate.retainAll(collection);
        if (!retainAll) {
            return false;
        }
        int size2 = this.delegate.size();
        MultimapBase multimap = this.owner;
        MultimapBase.setTotalSize(multimap, (size2 - size) + MultimapBase.totalSize(multimap));
        removeIfEmpty();
        return true;
    }

    @Override
    public final int size() {
        refreshIfEmpty();
        return this.delegate.size();
    }

    @Override
    public final String toString() {
        refreshIfEmpty();
        return this.delegate.toString();
    }

    /**
     * The ancestor's current delegate is captured now; refreshIfEmpty compares against it later.
     */
    public WrappedCollection(MultimapBase multimap, Object obj, Collection collection, WrappedCollection wrappedCollection) {
        this.owner = multimap;
        this.key = obj;
        this.delegate = collection;
        this.ancestor = wrappedCollection;
        Collection collection2 = wrappedCollection == null ? null : wrappedCollection.delegate;
        this.ancestorDelegate = collection2;
    }
}
