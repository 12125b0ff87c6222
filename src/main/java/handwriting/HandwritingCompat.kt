package handwriting

import android.view.inputmethod.EditorInfo

/** The API 35 half of the stylus handwriting setter. */
object HandwritingCompat {
    @JvmStatic
    fun setStylusHandwritingEnabled35(info: EditorInfo, enabled: Boolean) {
        info.isStylusHandwritingEnabled = enabled
    }
}
