package app.exception

// Yields the throwable and its causes, stopping after 50 or at one already seen.
internal suspend inline fun SequenceScope<Throwable>.causeChainSequence(cause: Throwable?, seen: MutableSet<Throwable>) {
    var current: Throwable? = cause
    var depth = 0
    // seen.add also records each yielded throwable, so callers sharing seen skip it later.
    while (current != null && depth < 50 && seen.add(current)) {
        this@causeChainSequence.yield(current)
        current = current.cause
        depth++
    }
}
