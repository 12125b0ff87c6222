package nh

/** Gives the current account's orders that still await delivery; null when there is no purchase data. */
interface q0_2 {
    suspend fun awaitingOrders(): ph.c_2?
}
