package app.context

import android.content.Context

/** The application context as the screens' helpers get it; [kind] is the factory's variant tag. */
class ContextHolder(
    val context: Context,
    val kind: Byte,
)

/** The name the cashback tasks screen reads the holder under. */
typealias AppContextHolder = ContextHolder
