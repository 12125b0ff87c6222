/*
 * Records an outcome string; when omitted, marksRun defaults to true and httpStatus to null.
 */
package purchases

data class Pass(val outcome: String, val marksRun: Boolean = true, val httpStatus: Int? = null)
