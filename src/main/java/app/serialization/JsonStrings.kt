/*
 * Builds tables indexed by character code, and writes a string as a quoted JSON literal by
 * escaping each character that has an escape table entry.
 */
package app.serialization

// Control characters are written as \u escapes, the rest of the table holds the short escapes
val escapes = arrayOfNulls<String>(93).apply {
    for (i in 0..31) {
        set(i, "\\u" + hexDigit(i shr 12) + hexDigit(i shr 8) + hexDigit(i shr 4) + hexDigit(i))
    }
    set(34, "\\\"")
    set(92, "\\\\")
    set(9, "\\t")
    set(8, "\\b")
    set(10, "\\n")
    set(13, "\\r")
    set(12, "\\f")
}

val escapeFlags = ByteArray(93).apply {
    for (i in 0..31) {
        set(i, 1)
    }
    set(34, 34)
    set(92, 92)
    set(9, 116)
    set(8, 98)
    set(10, 110)
    set(13, 114)
    set(12, 102)
}

fun StringBuilder.appendQuoted(value: String) {
    // Start of the run not yet written; for a"b, "a" is flushed at index 1, then \" is appended
    // and this becomes 2.
    var escapedLength = 0
    append('"')
    for (i in 0 until value.length) {
        val c: Char = value[i]
        if (c.code < escapes.size) {
            val escape = escapes[c.code]
            if (escape != null) {
                append(value, escapedLength, i)
                append(escape)
                escapedLength = i + 1
            }
        }
    }
    if (escapedLength != 0) {
        append(value, escapedLength, value.length)
    } else {
        append(value)
    }
    append('"')
}

/**
 * Takes the low four bits as lowercase hex: 10 gives 87+10, the code of 'a'.
 */
fun hexDigit(i: Int): Char =
    (i and 15).let { digit -> (if (digit < 10) 48 + digit else 87 + digit).toChar() }
