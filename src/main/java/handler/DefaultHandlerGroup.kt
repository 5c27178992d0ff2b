package handler

import group.HandlerGroup

/**
 * The handler group that the application fills in createModules.
 */
class DefaultHandlerGroup : HandlerGroup()
