package app.video

import com.lorvinia.pulse.Config
import com.lorvinia.pulse.filter.Filter
import com.lorvinia.pulse.filter.FilterPipe
import kotlin.jvm.internal.Lambda as LambdaBase

/**
 * 切换滤镜
 * @param pipe  滤镜管理
 * @param index 槽位
 * @param optionCode 滤镜名称
 */
class SetFilterModeCallable(val optionCode: String,
                            val pipe: FilterPipe,
                            val index: Int,
                            val update:(Filter)->Unit
) : LambdaBase<Boolean>(0), () -> Boolean {

    override fun invoke() = when {
        else -> {
            val selected = Config().apply {
                // 滤镜名称
                setString("name", optionCode)
            }

            // Returns getOrCreateFilter's Boolean result. The Config carries optionCode as the
            // filter name into the LorviniaImage filter at slot index.
            getOrCreateFilter(pipe,index,"LorviniaImage",update,true,selected)
        }
    }

}
