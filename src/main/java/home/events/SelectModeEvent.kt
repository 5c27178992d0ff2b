/*
 * Data class with one inSelectMode flag, compared by value.
 */
package home.events

data class SelectModeEvent(val inSelectMode:Boolean)
