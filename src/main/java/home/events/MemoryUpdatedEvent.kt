package home.events

/**
 * Posted on the default EventBus after the gallery's data changed; every gallery screen reloads
 * on it.
 */
class MemoryUpdatedEvent
