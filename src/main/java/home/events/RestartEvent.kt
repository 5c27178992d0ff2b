package home.events

/**
 * Posted on the default EventBus when a detail screen (app.detail.DetailActivity) restarts, that
 * is comes back to the front after it was stopped.
 */
class RestartEvent
