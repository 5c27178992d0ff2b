package processor

import resource.Releasable

/**
 * One processor of a module's processor group, let go of with the group.
 */
interface Processor : Releasable
