package regex

/**
 * A single match that can step on to the following match in the same input.
 */
interface MatchSequence {
    /** The range of characters in the original string where the match was found. */
    val range: IntRange

    /**
     * Returns the next match, if any.
     *
     * @return the next match or `null` if there is no next match.
     */
    fun next(): MatchSequence?
}
