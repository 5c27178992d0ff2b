package app.threadcontext

import bi.z1_2
import kh.f_2

object ElementCounter : Function2<Any?, f_2.a_2, Any?> {

    // Returns the single element itself when it is the first one found, otherwise the running count
    override fun invoke(countOrElement: Any?, element: f_2.a_2): Any? {
        if (element is z1_2<*>) {
            // A non-Int means one element was already returned, so this second element gives 1 + 1
            // = 2.
            val count = countOrElement as? Int ?: 1
            return if (count == 0) element else count + 1
        }
        return countOrElement
    }
}
