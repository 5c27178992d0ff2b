package loader

import group.LoaderGroup

/**
 * The loader group that the application fills in createModules.
 */
class DefaultLoaderGroup : LoaderGroup()
