package analytics

/**
 * A commerce event: [Screen], [ProductView] or [Purchase].
 */
interface OrderInfo

typealias CommerceEvent = OrderInfo
typealias ProductView = ProductCardKey
