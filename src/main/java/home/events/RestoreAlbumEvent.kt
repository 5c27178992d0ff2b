package home.events

/**
 * Asks the open picker (SelectFragment, SelectWithTimeFragment) to go back to its first album, the
 * recent one.
 */
class RestoreAlbumEvent
