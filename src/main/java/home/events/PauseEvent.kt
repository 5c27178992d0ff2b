package home.events

/**
 * Posted on the default EventBus when a detail screen (app.detail.DetailActivity) pauses.
 */
class PauseEvent
