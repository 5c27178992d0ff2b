package home.events

/**
 * Posted by the picker when the shortest video length it accepts changes; duration is in ms, 0 for
 * no minimum. The picker's preview hides the check button of shorter videos.
 */
class MediaSelectedEvent(val duration: Long)
