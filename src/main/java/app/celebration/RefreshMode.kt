package app.celebration

/**
 * How strong a celebration is: FULL plays the whole confetti burst, LIGHT a short, sparse one.
 */
enum class RefreshMode {
    FULL,
    LIGHT,
}
