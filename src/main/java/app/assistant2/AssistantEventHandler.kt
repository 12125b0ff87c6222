/*
 * Converts each streamed agent event for one run into an AssistantBlock, records analytics the
 * first time certain blocks appear, and folds the block into the session's current run message.
 * emit ignores events once the session's runId has moved on. For other events it stamps the stream
 * bookkeeping and dispatches on event.kind to a block builder. It then applies the block with
 * applyBlock, publishes the message and persists the chat. The sets clarifyShown and noticeShown
 * and the firstTokenFlag carry state across events so each analytics event fires once per key. A
 * tool_call event additionally launches a ToolRequestJob, but only after the message has been
 * saved.
 */
package app.assistant2

import analytics.AnalyticsEvent
import analytics.AnalyticsEvent2
import analytics.AnalyticsKey
import analytics.ShopInfo
import android.os.SystemClock
import app.browser3.UrlHelper
import assistant.AssistantBlock
import assistant.AssistantLine
import assistant.AssistantPage
import assistant.AssistantProduct
import assistant.applyBlock
import util.stringField
import java.net.URI
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * firstTokenFlag, clarifyShown and noticeShown are mutable holders the caller may pass in, so
 * first-time checks span every handler that shares them. startedAt and analytics are both
 * subtracted from SystemClock.elapsedRealtime(), for the first-token delay and the run duration.
 */
