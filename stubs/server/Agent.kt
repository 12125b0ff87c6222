// Backend stand-in: a local replacement for the app's own HTTP backend, written from the client's
// calls only. Not part of the app. This file is the shopping assistant: the chat run as server-sent
// events (its answer is built from the question and from the results of the tools it asks the app
// to run), clarifying answers, stop, suggestions, dialog reports, and the product report and
// comparison streams.
package stubs.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URI
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.math.ln
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private class Run(val userId: Int) {
    /** Tool results, answers and stop requests posted for this run. */
    val inbox = LinkedBlockingQueue<JsonObject>()
    val pendingTools: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var pendingQuestion: String? = null
}

private class Stopped : RuntimeException()

private class IngestedProduct(val product: JsonObject, val reviews: List<JsonObject>, val similar: List<JsonObject>)

private val DEFECT_WORDS = listOf("брак", "сломал", "не работает", "дефект", "подделк", "трещин", "возврат")
private val STOP_WORDS = setOf("найди", "найти", "подбери", "покажи", "хочу", "купить", "нужен", "нужна", "нужно", "дешевле", "недорого", "пожалуйста", "мне", "для", "какой", "какую", "лучший", "лучшую")

fun marketplaceOf(url: String?): String? {
    val host = runCatching { URI(url ?: return null).host?.lowercase() }.getOrNull() ?: return null
    return when {
        "ozon." in host -> "ozon"
        "wildberries." in host || host.endsWith("wb.ru") -> "wildberries"
        "market.yandex." in host -> "yandex_market"
        "avito." in host -> "avito"
        "aliexpress." in host -> "aliexpress"
        else -> null
    }
}

private fun JsonObject.price(vararg keys: String): BigDecimal? = keys.firstNotNullOfOrNull { decimal(it) }

/** The product id the client derives: product_id, else the longest run of 5+ digits in the URL path, else the URL, else the name. */
private fun productId(p: JsonObject): String = p.str("product_id")?.takeIf { it.isNotBlank() }
    ?: p.str("url")?.let { url -> Regex("[0-9]{5,}").findAll(runCatching { URI(url).path }.getOrNull() ?: "").maxByOrNull { it.value.length }?.value ?: url }
    ?: p.str("name") ?: p.str("title") ?: ""

private fun words(text: String): Set<String> = Regex("[\\p{L}\\p{N}]{3,}").findAll(text.lowercase()).map { it.value }.toSet()

private fun rub(value: BigDecimal): String = value.setScale(0, RoundingMode.HALF_UP).toPlainString()

class Agent {
    private val runs = ConcurrentHashMap<String, Run>()
    private val products = ConcurrentHashMap<String, IngestedProduct>()
    private val reports = mutableListOf<JsonObject>()
    private var toolCounter = 0L

    private fun event(kind: String, fill: JsonObjectBuilder.() -> Unit) = buildJsonObject { put("event", kind); fill() }

    fun close() = runs.values.forEach { it.inbox.offer(buildJsonObject { put("type", "stop") }) }

    /**
     * One assistant run. A URL in the question is read through the app's fetch_and_extract_url tool;
     * anything else is a product search through search_current_marketplace (on a marketplace page) or
     * search_other_marketplaces, whose results are ranked by price, rating and review count. A question
     * with no word of three letters or digits (empty, or signs only) is asked back (clarify) and the run waits for the answer.
     */
    fun chat(call: Call) {
        val user = call.user()
        val body = call.body
        val runId = body.str("run_id") ?: UUID.randomUUID().toString()
        val run = Run(user.id)
        val duplicate = runs.putIfAbsent(runId, run) != null
        val history = (body.arr("messages") ?: body.arr("history") ?: body.obj("chat")?.arr("messages"))?.filterIsInstance<JsonObject>()
        var question = (history?.lastOrNull { it.str("role") == "user" }?.let { it.str("content") ?: it.str("text") }
            ?: body.str("message") ?: body.str("text") ?: body.str("query") ?: "").trim()
        val pageUrl = body.str("page_url") ?: body.obj("page")?.str("url")
        val marketplace = body.str("marketplace") ?: marketplaceOf(pageUrl)
        call.sse { emit ->
            if (duplicate) {
                emit(event("done") { put("stop_reason", "duplicate_run") })
                return@sse
            }
            try {
                emit(event("thinking") { put("text", "Разбираю запрос") })
                if (words(question).isEmpty()) question = clarify(run, emit)
                val url = Regex("https?://\\S+").find(question)?.value
                if (url != null) readPage(run, emit, url) else search(run, emit, question, marketplace, pageUrl)
                emit(event("done") { put("stop_reason", "completed") })
            } catch (e: Stopped) {
                emit(event("done") { put("stop_reason", "stopped") })
            } finally {
                runs.remove(runId, run)
            }
        }
    }

