package home.events

/**
 *  选择个数的变化
 */
data class SelectSizeChangeEvent(val size:Int,val selectAll:Boolean)
