/*
 * Folds a stream of assistant blocks into an AssistantRun's chat state, and supplies URL parsing
 * and product ranking helpers for it. applyBlock is the entry point. It drops events from other
 * runs, dispatches on the block kind, and either merges the block into existing messages by run,
 * kind and key, or ends the run through interruptRun. stopRun and stopChat wrap interruptRun.
 * sortProducts orders cards by an explicit priority list and then by scoreOf, which builds on
 * ratingOf and weightOf. parseUrl and isProductUrl classify marketplace addresses.
 */
package assistant

import java.net.URI
import java.util.Locale
import app.browser3.UrlHelper

fun hostOf(url: String?): String? {
    return runCatching {
        if (url == null) return null
        URI(url).host?.lowercase()?.removePrefix("www.")
    }.getOrNull()
}

fun parseUrl(url: String): Address? {
    return runCatching {
        // When UrlHelper yields a redirect target, the result is a short-link Address with host
        // "l", a key built from that code and no id.
        val shortCode = UrlHelper.extractRedirectTarget(url)
        if (shortCode != null) {
            return Address("l", "misaria://l/" + shortCode, null, true)
        }
        val uri = URI(url.trim())
        val host = uri.host ?: return null
        val locale = Locale.ROOT
        val normalizedHost = host.lowercase(locale).removePrefix("www.")
        val rawPath = uri.rawPath
        // Trailing slashes are stripped so "/a/" and "/a" give the same key; a path of only "/"
        // becomes empty and yields null.
        val path = (rawPath ?: "").trimEnd('/')
        if (path.isBlank()) return null
        val isShortLink = path.startsWith("/l/") || path.startsWith("/t/") || uri.scheme == "misaria"
        val normalizedPath = if (isShortLink) path else path.lowercase(locale)
        val key = normalizedHost + normalizedPath
        // The longest match in the path is taken as the product id.
        val productId = if (!isShortLink) {
            // On equal lengths the earliest match wins, so "/x/12345/67890" gives "12345".
            productIdRegex.findAll(path).maxByOrNull { it.value.length }?.value
        } else {
            null
        }
        Address(normalizedHost, key, productId, isShortLink)
    }.getOrNull()
}

/**
 * Events for another runId leave the state unchanged. Suggestions are accepted even after
 * streaming has ended, but only while no error is set. Every other kind needs a streaming run.
 */