    private fun clarify(run: Run, emit: (JsonObject) -> Unit): String {
        val questionId = "q-" + UUID.randomUUID().toString().take(8)
        run.pendingQuestion = questionId
        emit(event("clarify") {
            put("question_id", questionId); put("text", "Что вы ищете? Напишите название товара или вставьте ссылку.")
            putJsonArray("options") {}
        })
        val answer = await(run, WAIT_MS) { it.str("type") == "answer" && it.str("question_id") == questionId }
        run.pendingQuestion = null
        return answer?.str("answer")?.trim()?.takeIf { it.isNotEmpty() } ?: throw Stopped()
    }

    private fun await(run: Run, timeoutMs: Long, onOther: (JsonObject) -> Unit = {}, match: (JsonObject) -> Boolean): JsonObject? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return null
            val message = run.inbox.poll(left, TimeUnit.MILLISECONDS) ?: return null
            if (message.str("type") == "stop") throw Stopped()
            if (match(message)) return message
            onOther(message)
        }
    }

    /** Asks the app to run a tool and waits for its result; progress posts are passed on as tool_started. */
    private fun tool(run: Run, emit: (JsonObject) -> Unit, name: String, args: JsonObject): JsonObject? {
        val toolId = synchronized(this) { "tool-${++toolCounter}" }
        run.pendingTools += toolId
        emit(event("tool_call") { put("tool_id", toolId); put("tool_name", name); put("args", args) })
        val isProgress = { m: JsonObject -> m.str("error") == null && m.obj("data")?.keys == setOf("_search_progress") }
        val result = await(run, WAIT_MS, onOther = { m ->
            if (m.str("tool_id") == toolId && isProgress(m)) emit(event("tool_started") {
                put("tool_id", toolId); put("tool_name", name); put("args", args)
                put("detail", m.obj("data")?.obj("_search_progress")?.str("label") ?: "Ищу…")
            })
        }) { it.str("type") == "tool_result" && it.str("tool_id") == toolId && !isProgress(it) }
        run.pendingTools -= toolId
        val error = if (result == null) "client_tool_timeout" else result.str("error")
        emit(event("tool_result") {
            put("tool_id", toolId); put("tool_name", name); put("args", args)
            if (error != null) put("error", error) else put("data", result!!.obj("data") ?: JsonObject(emptyMap()))
        })
        return if (error != null) null else result!!.obj("data") ?: JsonObject(emptyMap())
    }

    private fun say(emit: (JsonObject) -> Unit, text: String) {
        Regex("\\S+\\s*").findAll(text).map { it.value }.chunked(4).forEach { part -> emit(event("token") { put("text", part.joinToString("")) }) }
    }

    private fun readPage(run: Run, emit: (JsonObject) -> Unit, url: String) {
        val host = runCatching { URI(url).host?.removePrefix("www.") }.getOrNull() ?: url
        val page = tool(run, emit, "fetch_and_extract_url", buildJsonObject { put("url", url) })
        val text = page?.str("text")?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
        emit(event("activity") { put("activity_id", "read-$host"); put("kind", "open"); put("target", url); put("status", if (page == null) "failed" else "done") })
        if (page == null || text.isEmpty()) {
            say(emit, "Не удалось прочитать страницу $host.")
            return
        }
        val title = page.str("title")?.takeIf { it.isNotBlank() } ?: host
        val sentences = text.split(Regex("(?<=[.!?])\\s+")).filter { it.length > 20 }.take(3)
        say(emit, "Страница «$title» ($host), ${text.length} символов текста. " +
            (if (sentences.isEmpty()) text.take(300) else "Главное: " + sentences.joinToString(" ")))
    }

    private fun search(run: Run, emit: (JsonObject) -> Unit, question: String, marketplace: String?, pageUrl: String?) {
        val query = words(question).filter { it !in STOP_WORDS }.joinToString(" ").ifEmpty { question }
        val steps = listOf("Поиск «$query»" to if (marketplace != null) "current_marketplace" else "marketplaces", "Сравнение цены, рейтинга и отзывов" to "analysis")
        emit(event("plan") {
            put("round", "1")
            put("plan", buildJsonObject {
                put("goal", "Подобрать: $query")
                putJsonArray("success_criteria") { add(JsonPrimitive("Товары по запросу «$query» с ценой и рейтингом")) }
                putJsonArray("steps") { steps.forEach { (i, t) -> add(buildJsonObject { put("intent", i); put("source_type", t) }) } }
            })
        })
        val name = if (marketplace != null) "search_current_marketplace" else "search_other_marketplaces"
        val args = buildJsonObject {
            put("query", query)
            if (marketplace != null) { put("marketplace", marketplace); pageUrl?.let { put("page_url", it) } }
            else putJsonArray("marketplaces") { add(JsonPrimitive("wildberries")); add(JsonPrimitive("yandex_market")) }
        }
        val data = tool(run, emit, name, args)
        if (data == null) {
            say(emit, "Поиск «$query» не удался: магазин не ответил. Попробуйте ещё раз.")
            return
        }
        val found = ((data["products"] ?: data["results"]) as? JsonArray).orEmpty().filterIsInstance<JsonObject>()
            .filter { !it.str("name").isNullOrBlank() }
        emit(event("funnel") { put("label", "Найдено товаров"); put("count", found.size) })
        if (found.isEmpty()) {
            say(emit, "По запросу «$query» ничего не нашлось. Уточните название или модель.")
        } else {
            val ranked = rank(found)
            val best = ranked.first()
            val price = best.price("price", "current_price")
            val reason = listOfNotNull(price?.let { "цена ${rub(it)} ₽" }, best.str("rating")?.let { "рейтинг $it" },
                best.int("review_count")?.let { "$it отзывов" }).joinToString(", ")
            emit(event("selection") {
                put("product_id", productId(best)); put("reason", "Лучшее сочетание: $reason")
                putJsonArray("ordered_product_ids") { ranked.forEach { add(JsonPrimitive(productId(it))) } }
            })
            val top = ranked.take(3).mapIndexed { i, p ->
                "${i + 1}. ${p.str("name")}" + (p.price("price", "current_price")?.let { " — ${rub(it)} ₽" } ?: "") +
                    (p.str("rating")?.let { ", рейтинг $it" } ?: "")
            }
            // The best product is a markdown link when the page gave its address.
            val bestName = best.str("url")?.let { "[${best.str("name")}]($it)" } ?: best.str("name")
            say(emit, "По запросу «$query» нашлось ${found.size}. Лучший вариант — $bestName ($reason). " + top.joinToString("; ") + ".")
        }
        emit(event("suggestions") { putJsonArray("suggestions") { suggestionsFor(query, marketplace).forEach { add(JsonPrimitive(it)) } } })
    }

    /** Orders products by 50% rating, 20% review count (log scale), 30% price (cheapest best). */
    private fun rank(found: List<JsonObject>): List<JsonObject> {
        val prices = found.mapNotNull { it.price("price", "current_price") }
        val low = prices.minOrNull()
        val high = prices.maxOrNull()
        val maxReviews = found.maxOf { it.int("review_count") ?: 0 }
        fun score(p: JsonObject): Double {
            val rating = (p.decimal("rating")?.toDouble() ?: 0.0) / 5
            val reviews = if (maxReviews > 0) ln(1.0 + (p.int("review_count") ?: 0)) / ln(1.0 + maxReviews) else 0.0
            val price = p.price("price", "current_price")
            val cheap = if (price == null || low == null || high == null) 0.0 else if (high == low) 1.0
            else 1 - (price - low).toDouble() / (high - low).toDouble()
            return rating * 0.5 + reviews * 0.2 + cheap * 0.3
        }
        return found.sortedByDescending(::score).distinctBy(::productId)
    }

    private fun suggestionsFor(subject: String, marketplace: String?): List<String> {
        val base = subject.split(Regex("\\s+")).filter { it.isNotBlank() }.take(5).joinToString(" ").take(40)
        if (base.isEmpty()) return emptyList()
        return listOfNotNull("Найти «$base» дешевле", "Что пишут в отзывах о «$base»?", "Сравнить «$base» с аналогами",
            marketplace?.let { "Есть ли «$base» на других площадках?" }).take(4)
    }

    private fun runFor(call: Call): Run {
        val user = call.user()
        val id = call.body.str("run_id") ?: throw ApiError(422, "invalid-input", "run_id обязателен", listOf("run_id" to "Пусто"))
        return runs[id]?.takeIf { it.userId == user.id } ?: throw ApiError(404, "run-not-found", "Нет такого запуска")
    }

    fun toolResult(call: Call): JsonObject {
        val run = runFor(call)
        val toolId = call.body.str("tool_id")
        if (toolId == null || toolId !in run.pendingTools) throw ApiError(409, "tool-not-pending", "Инструмент не ожидает результата")
        run.inbox.put(JsonObject(call.body + ("type" to JsonPrimitive("tool_result"))))
        return buildJsonObject { put("accepted", true) }
    }

    fun answer(call: Call): JsonObject {
        val run = runFor(call)
        if (call.body.str("question_id") != run.pendingQuestion) throw ApiError(409, "question-not-pending", "Вопрос уже не актуален")
        if (call.body.str("answer").isNullOrBlank()) throw ApiError(422, "invalid-input", "Пустой ответ", listOf("answer" to "Пусто"))
        run.inbox.put(JsonObject(call.body + ("type" to JsonPrimitive("answer"))))
        return buildJsonObject { put("accepted", true) }
    }

    fun stop(call: Call): JsonObject {
        runFor(call).inbox.put(buildJsonObject { put("type", "stop") })
        return buildJsonObject { put("stopped", true) }
    }

    fun suggestions(body: JsonObject): JsonObject {
        val title = body.str("title")?.replace(Regex("\\s*[|—–-]\\s*(Ozon|Wildberries|Яндекс.*|AliExpress|Avito).*$", RegexOption.IGNORE_CASE), "")
        val marketplace = body.str("marketplace") ?: marketplaceOf(body.str("url"))
        return buildJsonObject { putJsonArray("suggestions") { suggestionsFor(title.orEmpty(), marketplace).forEach { add(JsonPrimitive(it)) } } }
    }

    fun report(call: Call): JsonObject {
        call.user()
        val body = call.body
        val errors = listOf("chat_id", "reason").filter { body.str(it).isNullOrBlank() }.map { it to "Пусто" }
        if (errors.isNotEmpty()) throw ApiError(422, "invalid-input", "Неполный отчёт", errors)
        body.str("transcript_json")?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() as? JsonArray }
            ?: throw ApiError(422, "invalid-input", "transcript_json должен быть JSON-массивом", listOf("transcript_json" to "Не массив"))
        val id = synchronized(reports) { reports += body; reports.size.toLong() }
        println("[stand-in] dialog report $id: ${body.str("reason")} ${body.str("note")}")
        return buildJsonObject { put("report_id", id); put("email_sent", false) }
    }

    /**
     * A product card's summary, streamed as summary_token chunks and summary_done: what the card
     * itself says (price against the old price, rating and reviews, the verdict), or an error event
     * when the card has no name.
     */
    fun summary(call: Call) {
        call.user()
        val product = call.body.obj("product") ?: throw ApiError(422, "invalid-input", "product обязателен", listOf("product" to "Пусто"))
        call.sse { emit ->
            val name = product.str("name")?.takeIf { it.isNotBlank() }
            if (name == null) {
                emit(event("error") { put("message", "Нет названия товара") })
                return@sse
            }
            val price = product.price("price")
            val old = product.price("oldPrice")
            val parts = listOfNotNull(
                "$name${product.str("shop")?.let { " в $it" } ?: ""}.",
                price?.let { p -> "Цена ${rub(p)} ₽" + (old?.takeIf { it > p }?.let { " вместо ${rub(it)} ₽" } ?: "") + "." },
                product.str("rating")?.let { "Рейтинг $it" + ((product.int("reviews") ?: 0).takeIf { it > 0 }?.let { n -> ", $n отзывов" } ?: "") + "." },
                product.str("verdict")?.let { "$it." },
            )
            parts.forEach { part -> emit(event("summary_token") { put("text", "$part ") }) }
            emit(event("summary_done") {})
        }
    }

    fun ingest(call: Call): JsonObject {
        call.user()
        val product = call.body.obj("product") ?: throw ApiError(422, "invalid-input", "product обязателен", listOf("product" to "Пусто"))
        val id = (product.str("product_id") ?: product.str("id"))?.takeIf { it.isNotBlank() }
            ?: throw ApiError(422, "invalid-input", "product_id обязателен", listOf("product.product_id" to "Пусто"))
        val reviews = call.body.arr("reviews").orEmpty().filterIsInstance<JsonObject>().take(200)
        val similar = call.body.arr("similar_products").orEmpty().filterIsInstance<JsonObject>().take(20)
        products[id] = IngestedProduct(product, reviews, similar)
        return buildJsonObject { put("product_id", id); put("reviews", reviews.size); put("similar_products", similar.size) }
    }

    /** The report of an ingested product, worked out from its reviews, its seller rating and its similar products' prices. */
    fun productReport(call: Call) {
        call.user()
        val id = call.params[0]
        val ingested = products[id] ?: throw ApiError(404, "product-not-found", "Товар ещё не загружен")
        val report = buildReport(id, ingested)
        if (call.query["stream"] != "true") return call.json(200, buildJsonObject { put("report", report) })
        call.sse { emit ->
            listOf("reviews", "seller", "price").forEach { stage -> emit(event("progress") { put("stage", stage) }) }
            emit(event("complete") { put("report", report) })
        }
    }

    private fun buildReport(id: String, ingested: IngestedProduct): JsonObject {
        val p = ingested.product
        val texts = ingested.reviews.map { r -> listOfNotNull(r.str("text"), r.str("comment"), r.str("body"), r.str("pros"), r.str("cons")).joinToString(" ").trim() }
        val ratings = ingested.reviews.mapNotNull { (it.decimal("rating") ?: it.decimal("stars"))?.toDouble() }
        val avg = ratings.takeIf { it.isNotEmpty() }?.average()
        val defectPct = if (texts.isEmpty()) 0 else texts.count { t -> DEFECT_WORDS.any { it in t.lowercase() } } * 100 / texts.size
        /** "good" at or above [good], "warning" at or above [warn], "bad" below, "no_data" without a value. */
        fun grade(value: Double?, good: Double, warn: Double) =
            if (value == null) "no_data" else if (value >= good) "good" else if (value >= warn) "warning" else "bad"
        // Each complaint about defects counts like a tenth of a star.
        val reviewStatus = grade(avg?.minus(defectPct / 10.0), 4.5, 3.8)
        val sellerRating = p.decimal("seller_rating") ?: p.obj("seller")?.decimal("rating")
        val sellerStatus = grade(sellerRating?.toDouble(), 4.5, 4.0)
        val price = p.price("price", "current_price", "price_rub")
        val others = ingested.similar.mapNotNull { it.price("price", "current_price", "price_rub") }.sorted()
        val median = others.getOrNull(others.size / 2)
        val diff = if (price != null && median != null && median.signum() > 0) (price - median) * BigDecimal(100) / median else null
        // Cheaper than the median of similar products by 5% or more is good, up to 10% dearer a warning.
        val priceStatus = grade(diff?.negate()?.toDouble(), 5.0, -10.0)
        val points = listOf(reviewStatus, sellerStatus, priceStatus).mapNotNull { mapOf("good" to 9.0, "warning" to 6.0, "bad" to 3.0)[it] }
        val score = when {
            points.isEmpty() -> 5.0
            avg != null -> (avg * 2 + points.average()) / 2
            else -> points.average()
        }.coerceIn(0.0, 10.0)
        fun firstSentence(t: String) = t.split(Regex("(?<=[.!?])\\s+")).first().take(120)
        val pros = ingested.reviews.zip(texts).filter { (r, t) -> (r.decimal("rating")?.toInt() ?: 0) >= 5 && t.isNotBlank() }.map { firstSentence(it.second) }.take(3)
        val cons = ingested.reviews.zip(texts).filter { (r, t) -> (r.decimal("rating")?.toInt() ?: 5) <= 2 && t.isNotBlank() }.map { firstSentence(it.second) }.take(3)
        return buildJsonObject {
            put("product_id", id)
            put("product_name", p.str("name") ?: p.str("title") ?: id)
            put("final_score", BigDecimal(score).setScale(1, RoundingMode.HALF_UP).toDouble())
            put("final_verdict", "")
            put("reviews_status", reviewStatus)
            put("reviews_comment", avg?.let { "Средняя оценка %.1f по %d отзывам, жалоб на брак %d%%".format(Locale.ROOT, it, ratings.size, defectPct) } ?: "Отзывов нет")
            put("seller_status", sellerStatus)
            put("seller_comment", sellerRating?.let { "Рейтинг продавца ${it.toPlainString()}" } ?: "Нет данных о продавце")
            put("price_status", priceStatus)
            put("price_comment", diff?.let { d -> if (d.signum() < 0) "Дешевле похожих на ${rub(d.negate())}%" else "Дороже похожих на ${rub(d)}%" } ?: "Не с чем сравнить цену")
            putJsonArray("pros") { pros.forEach { add(JsonPrimitive(it)) } }
            putJsonArray("cons") { cons.forEach { add(JsonPrimitive(it)) } }
            if (texts.isNotEmpty()) put("review_details", buildJsonObject {
                put("summary", if (avg != null && avg >= 4.0) "Покупатели в основном довольны" else "Мнения покупателей расходятся")
                put("review_count", texts.size)
                avg?.let { put("avg_rating", "%.1f".format(Locale.ROOT, it)) }
                put("defect_pct", defectPct)
                putJsonArray("main_complaints") { cons.forEach { add(JsonPrimitive(it)) } }
                putJsonArray("main_pros") { pros.forEach { add(JsonPrimitive(it)) } }
                putJsonArray("sample_reviews") { texts.filter { it.isNotBlank() }.take(3).forEach { t -> add(buildJsonObject { put("text", t) }) } }
            })
        }
    }

    /** Scores each found product 0..100 against the source: 70 for name overlap, 20 for price, 10 for rating. */
    fun compare(call: Call) {
        call.user()
        val body = call.body
        val source = body.str("source_name")?.takeIf { it.isNotBlank() } ?: throw ApiError(422, "invalid-input", "source_name обязателен")
        val found = body.arr("found_products").orEmpty().filterIsInstance<JsonObject>()
        if (found.isEmpty()) throw ApiError(422, "invalid-input", "found_products пуст", listOf("found_products" to "Пусто"))
        val sourcePrice = body.decimal("source_price")?.takeIf { it.signum() > 0 }
        val sourceRating = body.decimal("source_rating")?.toDouble()?.takeIf { it > 0 }
        val sourceWords = words(source)
        val matches = found.map { p ->
            val w = words(p.str("name") ?: "")
            val overlap = if (sourceWords.isEmpty() || w.isEmpty()) 0.0 else (sourceWords intersect w).size.toDouble() / (sourceWords union w).size
            val price = p.price("price", "current_price")
            val rating = p.decimal("rating")?.toDouble()
            val priceScore = if (price == null || sourcePrice == null) 10.0 else (20.0 * (sourcePrice.toDouble() / price.toDouble()).coerceAtMost(2.0) / 2)
            val ratingScore = if (rating == null) 5.0 else 10.0 * rating / 5
            val notes = listOfNotNull(
                "Название совпадает на ${(overlap * 100).toInt()}%",
                if (price != null && sourcePrice != null) (price - sourcePrice).let { d -> if (d.signum() < 0) "Дешевле на ${rub(d.negate())} ₽" else if (d.signum() > 0) "Дороже на ${rub(d)} ₽" else "Та же цена" } else null,
                if (rating != null && sourceRating != null) if (rating > sourceRating) "Рейтинг выше" else if (rating < sourceRating) "Рейтинг ниже" else null else null,
            )
            Triple(p, (overlap * 70 + priceScore + ratingScore).toInt().coerceIn(0, 100), notes)
        }.sortedByDescending { it.second }
        val best = matches.first()
        call.sse { emit ->
            val text = "Из ${found.size} найденных товаров лучше всего подходит «${best.first.str("name")}»" +
                (best.first.price("price", "current_price")?.let { " за ${rub(it)} ₽" } ?: "") + ", совпадение ${best.second} из 100."
            Regex("\\S+\\s*").findAll(text).forEach { emit(event("summary_token") { put("text", it.value) }) }
            emit(event("matches") {
                putJsonArray("matches") {
                    matches.forEach { (p, score, notes) ->
                        add(buildJsonObject {
                            put("product_id", productId(p))
                            listOf("name", "url", "image_url", "marketplace", "price", "original_price", "rating").forEach { k -> p[k]?.let { v -> put(k, v) } }
                            put("review_count", p.int("review_count") ?: 0); put("score", score)
                            putJsonArray("notes") { notes.forEach { add(JsonPrimitive(it)) } }
                        })
                    }
                }
            })
        }
    }

    private companion object {
        const val WAIT_MS = 60_000L
    }
}
