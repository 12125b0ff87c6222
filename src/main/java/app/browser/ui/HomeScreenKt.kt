/*
 * Builds the browser home screen's widgets: an address bar, a layout that slides top and bottom
 * bars over page content, a cashback summary row and the home dialog. None of them keeps mutable
 * UI state of its own. The caller passes in the address text, loading flags, progress, cashback
 * state and dialog choice. User actions go back out through the callbacks. Colors and typography
 * are read from the app theme locals.
 */
package app.browser.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.assistant.ScreenContentLambda
import app.browser.product.CashbackLimit
import app.browser.product.CashbackNone
import app.browser.product.CashbackState
import app.browser.product.Estimate
import app.browser.product.Rate
import app.browser3.Bank
import app.browser3.BankDialogMissing
import app.browser3.Dialog
import app.browser3.Download
import app.icons.FindElements
import app.insets.screenPadding
import app.style.appColors
import app.style.appTypography
import app.style.pressable
import app.symbols.PageIcons
import app.theme.LocalAppColors
import app.theme.LocalAppTypography
import com.vffin.browsershell.R
import kotlin.math.roundToInt

/**
 * The field is fully controlled: each keystroke goes to onAddress, and it shows only what the
 * caller passes back as address, so a caller that ignores onAddress freezes the text.
 */
@Composable
@Suppress("LongParameterList", "MagicNumber")
fun addressBar(
    address: String,
    isLoading: Boolean,
    isSecure: Boolean,
    showReload: Boolean,
    requester: FocusRequester,
    modifier: Modifier,
    onAddress: (String) -> Unit,
    onFocus: (Boolean) -> Unit,
    onGo: () -> Unit,
    onStop: () -> Unit,
    onReload: () -> Unit,
) {
    // The same hint string is the empty-field placeholder and the field's content description, so
    // screen readers hear it even when an address is present.
    val hint = stringResource(R.string.home_address_hint)
    val c = LocalAppColors.current
    Row(
        modifier = modifier
            .background(c.surfaceVariant, RoundedCornerShape(12.dp))
            .padding(start = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner and the security icon are both 14dp, so switching between them does not
        // shift the text field.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                strokeWidth = 1.dp,
            )
        } else {
            Icon(
                imageVector = if (isSecure) FindElements.getLockIcon() else PageIcons.unsecured(),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = c.textSecondary,
            )
        }
        // requester lets the caller move focus into the field, and onFocusChanged reports each
        // focus change through onFocus.
        BasicTextField(
            value = address,
            onValueChange = onAddress,
            modifier = Modifier
                .weight(1f)
                .testTag("browserAddressField")
                .semantics(mergeDescendants = false) { contentDescription = hint }
                .focusRequester(requester)
                .onFocusChanged { onFocus(it.isFocused) },
            textStyle = LocalAppTypography.current.body.copy(color = c.textPrimary),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Go,
            ),
            keyboardActions = KeyboardActions(onGo = { onGo() }),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // Placeholder while the field is empty
                    if (address.isEmpty()) {
                        // The placeholder is drawn before innerTextField in the same start-aligned
                        // Box, so the cursor and typed text overlay it.
                        Text(text = hint)
                    }
                    innerTextField()
                }
            },
        )
        // One button serves three actions in priority order: loading wins over reload, and reload
        // wins over clear. For example, isLoading = true with showReload = true calls onStop.
        // Clearing sends an empty string through onAddress.
        IconButton(
            onClick = {
                when {
                    isLoading -> onStop()
                    showReload -> onReload()
                    else -> onAddress("")
                }
            },
            modifier = Modifier.size(48.dp),
        ) {
            // The Close icon covers both stop and clear; Refresh only shows when the click would
            // reload. Each is labelled by what the click does.
            NavActionIcon(showClear = !isLoading && !showReload, showStop = isLoading)
        }
    }
}

/**
 * first is the top bar, second the bottom bar and third the page content. The measure policy reads
 * the children by index in emission order: 0 is third, 1 is first and 2 is second.
 */
@Composable
fun progressIndicator(
    progress: () -> Float,
    isLoading: Boolean,
    showClear: Boolean,
    modifier: Modifier,
    onClick: (Int) -> Unit,
    first: @Composable () -> Unit,
    second: @Composable () -> Unit,
    third: @Composable () -> Unit,
) {
    // Overlays are hidden from accessibility unless showClear is set
    val e6 = if (showClear) {
        Modifier
    } else {
        // When showClear is false, e6 strips all semantics from both bars, so accessibility
        // services see only the content.
        Modifier.clearAndSetSemantics { }
    }
    // progress is a lambda read inside measurement, so a change in what it reads triggers relayout
    // rather than recomposition. The policy is rebuilt only when one of the three keys changes.
    val measurePolicy = remember(progress, isLoading, onClick) {
        MeasurePolicy { measurables, constraints ->
            val loose = constraints.copy(minWidth = 0, minHeight = 0)
            // The bars get loose constraints so each takes its natural height, which the fraction
            // then scales.
            val topBar = measurables[1].measure(loose)
            val bottomBar = measurables[2].measure(loose)
            // While loading, the bars are forced fully visible. For example, a 56px top bar at
            // progress 0.5 gives topHeight 28.
            val shown = if (isLoading) 1f else progress()
            val topHeight = (topBar.height * shown).roundToInt()
            val bottomHeight = (bottomBar.height * shown).roundToInt()
            // onClick receives the visible top-bar height on every measure pass, not on a click.
            onClick(topHeight)
            // The content gets exactly the height the visible bars leave. For example, maxHeight
            // 100 with 60 on top and 60 below gives -20, which is coerced to 0.
            val contentHeight = (constraints.maxHeight - topHeight - bottomHeight).coerceAtLeast(0)
            val content = measurables[0].measure(
                constraints.copy(minHeight = contentHeight, maxHeight = contentHeight),
            )
            layout(constraints.maxWidth, constraints.maxHeight) {
                content.placeRelative(0, topHeight)
                // The top bar's bottom edge meets the content's top. With 28 of 56px visible, it
                // is placed at y = -28, so its upper half lies above the layout.
                topBar.placeRelative(0, topHeight - topBar.height)
                // The bottom bar starts bottomHeight above the bottom edge, and its hidden part
                // extends below maxHeight.
                bottomBar.placeRelative(0, constraints.maxHeight - bottomHeight)
            }
        }
    }
    Layout(
        content = {
            Box {
                third()
            }
            Box(modifier = e6) {
                first()
            }
            Box(modifier = e6) {
                second()
            }
        },
        modifier = modifier.screenPadding(),
        measurePolicy = measurePolicy,
    )
}