internal class AssistantEventHandler(
    private val session: ChatViewModel,
    private val runId: String,
    private val firstTokenFlag: Ref.BooleanRef = Ref.BooleanRef(),
    private val startedAt: Long,
    private val clarifyShown: MutableSet<String>,
    private val noticeShown: MutableSet<Pair<String, String>> = mutableSetOf(),
    private val analytics: Long,
    private val config: AssistantPage?,
) : FlowCollector<AgentEvent> {
    override suspend fun emit(event: AgentEvent) {
        // An event arriving after the session switched to another run is dropped before any state,
        // analytics or message change.
        if (session.runId != runId) return
        // Every accepted event stamps these two fields, including kinds that end up as "ignore"
        // blocks.
        session.streamStartedAt = SystemClock.elapsedRealtime()
        session.streamFailureReported = false
        val data = event.data
        // Unknown kinds, a selection without product_id and a notice without title all become
        // "ignore" blocks, which are still passed to applyBlock below.
        val block = when (event.kind) {
            "plan" -> planBlock(data)
            "activity" -> activityBlock(data)
            "selection" -> if (stringField("product_id", data).isBlank()) AssistantBlock(kind = "ignore") else AssistantBlock(
                kind = "selection",
                key = stringField("product_id", data),
                text = stringField("reason", data),
                options = listField("ordered_product_ids", data),
            )

            "finding", "token", "thinking" -> AssistantBlock(kind = event.kind, text = stringOf("text", data))
            "tool_call", "tool_started", "tool_result" -> toolBlock(event.kind, data)
            "funnel" -> funnelBlock(data)
            "notice" -> noticeBlock(data)
            "done" -> AssistantBlock(kind = "done", status = stringField("stop_reason", data))
            "error" -> errorBlock(data)
            "clarify" -> AssistantBlock(
                kind = "clarify",
                key = stringOf("question_id", data),
                text = stringOf("text", data),
                options = listField("options", data).toList(),
            )

            "suggestions" -> suggestionsBlock(data)
            else -> AssistantBlock(kind = "ignore")
        }
        // Only the first token with non-empty text flips the flag. The delay is clamped to
        // 0..Int.MAX_VALUE so it fits an Int; a 1500 ms gap is reported as 1500.
        if (!firstTokenFlag.element && block.kind == "token" && block.text.isNotEmpty()) {
            firstTokenFlag.element = true
            session.analytics.trackEvent(
                AnalyticsEvent(
                    AnalyticsEvent2.ASSISTANT_FIRST_TOKEN,
                    mapOf(
                        AnalyticsKey.MS to (SystemClock.elapsedRealtime() - startedAt).coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
                        AnalyticsKey.RUN_ID to runId,
                    ),
                ),
            )
        }
        // A blank question id is skipped. add returns false for an id already seen, so a repeated
        // clarify event neither resets clarifyTiming nor re-sends the analytics event.
        if (block.kind == "clarify" && !block.key.isNullOrBlank() && clarifyShown.add(block.key)) {
            session.clarifyTiming = block.key to SystemClock.elapsedRealtime()
            session.analytics.trackEvent(
                AnalyticsEvent(
                    AnalyticsEvent2.ASSISTANT_CLARIFY_SHOWN,
                    mapOf(
                        AnalyticsKey.OPTIONS_COUNT to block.options.size,
                        AnalyticsKey.RUN_ID to runId,
                    ),
                ),
            )
        }
        if (block.kind == "notice") {
            // The dedupe key is the source paired with the code. A missing code becomes "", so
            // code-less notices from one source count as one.
            val noticeCode = block.noticeCode ?: ""
            val key = block.source to noticeCode
            if (noticeShown.add(key)) {
                // Codes outside the four listed map to "other": "timeout" gives kind "other". An
                // unknown shop id also gives "other", and HAS_ACTION reflects whether noticeBlock
                // produced a url.
                val noticeKind = noticeCode.takeIf { it in setOf("captcha", "blocked", "unreachable", "no_cards") } ?: ""
                val kind = noticeKind.ifBlank { "other" }
                val shop = ShopInfo.byId(block.source)?.analytics ?: "other"
                session.analytics.trackEvent(
                    AnalyticsEvent(
                        AnalyticsEvent2.ASSISTANT_SOURCE_NOTICE_SHOWN,
                        mapOf(
                            AnalyticsKey.KIND to kind,
                            AnalyticsKey.SHOP to shop,
                            AnalyticsKey.HAS_ACTION to (block.url != null),
                            AnalyticsKey.RUN_ID to runId,
                        ),
                    ),
                )
            }
        }
        // With no current run the handler returns here, after analytics but before publishing or
        // launching any tool job.
        val current = session.state.value.run ?: return
        var updated = applyBlock(current, runId, block, System.currentTimeMillis())
        // Duration is set only on a clean finish, when applyBlock reports no error and streaming
        // has stopped. It is floored at 0.
        if (block.kind == "done" && updated.error == null && !updated.streaming) {
            updated = updated.copy(durationMs = (SystemClock.elapsedRealtime() - analytics).coerceAtLeast(0))
        }
        // The message is published before it is persisted, so the stored chat matches what was
        // just shown.
        session.publishMessage(updated, null)
        session.persistChat()
        // This branch checks the raw event kind rather than the block. It runs after persistence,
        // so the running tool entry is already saved when the job starts.
        if (event.kind == "tool_call") {
            val toolCallId = stringOf("tool_id", data)
            val toolName = stringOf("tool_name", data)
            val sessionId = session.state.value.chat.id
            // Missing or non-object args are sent as an empty object instead of failing.
            val args = data["args"] as? JsonObject ?: JsonObject(emptyMap())
            // Вызов инструмента регистрируется в jobRegistry по паре runId + toolCallId.
            session.jobRegistry.launchKeyed(runId, toolCallId) {
                ToolRequestJob(
                    service = session,
                    query = runId,
                    toolId = toolCallId,
                    sourceId = toolName,
                    sessionId = sessionId,
                    arguments = args,
                    config = config,
                )()
            }
        }
    }

    private fun activityBlock(data: JsonObject): AssistantBlock {
        val detail = data["detail"] as? JsonObject
        val target = detail?.let { stringField("url", it) }?.takeIf(String::isNotBlank) ?: stringField("target", data)
        val host = runCatching { URI(target).host?.removePrefix("www.") }.getOrNull()
            ?: if (target.isBlank()) stringField("kind", data) else target
        // Server statuses are reduced to three values; anything unrecognised, including an empty
        // status, counts as still running.
        val status = when (stringField("status", data)) {
            "success", "completed", "done" -> "done"
            "failed", "error" -> "failed"
            else -> "running"
        }
        // The top-level count wins over detail.count. A non-integer value gives null, and the done
        // title then falls back to "готово".
        val count = (data["count"] ?: detail?.get("count"))?.jsonPrimitive?.intOrNull
        // A done activity on example.com with count 3 reads "example.com — 3 результата". A
        // running "search" activity reads "Ищу example.com…".
        val title = when (status) {
            "done" -> count?.let { "$host — $it ${pluralRu(it, "результат", "результата", "результатов")}" } ?: "$host — готово"
            "failed" -> "$host — не удалось открыть"
            else -> "${activityVerb(stringField("kind", data))} $host…"
        }
        // The url prefers detail.url over the cleaned target, while target keeps the raw top-level
        // field.
        return AssistantBlock(
            kind = "activity",
            key = stringOf("activity_id", data),
            title = title,
            status = status,
            activityKind = stringField("kind", data),
            target = stringField("target", data),
            url = (detail?.let { stringField("url", it) }?.takeIf(String::isNotBlank) ?: cleanUrl(target)),
            resultCount = count,
        )
    }

    // Склонение слова по числу: 1 результат, 2 результата, 5 результатов.
    private fun pluralRu(count: Int, one: String, few: String, many: String): String {
        // The teen check comes first: 11 and 111 give many. 21 gives one, 22 gives few, and 25 or
        // 0 give many. A negative count has a negative last digit, so it gives many.
        if (count % 100 in 11..14) return many
        val lastDigit = count % 10
        return if (lastDigit in 1..4) {
            if (lastDigit == 1) one else few
        } else {
            many
        }
    }

    /**
     * Kinds other than the three search kinds get the generic "Открываю" verb.
     */
    private fun activityVerb(kind: String): String = when (kind) {
        "search", "web_search" -> "Ищу"
        "marketplace_search" -> "Смотрю"
        else -> "Открываю"
    }

    private fun suggestionsBlock(data: JsonObject): AssistantBlock {
        // "items" is used only when "suggestions" is empty. Blanks are removed after that choice,
        // so a list holding only blanks yields no options.
        val suggestions = listField("suggestions", data).ifEmpty { listField("items", data) }
        return AssistantBlock(
            kind = "suggestions",
            options = suggestions.filter(String::isNotBlank).toList(),
        )
    }

    /**
     * A funnel event always yields exactly one line, and a blank count leaves its detail null.
     */
    private fun funnelBlock(data: JsonObject): AssistantBlock =
        AssistantBlock(
            kind = "funnel",
            lines = listOf(
                AssistantLine(
                    text = stringOf("label", data),
                    detail = stringField("count", data).takeIf(String::isNotBlank),
                ),
            ),
        )

    private fun noticeBlock(data: JsonObject): AssistantBlock {
        // A notice without a title becomes "ignore", so it never reaches the dedupe and analytics
        // in emit.
        if (stringField("title", data).isBlank()) return AssistantBlock(kind = "ignore")
        val action = data["action"] as? JsonObject
        return AssistantBlock(
            kind = "notice",
            source = stringField("source", data),
            title = stringOf("title", data),
            text = stringField("body", data),
            url = action?.let { cleanUrl(stringField("url", it)) },
            action = action?.let { stringField("label", it) },
            noticeCode = stringField("code", data),
        )
    }

    /**
     * Lines are the success criteria followed by the steps, in that order. The round becomes the
     * block key, and a blank goal is replaced by "План поиска".
     */
    private fun planBlock(data: JsonObject): AssistantBlock {
        val plan = data["plan"].asObject()
        val round = stringField("round", data)
        val goal = stringField("goal", plan).ifBlank { "План поиска" }
        val criteria = listField("success_criteria", plan).map {
            AssistantLine(text = it)
        }
        // Each step shows its intent as text and its source_type as detail.
        val steps = (plan["steps"] as? JsonArray).orEmpty().map { it.asObject() }.map {
            AssistantLine(
                text = stringField("intent", it),
                detail = stringField("source_type", it),
            )
        }
        return AssistantBlock(
            kind = "plan",
            key = round,
            title = goal,
            lines = criteria + steps,
        )
    }

    private fun errorBlock(data: JsonObject): AssistantBlock {
        val message = stringField("message", data)
        return AssistantBlock(
            kind = "error",
            text = message.ifBlank { "Не удалось получить ответ" },
        )
    }

    /**
     * args feeds both the detail text and the fallback line. result2 is true for tool_call and
     * tool_started and false for tool_result.
     */
    private fun toolBlock(kind: String, data: JsonObject): AssistantBlock {
        val name = stringOf("tool_name", data)
        val result = data["args"] as? JsonObject
        val result2 = kind != "tool_result"
        val hasError = stringField("error", data).isNotBlank()
        val detail = data["data"] as? JsonObject
        var detailText = stringField("detail", data)
        // The detail field wins; otherwise the args query is used, then the args url, else an
        // empty string.
        if (detailText.isBlank()) {
            detailText = result?.let { stringField("query", it).ifBlank { stringField("url", it) } } ?: ""
        }
        // A count is computed only for a tool_result with a data object from a listed tool. A
        // "count" primitive wins and is floored at 0, so -3 gives 0. Without it, the size of the
        // first listed key holding an array is used: {"results":[a,b]} gives 2.
        val count = if (kind == "tool_result" && detail != null) {
            val keys = when (name) {
                "search_other_marketplaces" -> listOf("products", "results")
                "general_web_search" -> listOf("results")
                "search_yandex_products" -> listOf("products", "results")
                "search_current_marketplace" -> listOf("products", "results")
                "prodrec_product_deals" -> listOf("deals")
                "prodrec_best_price" -> listOf("deals")
                "get_product_reviews" -> listOf("reviews")
                else -> null
            }
            keys?.let { ks ->
                (detail["count"] as? JsonPrimitive)?.intOrNull?.coerceAtLeast(0)
                    ?: ks.firstNotNullOfOrNull { (detail[it] as? JsonArray)?.size }
            }
        } else {
            null
        }
        // Only general_web_search results become link lines. Entries whose url cleanUrl rejects
        // are dropped, and an entry without a title shows its url.
        val lines = if (kind == "tool_result" && name == "general_web_search") {
            (detail?.get("results") as? JsonArray).orEmpty().mapNotNull { element ->
                val obj = element as? JsonObject
                val url = obj?.let { cleanUrl(stringField("url", it)) }
                if (obj != null && url != null) {
                    AssistantLine(text = stringField("title", obj).ifBlank { url }, url = url)
                } else {
                    null
                }
            }
        } else {
            emptyList()
        }
        // Products are parsed only for an error-free result from the listed tools. Deal tools read
        // "deals" with deal field names; the others read "products", or "results" when "products"
        // is absent. A present but non-array "products" therefore yields no products.
        val products = if (!hasError && detail != null && (name == "prodrec_best_price" || name == "prodrec_product_deals" || name in setOf("search_current_marketplace", "search_other_marketplaces", "search_yandex_products"))) {
            val deals = name == "prodrec_best_price" || name == "prodrec_product_deals"
            (if (deals) detail["deals"] else detail["products"] ?: detail["results"])
                .let { it as? JsonArray }
                .orEmpty()
                .mapNotNull { element ->
                    val product = element as? JsonObject ?: return@mapNotNull null
                    // Entries without a name or title are skipped.
                    val title = stringField(if (deals) "title" else "name", product).ifBlank { null } ?: return@mapNotNull null
                    val rawUrl = stringField(if (deals) "product_url" else "url", product)
                    // A url that cleanUrl rejects is kept raw only when UrlHelper can extract a
                    // redirect target from it; otherwise it is null.
                    val url = cleanUrl(rawUrl) ?: rawUrl.takeIf { UrlHelper.extractRedirectTarget(it) != null }
                    val rawId = stringField("product_id", product)
                    // Без product_id берём самую длинную цифровую последовательность из пути URL.
                    val id = rawId.ifBlank {
                        // Without a product_id, the longest run of five or more digits in the URL
                        // path becomes the id. For "/item/12345/678901" that is "678901". With no
                        // such run the URL itself is used, and with no URL the title. A url that
                        // URI cannot parse has no path, so the URL itself is used.
                        url?.let { Regex("[0-9]{5,}").findAll(runCatching { URI(it).path }.getOrNull() ?: "").maxByOrNull { match -> match.value.length }?.value } ?: url ?: title
                    }
                    AssistantProduct(
                        id = id,
                        name = title,
                        url = url,
                        imageUrl = cleanUrl(stringField("image_url", product)),
                        shop = stringField(if (deals) "shop" else "marketplace", product).ifBlank { null },
                        price = if (deals) {
                            // Kopecks are converted to rubles by shifting the decimal point:
                            // "12990" gives "129.90". Unparseable text falls back to price_rub.
                            stringField("effective_price_kopecks", product).toBigDecimalOrNull()?.movePointLeft(2)?.toPlainString() ?: numberText("price_rub", product)
                        } else {
                            // price is preferred over current_price.
                            numberText("price", product) ?: numberText("current_price", product)
                        },
                        oldPrice = numberText(if (deals) "price_rub" else "original_price", product),
                        score = numberText("final_score", product),
                        rating = numberText("rating", product),
                        reviews = stringField("review_count", product).toIntOrNull() ?: 0,
                        verdict = stringField(if (deals) "verdict_note" else "final_verdict", product).ifBlank { null },
                        best = stringField("is_best_pick", product) == "true" || stringField("best_pick", product) == "true",
                        brand = stringField("brand", product).ifBlank { null },
                    )
                }.distinctBy(AssistantProduct::id)
        } else {
            emptyList()
        }
        // This heading is stored as the block's source, not as its title.
        val title = when (name) {
            "search_current_marketplace" -> "Из этого магазина"
            "search_other_marketplaces" -> "Из других магазинов"
            "search_yandex_products" -> "Предложения магазинов с Яндекса"
            "prodrec_best_price", "prodrec_product_deals" -> "Выгода по магазинам"
            else -> "Найденные товары"
        }
        // An error takes precedence over completion in status. When there are no link lines, the
        // args query or url becomes the only line, and a blank one gives no lines.
        return AssistantBlock(
            kind = "tool",
            key = stringOf("tool_id", data),
            title = toolTitle(name, result2),
            text = stringField("error", data),
            status = if (hasError) "failed" else if (kind == "tool_result") "done" else "running",
            lines = (lines.ifEmpty { listOfNotNull(result?.let { stringField("query", it).ifBlank { stringField("url", it) } }?.takeIf(String::isNotBlank)?.let { AssistantLine(text = it) }) }),
            products = products,
            source = title,
            toolName = name,
            resultCount = count,
            detail = detailText,
        )
    }
}
