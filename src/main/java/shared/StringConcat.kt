/*
 * Joins two strings; a null second part adds the text "null".
 */
package shared

object StringConcat {
    @JvmStatic
    fun concat(first: String, second: String?): String = first + second
}
