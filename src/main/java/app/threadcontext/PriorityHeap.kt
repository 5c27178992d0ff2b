/*
 * The heap is a growable array in which swap keeps each element's own index equal to its slot. add
 * appends an element and sifts it up. removeAtImpl fills the gap with the last element and sifts
 * that element up or down, then detaches the removed one by clearing its heap and index.
 */
package app.threadcontext

/**
 * Binary min-heap whose elements track their own index in it.
 * Only [poll] is synchronized.
 */
class PriorityHeap<T> where T : HeapNode, T : Comparable<@UnsafeVariance T> {
    /**
     * Counts the filled slots. The array may be longer, and slots from _size onward are null.
     */
    @Volatile private var _size = 0
    var items: Array<T?>? = null

    /**
     * Returns null before the first add, and also once the heap has been emptied, because each
     * removal clears the freed slot.
     */
    fun peek(): T? = items?.get(0)

    fun poll(): T? = synchronized(this) { if (_size > 0) removeAtImpl(0) else null }

    fun isEmpty(): Boolean = _size == 0

    fun add(x: T) {
        // The element is handled as a HeapNode so its heap and index fields can be set.
        val task: HeapNode = x
        task.heap = this
        var items = items
        if (items == null) {
            @Suppress("UNCHECKED_CAST")
            items = (arrayOfNulls<HeapNode>(4) as Array<T?>).also { this.items = it }
        } else if (_size >= items.size) {
            // When the array is full, its capacity doubles, for example from 4 to 8 to 16.
            items = items.copyOf(2 * _size).also { this.items = it }
        }
        // The new element takes the first free slot, the old size, and then moves toward the root.
        val i = _size++
        items[i] = x
        task.index = i
        siftUp(i)
    }

    /**
     * The index must be below the current size, as poll ensures by checking _size. With an empty
     * or never-filled heap, this throws.
     */
    fun removeAtImpl(index: Int): T {
        val items: Array<T?> = items!!
        // After the decrement, _size is the slot of the last element.
        --_size
        // Removing the last slot needs no reordering. Otherwise, the last element is swapped into
        // the gap.
        if (index < _size) {
            swap(index, _size)
            var j = (index - 1) / 2
            // The index > 0 check matters because (0 - 1) / 2 is 0 in Kotlin. A moved element
            // smaller than its parent sifts up, otherwise it sifts down. Example: for [1,3,2,5,4],
            // removing index 1 puts 4 in slot 1; 4 is not below 1, and 4 <= 5, so the result is
            // [1,4,2,5].
            if (index > 0 && items[index]!! < items[j]!!) {
                swap(index, j)
                siftUp(j)
            } else {
                var current = index
                while (true) {
                    val left = 2 * current + 1 // left child index
                    if (left >= _size) break
                    val right = left + 1 // right child index
                    var smallest = left // the index of the smallest child
                    if (right < _size && items[right]!! < items[left]!!) {
                        smallest = right
                    }
                    // Sifting down stops once the element is no larger than its smaller child.
                    if (items[current]!! <= items[smallest]!!) break
                    swap(current, smallest)
                    current = smallest
                }
            }
        }
        // detach the removed element from this heap
        val result = items[_size]!!
        // The removed element is detached so that it no longer points at this heap or at a slot.
        result.heap = null
        result.index = -1
        // Clearing the slot keeps the array from holding the removed element.
        items[_size] = null
        return result
    }

    fun siftUp(index: Int) {
        var _index = index
        while (_index > 0) {
            val items = items!!
            val parent = (_index - 1) / 2
            // Equal keys stop the climb, so equal elements are not swapped.
            if (items[parent]!! <= items[_index]!!) break
            swap(_index, parent)
            _index = parent
        }
    }

    fun swap(i: Int, j: Int) {
        val items = items!!
        val bi = items[j]!!
        val bj = items[i]!!
        items[i] = bi
        items[j] = bj
        // Both indexes are updated, so every element's index matches its new slot after each swap.
        bi.index = i
        bj.index = j
    }
}
