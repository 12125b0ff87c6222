package browserui

import testing.composeHostRule
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.runtime.mutableStateOf
import app.browser.product.CashbackLimit
import app.browser.product.CashbackNone
import app.browser.product.CashbackState
import app.browser.product.Estimate
import app.browser.product.Rate
import app.browser.ui.addressBar
import app.browser.ui.cashbackRow
import app.browser.ui.homeDialog
import app.browser3.Bank
import app.browser3.BankDialogMissing
import app.browser3.Dialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

/** The browser page's chrome (job 4): cashback pill texts, address-bar button, page prompts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrowserChromeTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    @Test
    fun cashbackPillFormatsRateEstimateAndLimit() {
        val state = mutableStateOf<CashbackState>(Rate(BigDecimal("5.50")))
        compose.setContent { cashbackRow(state.value, Modifier, onClick = {}) }
        compose.onNodeWithText("5.5%").assertExists()
        compose.onNodeWithText("Кэшбэк в этом магазине").assertExists()
        state.value = Estimate(BigDecimal("123.40"))
        compose.onNodeWithText("\u2248 123,4\u00a0\u20bd").assertExists()
        compose.onNodeWithText("Кэшбэк с этой покупки").assertExists()
        state.value = CashbackLimit
        compose.onNodeWithText("Лимит исчерпан").assertExists()
        // The empty state draws nothing, not even the rouble badge.
        state.value = CashbackNone
        compose.onNodeWithText("\u20bd").assertDoesNotExist()
    }

    @Test
    fun addressButtonStopsWhileLoadingReloadsWhenShownElseClears() {
        val loading = mutableStateOf(true)
        val reload = mutableStateOf(true)
        val calls = ArrayList<String>()
        compose.setContent {
            addressBar(
                address = "https://ozon.ru/",
                isLoading = loading.value,
                isSecure = true,
                showReload = reload.value,
                requester = FocusRequester(),
                modifier = Modifier.fillMaxWidth(),
                onAddress = { calls += "address:$it" },
                onFocus = {},
                onGo = { calls += "go" },
                onStop = { calls += "stop" },
                onReload = { calls += "reload" },
            )
        }
        // The button is labelled by what it does: stop, reload, clear.
        compose.onNodeWithContentDescription("Остановить").performClick()
        loading.value = false
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Обновить").performClick()
        reload.value = false
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Очистить").performClick()
        assertEquals(listOf("stop", "reload", "address:"), calls)
    }

    @Test
    fun bankPromptOffersCancelButMissingAppOnlyConfirms() {
        val dialog = mutableStateOf<Dialog>(Bank("sberpay://pay", "sberpay"))
        var confirmed = 0
        compose.setContent { homeDialog(dialog.value, onConfirm = { confirmed++ }, onDismiss = {}) }
        compose.onNodeWithText("Открыть приложение банка (sberpay)?").assertExists()
        compose.onNodeWithText("Отмена").assertExists()
        compose.onNodeWithText("Открыть").performClick()
        dialog.value = BankDialogMissing
        compose.onNodeWithText("Приложение банка не установлено.").assertExists()
        compose.onAllNodesWithText("Отмена").assertCountEquals(0)
        compose.onNodeWithText("Понятно").performClick()
        assertEquals(2, confirmed)
    }
}
