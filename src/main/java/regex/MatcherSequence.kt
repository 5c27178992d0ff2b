/*
 * Wraps a Matcher holding one match and steps through later matches of its pattern in the same
 * input. Each next call builds a fresh Matcher, so each sequence keeps its own match state.
 */
package regex

import java.util.regex.Matcher

class MatcherSequence(
    val matcher: Matcher,
    val input: CharSequence
) : MatchSequence {

    override fun next(): MatchSequence? {
        // An empty match advances one extra character so the search cannot find the same empty
        // match again; for example, an empty match at 3 resumes at 4.
        val nextIndex = matcher.end() + if (matcher.end() == matcher.start()) 1 else 0
        if (nextIndex <= input.length) {
            val nextMatcher = matcher.pattern().matcher(input)
            if (nextMatcher.find(nextIndex)) {
                return MatcherSequence(nextMatcher, input)
            }
        }
        return null
    }

    override val range: IntRange
        get() = matcher.start() until matcher.end()

    init {
        // The group collection is created but not kept
        MatchGroupCollection()
    }

    /** The groups of this match; a group that took no part in the match is `null`. */
    inner class MatchGroupCollection : AbstractCollection<MatchGroup?>() {
        override val size: Int
            get() = matcher.groupCount() + 1

        override fun isEmpty(): Boolean = false

        override fun iterator(): Iterator<MatchGroup?> {
            val indices = 0 until size
            return indices.asSequence()
                .map { index ->
                    val matchResult = matcher
                    val range = matchResult.start(index) until matchResult.end(index)
                    // start(index) is -1 for a group that took no part in the match, which yields
                    // null here.
                    if (range.start >= 0) MatchGroup(matchResult.group(index), range) else null
                }
                .iterator()
        }
    }
}
