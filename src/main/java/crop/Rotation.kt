/*
 * Quarter-turn rotations; value() gives the angle in degrees.
 */
package crop

enum class Rotation(private val mValue: Int) {
    ZERO(0),
    NINETY(90),
    ONE_EIGHTY(180),
    TWO_SEVENTY(270);
    companion object {

    }

    fun value(): Int {
        return mValue
    }
}
