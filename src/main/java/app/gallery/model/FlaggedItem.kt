/*
 * A FileItem whose width, height and HDR flag are fixed at construction.
 */
package app.gallery.model

class FlaggedItem(val width: Int, val height: Int, val isHdr: Boolean) :
    FileItem()
