package purchases

/** How one order page of the background order-status check looked once it settled. */
enum class PageVerdict {
    OK,
    LOGIN_WALL,
    ANTIBOT,
    ORDER_HIDDEN,
    NOT_ORDER_PAGE,
}
