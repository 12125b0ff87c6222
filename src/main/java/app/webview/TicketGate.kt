package app.webview

class TicketGate {
    var generation = 0L
    var current: Ticket? = null
    var claimed: Ticket? = null

    // Releases the current ticket when it matches; on commit it is kept as the claimed one.
    fun claim(ticket: Ticket?, commit: Boolean): Boolean {
        // A null ticket never passes, and without commit it is dropped with false returned.
        if (current != ticket || generation != ticket?.generation) return false
        current = null
        return commit.also { if (it) claimed = ticket }
    }
}
