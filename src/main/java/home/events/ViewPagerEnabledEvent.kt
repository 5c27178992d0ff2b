/*
 * Data class with one enabled flag, compared by value.
 */
package home.events

data class ViewPagerEnabledEvent(val enabled:Boolean)
