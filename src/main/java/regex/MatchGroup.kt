package regex

/**
 * Represents a substring of a string captured during matching with a regular expression.
 *
 * @param value The content of the group.
 * @param range The character range of this group.
 */
data class MatchGroup(val value: String, val range: IntRange)
