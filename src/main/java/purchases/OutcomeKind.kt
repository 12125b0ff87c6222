package purchases

/** How a purchase report ended: accepted, put off for later, refused, or not turned into a purchase. */
enum class OutcomeKind {
    DELIVERED,
    DEFERRED,
    REJECTED,
    NOT_CREATED,
}
