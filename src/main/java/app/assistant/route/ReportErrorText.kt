package app.assistant.route

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The text of an error on the assistant screens: a server text as given, a local one from its string resource. */
@Composable
fun reportErrorText(error: ReportError): String = when (error) {
    is Server -> error.text
    is LocalText -> stringResource(error.text)
    else -> error.toString()
}
