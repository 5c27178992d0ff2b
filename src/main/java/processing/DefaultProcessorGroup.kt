package processing

import group.ProcessorGroup

/**
 * The processor group that the application fills in createModules.
 */
class DefaultProcessorGroup : ProcessorGroup()
