/*
 * Pairs a tab string with a Long value; as a data class, two instances with equal fields compare
 * equal.
 */
package purchases

data class Candidate(val tab: String, val at: Long)
