package ph

/** The order pages of one marketplace domain to open again for a status check. */
data class d_2(val domain: String, val urls: List<String>)