@Composable
fun cashbackRow(
    state: CashbackState,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // For CashbackNone nothing is emitted at all, so the row takes no space.
    if (state == CashbackNone) return
    // success is true only for CashbackLimit, and it switches the badge and the value text to
    // muted colors.
    val success = state == CashbackLimit
    val rate = state is Rate
    // Rate gets the first label, and every other drawn state gets the second.
    val label = if (rate) {
        "\u041a\u044d\u0448\u0431\u044d\u043a \u0432 \u044d\u0442\u043e\u043c \u043c\u0430\u0433\u0430\u0437\u0438\u043d\u0435"
    } else {
        "\u041a\u044d\u0448\u0431\u044d\u043a \u0441 \u044d\u0442\u043e\u0439 \u043f\u043e\u043a\u0443\u043f\u043a\u0438"
    }
    // stripTrailingZeros plus toPlainString drops trailing zeros without exponent form. For
    // example, 5.50 becomes "5.5%", and 100 stays "100" rather than "1E+2". For Estimate, the
    // decimal point becomes a comma, so 120.50 is shown as 120,5, with fixed symbols before and
    // after it.
    val value = when (state) {
        is Rate -> "${state.percent.stripTrailingZeros().toPlainString()}%"
        is Estimate -> "\u2248 ${state.amount.stripTrailingZeros().toPlainString()
            .replace('.', ',')}\u00a0\u20bd"
        CashbackLimit -> "\u041b\u0438\u043c\u0438\u0442 \u0438\u0441\u0447\u0435\u0440\u043f\u0430\u043d"
        CashbackNone -> return
    }
    val colors = appColors
    val typography = appTypography
    // The whole row, including the padding applied after pressable, responds to onClick. Only the
    // top corners are rounded.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.cardBackground, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .pressable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "\u20bd",
            modifier = Modifier
                .background(
                    if (success) colors.surfaceVariant else colors.accentLight,
                    RoundedCornerShape(20.dp),
                )
                .padding(horizontal = 13.dp, vertical = 7.dp),
            color = if (success) colors.textMuted else colors.accent,
            style = typography.title,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                color = colors.textSecondary,
                style = typography.caption,
            )
            Text(
                text = value,
                color = if (success) {
                    colors.textSecondary
                } else {
                    colors.accent
                },
                style = typography.subtitle,
            )
        }
        Text(
            text = "\u203A",
            color = colors.textMuted,
            style = typography.title,
        )
    }
}

/**
 * Each of the three when blocks maps every Dialog case to a string resource. Bank inserts
 * dialog.scheme into its text and Download inserts dialog.name.
 */
@Composable
fun homeDialog(
    dialog: Dialog,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val title = when (dialog) {
        is Bank -> stringResource(R.string.home_dialog_bank_title)
        is Download -> stringResource(R.string.home_dialog_download_title)
        BankDialogMissing -> stringResource(R.string.home_dialog_bank_missing_title)
    }
    val text = when (dialog) {
        is Bank -> stringResource(R.string.home_dialog_bank_text, dialog.scheme)
        is Download -> stringResource(R.string.home_dialog_download_text, dialog.name)
        BankDialogMissing -> stringResource(R.string.home_dialog_bank_missing_text)
    }
    val confirm = when (dialog) {
        is Bank -> stringResource(R.string.home_dialog_bank_confirm)
        is Download -> stringResource(R.string.home_dialog_download_confirm)
        BankDialogMissing -> stringResource(R.string.home_dialog_ok)
    }
    // Tapping outside the dialog or pressing back calls onDismiss, the same callback as the
    // dismiss button.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = confirm)
            }
        },
        dismissButton = {
            if (dialog !is BankDialogMissing) {
                // BankDialogMissing gets no dismiss button, so it shows only a confirm labelled
                // with the OK string. The other cases add a second button that calls onDismiss.
                TextButton(onClick = onDismiss) {
                    ScreenContentLambda(7).invoke(this, currentComposer, 0)
                }
            }
        },
        title = { Text(title) },
        text = { Text(text) },
    )
}
