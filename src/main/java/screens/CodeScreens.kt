/*
 * Renders the e-mail code screen: back button, address, a digits-only code field and a resend
 * button, each turning input into a CodeEvent for onEvent. The typed code lives in saveable local
 * state that survives recreation, while busy, error and code length come from uiState.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.core.composeWith
import app.data.query.BackClicked
import app.data.query.CodeEntered
import app.data.query.CodeEvent
import app.data.query.CodeUiState
import app.data.query.ResendClicked

/** The e-mail code screen's content (called by CommonUtils.codeScreen with its composer). */
object CodeScreens {
    @JvmStatic
    fun codeContent(uiState: CodeUiState, onEvent: (CodeEvent) -> Unit, composer: Composer, changed: Int) {
        composeWith(composer, changed) {
            var code by rememberSaveable { mutableStateOf("") }
            Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                TextButton(onClick = { onEvent(BackClicked) }) { Text("←") }
                Text(uiState.email)
                // Input is cleaned before it is stored: with length 6, pasting "12-34 567" keeps
                // "1234567", cuts it to "123456" and sends CodeEntered("123456") at once unless
                // busy. A full code is not sent again until it is edited.
                OutlinedTextField(
                    value = code,
                    onValueChange = { input ->
                        code = input.filter { it.isDigit() }.take(uiState.length)
                        // The code is sent once all digits are in and no request runs.
                        if (code.length == uiState.length && !uiState.busy) onEvent(CodeEntered(code))
                    },
                    enabled = !uiState.busy,
                    isError = uiState.error != null,
                )
                // Resend stays disabled while a request runs.
                TextButton(onClick = { onEvent(ResendClicked) }, enabled = !uiState.busy) { Text("Отправить код ещё раз") }
            }
        }
    }
}
