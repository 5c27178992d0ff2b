package app.shape2;

import androidx.collection.SparseArrayCompat;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The editor's int-keyed collection: layouts keyed by their id, a shape's lines keyed by side, the
 * shapes a layout registers by id. Iterating goes over the values in key order.
 */
public class LayoutPageCollection<E> extends SparseArrayCompat<E> implements Iterable<E> {

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public E next() {
                if (index >= size()) {
                    throw new NoSuchElementException();
                }
                return valueAt(index++);
            }
        };
    }
}
