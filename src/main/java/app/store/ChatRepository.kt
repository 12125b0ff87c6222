package app.store

/** The chat store as the assistant session sees it. */
interface ChatRepository {
    /** Forgets every chat; the next flush wipes the stored ones. */
    fun reset()
}
