package assistant

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.assistant.route.AssistantChatsRoute
import app.assistant.route.ProductReportRoute
import app.assistant3.AssistantChatViewModel
import app.assistant3.AssistantEvent
import app.assistant3.ChatScreen
import app.assistant3.RetryClicked
import app.browser.data.ShortLinkResolver
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.navigation.To
import com.vffin.browsershell.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import assistant2.AssistantFetcher
import assistant2.AssistantReset
import cashback.StandInCashback
import notifications.NotificationLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rewards.ClaimService
import state.PagesRepositoryHolder
import state.TabsStateHolder
import testing.composeHostRule

/**
 * Assistant chat screen (jobs 31, 32, 34, 36): a question typed and sent on ChatScreen runs the
 * marketplace search's collector scripts in the hidden WebView and comes back as the stand-in's
 * streamed answer. The run engine and the screen's ViewModel are built as the container
 * and ServiceFactory2 index 1 build them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatTurnTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val parts = AssistantParts(StandInCashback("chat"))

    @After fun close() = parts.close()

    /** The chat screen's ViewModel as ServiceFactory2 index 1 builds it. */
    private fun chatViewModel(): AssistantChatViewModel {
        val backend = parts.backend
        val run = parts.run
        return AssistantChatViewModel(SavedStateHandle(), AssistantReset(run, 3), TabsStateHolder(parts.tabs), PagesRepositoryHolder(parts.pages, 4),
            AssistantFetcher(run, 3), AssistantReset(run, 6), AssistantFetcher(run, 5), AssistantReset(run, 7), AssistantReset(run, 8),
            AssistantFetcher(run, 1), AssistantFetcher(run, 4), ClaimService(backend.service, 1),
            DecorViewHelper(ShortLinkResolver(backend.api, backend.sink)), parts.navigation, ScrollerPosition(backend.sink),
            NotificationLogger(backend.sink, 1))
    }

    @Test
    fun retryAsksTheFailedRunsQuestionAgain() {
        val vm = chatViewModel()
        parts.run.startChat(Chat(messages = listOf(
            Message(role = "user", text = "чайник", runId = "r1"),
            Message(role = "assistant", text = "Сбой", block = AssistantBlock(kind = "error", text = "Сбой"), runId = "r1"),
        )))
        shadowOf(Looper.getMainLooper()).idle()
        vm.onEvent(RetryClicked("r1"))
        assertEquals(2, parts.run.state.value.chat.messages.count { it.role == "user" && it.text == "чайник" })
        parts.run.stop()
    }

    @Test
    fun sentQuestionShowsTheStreamedAnswer() {
        val vm = chatViewModel()
        compose.setContent { ChatScreen(vm) }

        compose.onNode(hasSetTextAction()).performTextInput("беспроводные наушники")
        compose.onNode(hasSetTextAction()).performImeAction()
        // The hidden WebView plays the marketplace pages: each load finishes, and each collector
        // script run gets one product card back.
        // Beta, the better rated, comes with its address.
        parts.playPages(compose, { if (it == 1) "Наушники Alpha" else "Наушники Beta" }, { run ->
            if (run == 1) """{"products":[{"name":"Наушники Alpha","price":1990,"rating":4.8,"review_count":120}]}"""
            else """{"products":[{"name":"Наушники Beta","url":"https://www.wildberries.ru/catalog/123456/detail.aspx","price":1990,"rating":4.9,"review_count":120}]}"""
        }) {
            parts.run.state.value.let { !it.streaming && it.chat.messages.any { m -> "По запросу «беспроводные наушники» нашлось 2" in m.text } }
        }
        // A found product opens its report (job 34).
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Наушники Alpha"))
        // The card may lie under the composer, so its click action is run directly.
        compose.onAllNodesWithText("Наушники Alpha")[0].performSemanticsAction(SemanticsActions.OnClick)
        val report = runBlocking { withTimeout(5_000) { parts.navigation.router.eventFlow.first() } } as To
        assertEquals("Наушники Alpha", (report.route as ProductReportRoute).name)
        // The answer names the best product as a link, which opens that product's report too.
        val best = "По запросу «беспроводные наушники» нашлось 2. Лучший вариант"
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(best, substring = true))
        val answer = compose.onAllNodesWithText(best, substring = true)[0].fetchSemanticsNode().config[SemanticsProperties.Text].first()
        val link = answer.getLinkAnnotations(0, answer.length).single().item as LinkAnnotation.Clickable
        compose.runOnIdle { link.linkInteractionListener!!.onClick(link) }
        val linked = runBlocking { withTimeout(5_000) { parts.navigation.router.eventFlow.first() } } as To
        assertEquals("Наушники Beta", (linked.route as ProductReportRoute).name)
        // The top bar's history button opens the chat history (job 33).
        compose.onNodeWithContentDescription(ApplicationProvider.getApplicationContext<Application>().getString(R.string.assistant_history)).performClick()
        assertEquals(To(AssistantChatsRoute.INSTANCE), runBlocking { withTimeout(5_000) { parts.navigation.router.eventFlow.first() } })
    }

    @Test
    fun aFoundProductWhoseAddressHasASpaceKeepsTheAnswerComing() {
        compose.setContent { ChatScreen(chatViewModel()) }
        parts.run.sendMessage("чайник", null)
        // The page gives an address java.net.URI cannot parse and no product_id: the address is the
        // product's id, and the answer after the tool result still arrives.
        val url = "https://www.ozon.ru/product/chaynik 123456/"
        parts.playPages(compose, { "Чайник" }, { """{"products":[{"name":"Чайник","url":"$url","price":1990}]}""" }) {
            parts.run.state.value.let { !it.streaming && it.chat.messages.any { m -> "По запросу «чайник» нашлось" in m.text } }
        }
        assertEquals(url, parts.run.state.value.chat.messages.firstNotNullOf { it.block?.products?.singleOrNull() }.id)
    }

    @Test
    fun theStreamedAnswerEndsInViewWithoutAScroll() {
        compose.setContent { ChatScreen(chatViewModel()) }
        compose.onNode(hasSetTextAction()).performTextInput("чайник")
        compose.onNode(hasSetTextAction()).performImeAction()
        parts.playPages(compose, { "Чайник" }) {
            parts.run.state.value.let { !it.streaming && it.chat.messages.any { m -> "По запросу «чайник» нашлось" in m.text } }
        }
        compose.onAllNodesWithText("По запросу «чайник» нашлось", substring = true)[0].assertIsDisplayed()
    }

    private fun text(id: Int) = ApplicationProvider.getApplicationContext<Application>().getString(id)

    /** Waits for [done], running the main looper meanwhile (the stream's updates land there). */
    private fun await(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    @Test
    fun askedBackQuestionTakesTheAnswerAndTheStopDialogAsksTheCorrection() {
        val vm = chatViewModel()
        compose.setContent { ChatScreen(vm) }
        val input = compose.onNode(hasSetTextAction())
        input.performTextInput("?")
        input.performImeAction()
        await { parts.run.state.value.questionId != null }
        val asked = parts.run.state.value.run!!.runId
        // The typed answer goes to the open question: the same run searches on.
        input.performTextInput("наушники")
        input.performImeAction()
        await { parts.run.state.value.chat.messages.any { it.text == "наушники" } }
        assertEquals(asked, parts.run.state.value.chat.messages.single { it.text == "наушники" }.runId)
        // While it searches, the button opens the stop dialog; its confirm stops the run and asks the correction.
        input.performTextInput("до 3000")
        input.performImeAction()
        compose.onNodeWithText(text(R.string.assistant_stop_and_correct)).performClick()
        await { parts.run.state.value.chat.messages.any { it.text == "до 3000" } }
        assertNotEquals(asked, parts.run.state.value.chat.messages.single { it.text == "до 3000" }.runId)
        assertEquals("interrupted", parts.run.state.value.chat.messages.last { it.runId == asked && it.block?.kind == "tool" }.block!!.status)
        // Closing while the correction runs reports the run cancelled.
        vm.onEvent(AssistantEvent.Close)
        assertEquals("closed", parts.backend.eventsNamed("assistant_run_cancelled").single().parameters["trigger"])
    }

    @Test
    fun reportDialogSendsTheChat() {
        val vm = chatViewModel()
        compose.setContent { ChatScreen(vm) }
        compose.onNodeWithContentDescription(text(R.string.assistant_report_title)).performClick()
        compose.onNodeWithText(text(R.string.assistant_dialog_report_send)).performClick()
        await { vm.uiState.value.reportDialog.result != null }
        // The sheet shows the report's number until Done closes it.
        val number = vm.uiState.value.reportDialog.result!!.reportId!!
        compose.onNodeWithText(ApplicationProvider.getApplicationContext<Application>().getString(R.string.assistant_dialog_report_sent_number, number)).assertExists()
        compose.onNodeWithText(text(R.string.assistant_dialog_report_done)).performClick()
        await { !vm.uiState.value.reportDialog.open }
    }

    @Test
    fun addressInTheQuestionOpensItsProduct() {
        val vm = chatViewModel()
        parts.run.startChat(Chat(messages = listOf(Message(role = "user", text = "что скажешь https://www.wildberries.ru/catalog/123456/detail.aspx?"))))
        compose.setContent { ChatScreen(vm) }
        val question = compose.onNodeWithText("что скажешь", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].first()
        val link = question.getLinkAnnotations(0, question.length).single().item as LinkAnnotation.Clickable
        assertEquals("https://www.wildberries.ru/catalog/123456/detail.aspx", link.tag)
        compose.runOnIdle { link.linkInteractionListener!!.onClick(link) }
        val report = runBlocking { withTimeout(5_000) { parts.navigation.router.eventFlow.first() } } as To
        assertEquals("123456", (report.route as ProductReportRoute).id)
    }
}
