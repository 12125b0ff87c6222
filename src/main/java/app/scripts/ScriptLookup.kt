package app.scripts

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The signed page-script store the pages use: [find] gives the source of a script, [store] and
 * [updater] keep it current from the signed manifest (app.sync.syncScripts), and [changes] tells
 * listeners when a script body changed.
 */
class ScriptLookup(
    val store: ScriptStore,
    val updater: ScriptUpdater,
) {
    val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun find(id: String): String? = store.resolve(id)
}
