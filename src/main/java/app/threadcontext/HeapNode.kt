package app.threadcontext

/**
 * Element of a [PriorityHeap]; keeps a reference to its heap and its index in it.
 */
interface HeapNode {
    /**
     * Set to null, with index set to -1, once the node is removed from its heap.
     */
    var heap: PriorityHeap<*>?
    var index: Int
}
