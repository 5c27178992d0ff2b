package app.threadcontext

import bi.z1_2
import kh.f_2

object ElementFinder : Function2<z1_2<*>?, f_2.a_2, z1_2<*>?> {

    override fun invoke(accumulator: z1_2<*>?, element: f_2.a_2): z1_2<*>? {
        // Keeps the first matching element and ignores later ones.
        if (accumulator != null) return accumulator
        if (element is z1_2<*>) return element
        return null
    }
}
