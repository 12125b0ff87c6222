/*
 * Event carrying the sort option chosen in the suggestion list.
 */
package app.assistant3

data class SortChanged(val option: String) : AssistantEvent
