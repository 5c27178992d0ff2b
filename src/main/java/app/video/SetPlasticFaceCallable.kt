/*
 * Gets or creates the LorviniaFacePlastic filter at the given pipe slot, passing the update
 * callback, true and 16 through.
 */
package app.video

import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe
import kotlin.jvm.internal.Lambda as LambdaBase

/**
 * 设置美形
 */
class SetPlasticFaceCallable(
    val pipe: FilterPipe,
    val index: Int,
    val update:(Filter)->Unit) : LambdaBase<Boolean>(0), () -> Boolean {

    override fun invoke() = getOrCreateFilterWithOption(pipe,index,"LorviniaFacePlastic",update,true,16)

}
