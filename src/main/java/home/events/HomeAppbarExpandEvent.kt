package home.events

/**
 * 首页上的 Appbar 展开与否
 * true： 展开
 * false：收缩
 */
data class HomeAppbarExpandEvent(val expanded: Boolean = true)
