package ph

/** The orders of one account that still await delivery: order ids by marketplace domain. */
data class c_2(val accountId: Int, val orderIds: Map<String, List<String>>)
