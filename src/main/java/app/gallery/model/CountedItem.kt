/*
 * A FileItem subclass that adds one mutable count, starting at zero.
 */
package app.gallery.model

class CountedItem : FileItem() {
    var count = 0
}
