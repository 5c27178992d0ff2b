package home.events

/**
 * Posted when a media fragment is destroyed, so the remaining ones install their exit
 * shared-element callback on the activity again.
 */
class SharedElementRefreshEvent
