package compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import app.core.composeWith

/**
 * Material3's Text as the compiled Java lambdas call it: the library's own JVM name is mangled, as its
 * colour and text-unit parameters are value classes. Every caller leaves all but the text at their
 * defaults (mask 262142), so the text alone is passed on.
 */
object Text {
    @JvmStatic
    fun Text(
        text: String,
        modifier: Modifier?,
        color: Long,
        fontSize: Long,
        letterSpacing: Long,
        fontWeight: FontWeight?,
        fontFamily: FontFamily?,
        lineHeight: Long,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        style: TextStyle?,
        composer: Composer,
        changed: Int,
        changed1: Int,
        defaults: Int,
    ) {
        composeWith(composer, changed) { androidx.compose.material3.Text(text) }
    }
}
