/*
 * Mirror modes for the crop transform, each with a one-letter char code.
 */
package crop

enum class Mirror constructor(var value: Char) {
    NONE('N'),
    VERTICAL('V'),
    HORIZONTAL('H'),
    BOTH('B');

    companion object {
    }

    fun value(): Char {
        return value
    }
}
