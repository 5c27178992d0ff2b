/*
 * VideoItem2 is a FileItem subclass that adds no members.
 */
package app.gallery.model

class VideoItem2 : FileItem() {
}