fun applyBlock(state: AssistantRun, runId: String, event: AssistantBlock, now: Long): AssistantRun {
    val products = event.products
    val progress = event.resultCount
    val detail = event.detail
    val subtitle = event.target
    val options = event.options
    val text = event.text
    val status = event.status
    val items = event.lines
    val id = event.key
    val type = event.kind
    val chat = state.chat
    if (state.runId != runId) return state

    if (type == "suggestions") {
        if (state.error == null) {
            val suggestions = options.map { it.trim() }.filter { it.isNotEmpty() }
            // Options are trimmed, empty entries dropped, and at most three kept.
            return state.copy(chat = chat.copy(updatedAt = now, suggestions = suggestions.take(3)))
        }
        return state
    }
    if (!state.streaming || type == "ignore") return state

    if (type == "done") {
        // The run counts as answered when at least one of its assistant messages has visible
        // content for its block kind; for example, a "links" block needs a line with a URL.
        val answered = chat.messages.any { message ->
            val block = message.block
            message.runId == runId && message.role == "assistant" && (
                if (block == null) {
                    !message.text.isBlank()
                } else {
                    when (block.kind) {
                        "funnel" -> block.lines.isNotEmpty()
                        "products" -> block.products.isNotEmpty()
                        "plan" -> !block.title.isBlank() || block.lines.isNotEmpty()
                        "links" -> block.lines.any { it.url != null }
                        "finding", "clarify" -> !block.text.isBlank()
                        else -> false
                    }
                }
                )
        }
        // An unanswered run ends with the fixed message and the code "empty". The two listed
        // statuses skip this and stop normally.
        if (!answered && status !in setOf("duplicate_run", "yielded_to_live_run")) {
            return interruptRun(
                state,
                "\u0410\u0441\u0441\u0438\u0441\u0442\u0435\u043d\u0442 \u043d\u0435 \u043e\u0442\u0432\u0435\u0442\u0438\u043b. \u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u0437\u0430\u043f\u0440\u043e\u0441",
                "empty",
            )
        }
        // With a blank reason and a null code, stopRun appends no message, keeps the suggestions
        // and leaves the error null.
        val stopped = stopRun(state)
        // These are the messages after the last user message, newest first.
        val sinceLastUser = stopped.chat.messages.asReversed().takeWhile { it.role != "user" }
        val fetchBlocks = sinceLastUser.mapNotNull { message ->
            message.block?.takeIf {
                it.kind == "tool" && it.toolName == "fetch_and_extract_url" && it.status == "done"
            }
        }
        val urls = fetchBlocks.mapNotNull { block ->
            block.url?.let { raw ->
                // Keeps the address up to the first whitespace.
                val address = raw.takeWhile { !it.isWhitespace() }
                runCatching { URI(address) }.getOrNull()
                    ?.takeIf { it.scheme in setOf("https", "http") && it.host != null }
                    ?.toString()
            }
        }
        // distinct keeps each URL's newest fetch, and reversing restores chronological order;
        // fetches A, B, A give newest-first A, B, then B, A.
        val sources = urls.distinct().asReversed()
        if (sources.isNotEmpty()) {
            val stoppedChat = stopped.chat
            val links = sources.map { url -> AssistantLine(text = URI(url).host.removePrefix("www."), url = url) }
            val block = AssistantBlock(kind = "sources", lines = links)
            // The sources block is added after the stop, so it follows every message of the run.
            return stopped.copy(
                chat = stoppedChat.copy(
                    messages = stoppedChat.messages + Message(role = "assistant", text = "", block = block, runId = runId),
                ),
            )
        }
        return stopped
    }

    // A blank text falls back to the fixed message and a blank status to "generic".
    if (type == "error") {
        return interruptRun(
            state,
            if (text.isBlank()) "\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c \u043e\u0442\u0432\u0435\u0442" else text,
            if (status.isBlank()) "generic" else status,
        )
    }

    if (type == "activity") {
        val activities = state.liveActivities.toMutableList()
        val activityIndex = activities.indexOfFirst { it.key == id }
        if (activityIndex < 0) {
            activities.add(event)
        } else {
            activities[activityIndex] = event
        }
        val messages = chat.messages.toMutableList()
        val messageIndex = messages.indexOfLast { message ->
            message.runId == runId && message.block?.kind == "activity" && message.block?.key == id
        }
        val previous = messages.getOrNull(messageIndex)?.block
        // A null detail, a blank target or a null resultCount keeps the previous block's value;
        // every other field comes from the new event.
        val merged = event.copy(
            detail = detail ?: previous?.detail,
            target = subtitle?.takeIf { !it.isBlank() } ?: previous?.target,
            resultCount = progress ?: previous?.resultCount,
        )
        if (messageIndex < 0) {
            messages.add(Message(role = "assistant", text = "", block = merged, runId = runId))
        } else {
            messages[messageIndex] = messages[messageIndex].copy(block = merged)
        }
        // Unlike the kinds below, an activity leaves error and questionId untouched.
        return state.copy(
            chat = state.chat.copy(messages = messages, updatedAt = now),
            status = event.title,
            liveActivities = activities.takeLast(3),
        )
    }

    var messages = chat.messages

    fun append(block: AssistantBlock) {
        messages = messages + Message(role = "assistant", text = block.text, block = block, runId = runId)
    }

    // Replaces the latest block of the same type and id in this run, or appends a new one.
    fun upsert(block: AssistantBlock) {
        val index = messages.indexOfLast { message ->
            message.runId == runId && message.block?.kind == block.kind && message.block?.key == block.key
        }
        if (index < 0) {
            append(block)
            return
        }
        val updated = messages.toMutableList()
        // Replacing in place keeps the message's position in the chat, and the message text
        // follows the block text.
        updated[index] = updated[index].copy(text = block.text, block = block)
        messages = updated
    }

    val clarificationId = if (type == "clarify") id else null
    // Every kind from here on clears the error; questionId is set only by "clarify" and cleared by
    // every other kind.
    var next = state.copy(questionId = clarificationId, error = null)
    when (type) {
        "selection" -> {
            next = next.copy(selection = event.key, order = event.options)
            messages = messages.map { message ->
                val block = message.block
                if (message.runId == runId && block?.kind == "products") {
                    message.copy(block = block.copy(products = sortProducts(block.products, id, options)))
                } else {
                    message
                }
            }
        }
        "funnel" -> {
            val lastFunnel = messages.lastOrNull { message ->
                message.runId == runId && message.block?.kind == "funnel"
            }
            val existing = lastFunnel?.block?.lines ?: emptyList()
            val single = items.singleOrNull()
            // A single step with the same title as the last one replaces it.
            val merged = if (single != null && existing.lastOrNull()?.text == single.text) {
                existing.dropLast(1) + single
            } else {
                existing + items
            }
            // The key is forced to "funnel", so each run keeps at most one funnel message.
            upsert(event.copy(key = "funnel", lines = merged))
        }
        "notice" -> upsert(event.copy(key = event.source))
        "token" -> {
            val last = messages.lastOrNull()
            // Tokens extend the last message only if it is a plain assistant text of this run;
            // after any block, such as a tool, a new text message starts.
            messages = if (last?.role == "assistant" && last.block == null && last.runId == runId) {
                messages.dropLast(1) + last.copy(text = last.text + text)
            } else {
                messages + Message(role = "assistant", text = event.text, runId = runId)
            }
            next = next.copy(status = "")
        }
        "clarify" -> {
            // Clarifications are always appended, never merged.
            append(event)
            next = next.copy(status = "\u0416\u0434\u0443 \u0432\u0430\u0448\u0435\u0433\u043e \u043e\u0442\u0432\u0435\u0442\u0430")
        }
        "thinking" -> {
            val lastThinking = messages.lastOrNull { message ->
                message.runId == runId && message.block?.kind == "thinking"
            }
            val previousText = lastThinking?.block?.text
            // Text accumulates across events into one "thinking" block per run.
            upsert(event.copy(key = "thinking", text = (previousText ?: "") + text))
            next = next.copy(status = "\u0414\u0443\u043c\u0430\u044e\u2026")
        }
        "activity", "tool" -> {
            val previous = messages.lastOrNull { message ->
                message.runId == runId && message.block?.kind == type && message.block?.key == id
            }?.block
            // An event with no lines or a blank URL keeps the previous block's lines or URL.
            val mergedItems = items.ifEmpty { previous?.lines ?: emptyList() }
            val url = event.url?.takeIf { !it.isBlank() } ?: previous?.url
            upsert(
                event.copy(
                    lines = mergedItems,
                    detail = detail ?: previous?.detail,
                    target = subtitle?.takeIf { !it.isBlank() } ?: previous?.target,
                    resultCount = progress ?: previous?.resultCount,
                    url = url,
                ),
            )
            next = next.copy(status = event.title)
            // Each event that carries products appends a new product block rather than replacing
            // one, sorted with the current selection and order.
            if (products.isNotEmpty()) {
                append(
                    AssistantBlock(
                        kind = "products",
                        key = event.key,
                        title = event.source,
                        products = sortProducts(products, next.selection, next.order),
                    ),
                )
            }
            // The links block appears only for a finished general_web_search with at least one
            // linked line. Being upserted by the event key, a repeated done event replaces it.
            if (type == "tool" && event.toolName == "general_web_search" && status == "done" &&
                items.any { it.url != null }
            ) {
                upsert(
                    AssistantBlock(
                        kind = "links",
                        key = event.key,
                        title = "\u0420\u0435\u0437\u0443\u043b\u044c\u0442\u0430\u0442\u044b \u0432\u0435\u0431-\u043f\u043e\u0438\u0441\u043a\u0430",
                        lines = items.filter { it.url != null },
                    ),
                )
            }
        }
        else -> append(event)
    }
    return next.copy(chat = next.chat.copy(messages = messages, updatedAt = now))
}

