/*
 * Renders the cashback withdrawal screen from view model state. WithdrawRoute collects the state
 * flow and passes it, with the view model's event handler, to WithdrawScreen. WithdrawScreen shows
 * either the form or a confirmation, and adds a message dialog whenever one is set. WithdrawForm
 * keeps the amount text, address and phone in saveable local state and reports chip picks and the
 * submit through WithdrawEvent callbacks. The busy, submitted and message values come only from
 * uiState; the form reads them and never changes them.
 */
package cashback.withdraw

import app.cashback.routes.CashbackHelpers
import app.cashback.ui.topBarWithBack
import jd.isValidMfo
import app.theme.LocalAppTypography
import app.ui.dialog.MessageDialog
import com.vffin.browsershell.R
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.hilt.navigation.compose.hiltViewModel
import java.math.BigDecimal

@Composable
fun WithdrawScreen(
    uiState: WithdrawUiState,
    onEvent: (WithdrawEvent) -> Unit,
) {
    val state = uiState.data
    // The wallet may be null. The form then gets an empty option list, so no chips appear and the
    // resolved amount is null.
    val wallet = state.wallet

    topBarWithBack(
        title = stringResource(R.string.cashback_withdraw_title),
        onBack = { onEvent(WithdrawEvent.Back) },
    ) {
        // A sent withdrawal replaces the form, as the first commit's withdraw content (CashbackContent) does.
        if (uiState.submitted) {
            Text(text = stringResource(R.string.cashback_withdraw_created), style = LocalAppTypography.current.sectionTitle)
            Text(text = stringResource(R.string.cashback_withdraw_terms))
        } else WithdrawForm(
            options = wallet?.withdrawalOptions().orEmpty(),
            busy = uiState.busy,
            onEvent = onEvent,
        )
    }

    // The dialog draws over either branch for as long as uiState.message is non-null. Dismissing
    // only sends DismissMessage, so the dialog stays until new state clears the message.
    uiState.message?.let { message ->
        MessageDialog(
            text = CashbackHelpers.toText(message),
            onDismiss = { onEvent(WithdrawEvent.DismissMessage) },
        )
    }
}

@Composable
fun WithdrawForm(
    options: List<BigDecimal>,
    busy: Boolean,
    onEvent: (WithdrawEvent) -> Unit,
) {
    // The amount is saved as plain text rather than as a BigDecimal and is parsed again on each
    // recomposition. For example, with options [10, 50, 100], the saved text "70" resolves to 50,
    // "5" resolves to 10, and null resolves to 100.
    var selectedText by rememberSaveable { mutableStateOf<String?>(null) }
    var address by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    val focusManager = LocalFocusManager.current

    // Largest option not above the chosen amount, else the smallest one; without a choice the largest
    val selected = selectedText?.let { BigDecimal(it) }?.let { amount ->
        options.lastOrNull { it <= amount } ?: options.firstOrNull()
    } ?: options.lastOrNull()

    Text(
        text = stringResource(R.string.cashback_withdraw_choose_amount),
        style = LocalAppTypography.current.sectionTitle,
    )

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = {
                    selectedText = option.toPlainString()
                    onEvent(WithdrawEvent.Select(option))
                },
                label = { Text(text = option.toPlainString()) },
            )
        }
    }

    OutlinedTextField(
        value = address,
        onValueChange = { address = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = stringResource(R.string.cashback_withdraw_address)) },
        singleLine = true,
    )

    OutlinedTextField(
        value = phone,
        onValueChange = { phone = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(text = stringResource(R.string.cashback_withdraw_phone)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
    )

    Text(text = stringResource(R.string.cashback_withdraw_terms))

    Button(
        onClick = { onEvent(WithdrawEvent.Submit(selected, address, phone)) },
        modifier = Modifier.fillMaxWidth(),
        enabled = !busy && address.isValidMfo(phone),
    ) {
        // The label shows the resolved amount without exponent notation, or an empty string when
        // there is none.
        Text(text = stringResource(R.string.cashback_withdraw_submit, selected?.toPlainString().orEmpty()))
    }
}

@Composable
fun WithdrawRoute(viewModel: WithdrawViewModel = hiltViewModel()) {
    // Each new state emitted by the view model recomposes the whole screen.
    val state by viewModel.state.collectAsState()

    WithdrawScreen(
        uiState = state,
        onEvent = viewModel::onEvent,
    )
}
