/*
 * Mutable pair: lastIndex starts at -1 and count at 0.
 */
package app.editor

class HistoryCursor {
    var lastIndex: Int = -1
    var count: Int = 0
}