/**
 * Every running tool or activity block is marked interrupted, in all runs of the chat, and a blank
 * text gets the fixed fallback. A message is appended only when the run was streaming and the
 * reason is not blank: an "interruption" block with a null code, an "error" block otherwise.
 * Suggestions survive only when the code is null and the reason is blank.
 */
fun interruptRun(state: AssistantRun, reason: String, code: String?): AssistantRun {
    val chat = state.chat
    var messages = chat.messages.map { message ->
        val block = message.block
        if (block != null && block.kind in setOf("tool", "activity") && block.status == "running") {
            val blockText = block.text.ifBlank {
                "\u0412\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0435\u0440\u0432\u0430\u043d\u043e"
            }
            message.copy(block = block.copy(text = blockText, status = "interrupted"))
        } else {
            message
        }
    }
    if (state.streaming && !reason.isBlank()) {
        messages = messages + Message(
            role = "assistant",
            text = reason,
            block = AssistantBlock(
                kind = if (code == null) "interruption" else "error",
                text = reason,
                status = code ?: "",
            ),
            runId = state.runId,
        )
    }
    return state.copy(
        chat = state.chat.copy(
            messages = messages,
            suggestions = if (code == null && reason.isBlank()) chat.suggestions else emptyList(),
        ),
        status = reason,
        questionId = null,
        streaming = false,
        error = code,
        liveActivities = emptyList(),
    )
}

/**
 * With the defaults this is a silent stop that appends no message.
 */
fun stopRun(state: AssistantRun, reason: String = "", code: String? = null): AssistantRun =
    interruptRun(state, reason, code)

/**
 * "pd:123" passes, but "pd:" fails because nothing follows the colon, and "yap:a/b" fails because
 * it contains a slash.
 */
fun isShortTarget(target: String): Boolean =
    (target.startsWith("pd:") || target.startsWith("yap:")) &&
        target.length > target.indexOf(':') + 1 && !target.contains('/')

/**
 * Needs an id from parseUrl and rejects short links. The path check uses URI.path in its original
 * case, so "/Product/" fails even though the parseUrl key is lowercased.
 */
