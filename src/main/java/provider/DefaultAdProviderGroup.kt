package provider

import group.AdProviderGroup

/**
 * The provider group that the application fills in createModules.
 */
class DefaultAdProviderGroup : AdProviderGroup()
