package app.browser.data

import channels.Anchor
import coroutines.JobLauncher
import coroutines.WorkScope
import eventloop.EventLoopLambda
import runtime.RuntimeHelpers

class EventQueue(scope: WorkScope) {
    /**
     * Capacity Int.MAX_VALUE makes the channel effectively unbounded, so senders do not wait on
     * the loop.
     */
    val channel: Anchor<Event> = RuntimeHelpers.newChannel(Int.MAX_VALUE, 6, null)

    init {
        // The loop is started at construction and lives as long as the given scope.
        JobLauncher.start(scope, null, null, EventLoopLambda(this, null, 2), 3)
    }


}