fun isProductUrl(target: String): Boolean {
    val parsed = parseUrl(target) ?: return false
    val host = parsed.host
    if (parsed.id == null || parsed.short) return false
    val path = runCatching { URI(target).path ?: "" }.getOrDefault("")
    return when {
        host == "ozon.ru" || host.endsWith(".ozon.ru") -> path.startsWith("/product/")
        host == "wildberries.ru" || host.endsWith(".wildberries.ru") ->
            path.startsWith("/catalog/") && path.endsWith("/detail.aspx")
        else -> host == "market.yandex.ru" && (path.startsWith("/product") || path.startsWith("/card/"))
    }
}

/**
 * Cards are ordered by their position in the priority list (the selected id first, then order),
 * then by descending score. The sort is stable, so equal cards keep their input order.
 */
fun sortProducts(cards: List<AssistantProduct>, selectedId: String?, order: List<String>): List<AssistantProduct> {
    val rated = cards.filter { ratingOf(it) != null }
    // Review-weighted mean rating of the rated cards.
    val mean = if (rated.isEmpty()) {
        // Used when no card has a usable rating.
        4.5
    } else {
        val totalWeight = rated.sumOf { weightOf(it) }
        if (totalWeight > 0.0) {
            rated.sumOf { weightOf(it) * ratingOf(it)!! } / totalWeight
        } else {
            // When every rated card has zero reviews, the plain mean is used; ratings 4.0 and 5.0
            // give 4.5.
            rated.map { ratingOf(it)!! }.average()
        }
    }
    val priority = (listOfNotNull(selectedId) + order).distinct()
    val sorted = cards.sortedWith(
        compareBy<AssistantProduct> { card ->
            val index = priority.indexOf(card.id)
            if (index < 0) Int.MAX_VALUE else index
        }.thenByDescending { scoreOf(it, mean) },
    )
    val first = sorted.firstOrNull() ?: return sorted
    val topId = first.id
    val isClearWinner = if (selectedId != null) {
        topId == selectedId
    } else {
        // && binds tighter than ||, so a card already marked best wins outright; otherwise it must
        // lead the second card by at least 0.05.
        first.best || sorted.size > 1 && scoreOf(first, mean) - scoreOf(sorted[1], mean) >= 0.05
    }
    // With a selection, every card whose id equals it is marked best and the rest are cleared.
    return sorted.map { card ->
        card.copy(best = if (selectedId != null) card.id == selectedId else card.id == topId && isClearWinner)
    }
}

/**
 * Returns null for non-numeric text, NaN or infinity (the abs check fails), zero and negative
 * values.
 */
fun ratingOf(card: AssistantProduct): Double? {
    val rating = card.rating ?: return null
    val value = rating.toDoubleOrNull() ?: return null
    if (Math.abs(value) <= Double.MAX_VALUE && value > 0.0) return value
    return null
}

/**
 * The blank reason means no message is appended, but running tool and activity blocks are still
 * marked interrupted.
 */
fun stopChat(chat: Chat): Chat = stopRun(AssistantRun(chat = chat)).chat

/**
 * A null runId matches only messages whose runId is also null.
 */
fun firstUserText(chat: Chat, runId: String?): String? =
    chat.messages.firstOrNull { message ->
        message.role == "user" && message.runId == runId && !message.text.isBlank()
    }?.text

/**
 * Unrated cards weigh 0, so their reviews are ignored; negative counts are clamped to 0.
 */
fun weightOf(card: AssistantProduct): Double {
    if (ratingOf(card) == null) return 0.0
    return card.reviews.coerceAtLeast(0).toDouble()
}

// Bayesian rating with a prior of 50 reviews at the mean, blended with the relevance when present.
fun scoreOf(card: AssistantProduct, mean: Double): Double {
    // With mean 4.5, rating 4.8 and 150 reviews, the total is 200 and the Bayesian score is
    // 945/200 − 1/√200 ≈ 4.654; an unrated card scores 4.5 − 1/√50 ≈ 4.359.
    val weight = weightOf(card)
    val rating = ratingOf(card) ?: mean
    val prior = 50.0
    val total = weight + prior
    val bayesian = (mean * prior + rating * weight) / total - 1 / Math.sqrt(total)
    // A non-numeric or infinite relevance is ignored; a relevance of 1.0 turns 4.654 into (0.5 +
    // 4.654)/2 ≈ 2.577.
    val relevance = card.score?.toDoubleOrNull()?.takeIf { Math.abs(it) <= Double.MAX_VALUE }
    if (relevance != null) {
        return (relevance / 2 + bayesian) / 2
    }
    return bayesian
}

// A run of five or more digits: the product id candidates in a marketplace path.
private val productIdRegex = Regex("[0-9]{5,}")
