package app.utils

import android.view.KeyEvent

/** The platform key event as [KeyInputNode]'s callbacks receive it. */
class ComposeKeyEvent(val nativeKeyEvent: KeyEvent)
