package app.gallery.event

/**
 * Posted when the editor returns to the gallery home; the media grids allow opening detail again.
 */
class EditorGo2HomeEvent
