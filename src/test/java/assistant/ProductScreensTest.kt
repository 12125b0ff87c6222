package assistant

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.assistant.route.ProductComparisonRoute
import app.navigation.To
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import androidx.lifecycle.SavedStateHandle
import app.agent.AgentContext
import app.assistant.ProductCardViewModel
import app.assistant.ProductReportScreen
import app.assistant2.AgentClient
import app.assistant2.AssistantClientInfo
import app.browser.data.ShortLinkResolver
import app.core.ScrollerPosition
import app.decor.DecorViewHelper
import app.lambdas.SessionStore
import app.library.MultiRoleHolder
import app.repo.RepositoryHolder
import app.repo.RepositoryView
import app.services.ServiceCombiner
import app.sync3.ProductComparisonComposables.ProductComparisonScreen
import app.sync3.ProductComparisonViewModel
import app.tokens.TokenStore
import assistant2.AssistantReset
import cashback.StandInCashback
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rewards.ClaimService
import session.AuthRepository
import testing.composeHostRule

/**
 * The product report (job 34) and the product comparison (job 35) screens over the ViewModels
 * ServiceFactory2 indexes 16 and 15 build: each shows what the stand-in streams back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProductScreensTest {
    private val compose = createComposeRule()

    @get:Rule val chain: RuleChain = composeHostRule(compose)

    private val parts = AssistantParts(StandInCashback("products"))
    private val backend = parts.backend
    private val session = backend.session
    private val url = "https://www.wildberries.ru/catalog/101/detail.aspx"

    @After fun close() = parts.close()

    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** ProductCardViewModel as ServiceFactory2 index 16 builds it, over the stand-in. */
    private fun cardViewModel(args: Map<String, Any?>, tokens: TokenStore = TokenStore()): ProductCardViewModel {
        val context = AgentContext().apply {
            transport = AgentClient(backend.api); base = parts.products; sessions = session
            clientInfo = AssistantClientInfo(deviceId = "device-1")
        }
        return ProductCardViewModel(
            SavedStateHandle(args),
            ClaimService(backend.service, 1), DecorViewHelper(context),
            ScrollerPosition(ServiceCombiner(AuthRepository(backend.api, session), backend.api, session)),
            MultiRoleHolder(25, SessionStore(backend.api, session, tokens)), AssistantReset(parts.run, 6),
            DecorViewHelper(ShortLinkResolver(backend.api, backend.sink)), RepositoryView(session, 0), RepositoryView(session, 1),
            RepositoryHolder(session, 1), parts.navigation, ScrollerPosition(backend.sink))
    }

    @Test
    fun cardSummaryIsStreamedAndShown() {
        val vm = cardViewModel(mapOf("id" to "102", "name" to "Чайник Smart", "price" to "2490", "oldPrice" to "2990", "rating" to "4.5"))
        compose.setContent { ProductReportScreen(vm) }
        waitForText("Цена 2490 ₽ вместо 2990 ₽.")
        // Its comparison button opens the product's comparison (job 35).
        compose.onNodeWithText("Сравнить с WB и Яндекс Маркетом").performClick()
        assertEquals(To(ProductComparisonRoute("102", "Чайник Smart", price = "2490", rating = "4.5")), runBlocking { withTimeout(5_000) { parts.navigation.router.eventFlow.first() } })
    }

    @Test
    fun browserPageReportIsIngestedAndShown() {
        // What the page tracker collected on the product page goes into the ingest.
        val tokens = TokenStore()
        tokens.put(url, Json.parseToJsonElement("""{"product_id":"101","reviews":[{"rating":5,"text":"Кипятит быстро. Тихий."}]}""").jsonObject, 0L)
        val vm = cardViewModel(mapOf("id" to "101", "name" to "Чайник Smart", "url" to url, "price" to "2490", "source" to "browser_page"), tokens)
        compose.setContent { ProductReportScreen(vm) }

        waitForText("Кипятит быстро.")
        compose.onNodeWithText("Балл: 9", substring = true).assertExists()
    }

    private fun comparisonViewModel() = ProductComparisonViewModel(
            SavedStateHandle(mapOf("id" to "101", "name" to "Чайник Smart", "brand" to "Kitfort", "price" to "2490", "rating" to "4.5")),
            DecorViewHelper(SessionStore(parts.products, backend.api, session)),
            RepositoryView(session, 0), RepositoryView(session, 1), parts.navigation, ScrollerPosition(backend.sink))

    @Test
    fun comparisonOfTheFoundProductsIsShown() {
        val vm = comparisonViewModel()
        compose.setContent { ProductComparisonScreen(vm) }

        parts.playPages(compose, { if (it == 1) "Чайник Kitfort Smart" else "Чайник Polaris" }) {
            compose.onAllNodesWithText("лучше всего подходит «Чайник Kitfort Smart»", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        waitForText("Название совпадает")
        compose.onNodeWithText("wildberries: найдено 1").assertExists()
    }

    @Test
    fun comparisonWhoseSearchesAllFailShowsTheError() {
        val vm = comparisonViewModel()
        compose.setContent { ProductComparisonScreen(vm) }
        parts.playPages(compose, { "" }, { """{"error":"captcha"}""" }) {
            compose.onAllNodesWithText("Не удалось прочитать поиск", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
