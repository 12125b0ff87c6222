package app.text

/**
 * Normal form of a key text: trimmed and lower-case. [parse] gives null for a blank text.
 */
object KeyNormalizer {
    class Parsed(val normalized: String)

    fun isNormalized(text: String): Boolean = text.isNotBlank() && text == text.trim().lowercase()

    fun parse(text: String): Parsed? {
        val trimmed = text.trim()
        return if (trimmed.isEmpty()) null else Parsed(trimmed.lowercase())
    }
}
