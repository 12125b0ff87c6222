/*
 * Emits one interaction built from state into the owner's interactionSource on each collect call.
 * Kind 0 wraps state in u.l_2, kind 1 emits state itself and any other kind wraps it in u.n_2. A
 * null source emits nothing.
 */
package app.dispatch3

class OverscrollFlowCollector(val owner: ClickableNodeBase, val state: u.m_2, val kind: Int) {
    suspend fun collect() {
        when (kind) {
            0 -> {
                val node = owner
                val source = node.interactionSource
                source?.emit(u.l_2(state))
            }
            1 -> {
                val node = owner
                val source = node.interactionSource
                source?.emit(state)
            }
            else -> {
                val node = owner
                val source = node.interactionSource
                source?.emit(u.n_2(state))
            }
        }
    }
}
