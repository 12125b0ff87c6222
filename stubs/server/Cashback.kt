// Backend stand-in: a local replacement for the app's own HTTP backend, written from the client's
// calls only. Not part of the app. This file holds the cashback side: wallet and withdrawals,
// tasks and their sites, the daily bonus, cards, shops, purchases, short links and installed apps.
package stubs.server

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

const val DEFAULT_BROWSER_TASK = 1
const val AUTH_BONUS_TASK = 2
const val FIRST_PURCHASE_TASK = 3
val AUTH_BONUS_REWARD = BigDecimal(200)
private val DEFAULT_BROWSER_REWARD = BigDecimal(50)
private val FIRST_PURCHASE_REWARD = BigDecimal(500)
private val FIRST_PURCHASE_MIN = BigDecimal(200)
private val MIN_WITHDRAWAL = BigDecimal(100)
private val WITHDRAWAL_STEP = BigDecimal(50)
private val MAX_WITHDRAWAL = BigDecimal(5000)
private val BASE_LIFETIME_CAP = BigDecimal(1000)
private val CAP_PER_CARD = BigDecimal(2000)
private val MAX_PER_PURCHASE = BigDecimal(500)
private val BONUS_AMOUNTS = listOf(5, 10, 15, 20, 25, 30, 50).map(::BigDecimal)
private const val RETURN_WINDOW_DAYS = 14L

/** Partner shops and their cashback rates, in percent. */
val SHOP_RATES = linkedMapOf(
    "ozon.ru" to BigDecimal("5"), "wildberries.ru" to BigDecimal("3.5"), "market.yandex.ru" to BigDecimal("4"),
    "aliexpress.ru" to BigDecimal("6"), "lamoda.ru" to BigDecimal("7"),
)

/** Sites whose marketplace account must be authorized for the auth-bonus task: id -> (title, domain). */
private val TASK_SITES = linkedMapOf(1 to ("Ozon" to "ozon.ru"), 2 to ("Wildberries" to "wildberries.ru"))

private class CardOffer(val id: Int, val title: String, val subtitle: String, val scheme: String, val advantages: List<String>)

private val CARD_OFFERS = listOf(
    CardOffer(101, "Дебетовая карта «Кэшбэк+»", "Бесплатное обслуживание", "cashbackplus", listOf("До 10% кэшбэка у партнёров", "Бесплатные переводы")),
    CardOffer(102, "Кредитная карта «120 дней»", "Льготный период 120 дней", "creditcard120", listOf("120 дней без процентов", "Снятие наличных без комиссии")),
)

fun normalDomain(raw: String?): String = (raw ?: "").trim().lowercase().removePrefix("https://").removePrefix("http://")
    .substringBefore('/').removePrefix("www.")

/**
 * Moves time-bound states on: purchases past their return window are confirmed (paying a claimed
 * first-purchase reward), withdrawals complete after a day.
 */
fun BackendState.settle(user: User) = synchronized(this) {
    val now = Clock.now()
    user.operations.filter { it.status == "PENDING" && it.settleAt?.let { at -> !at.isAfter(now) } == true }.forEach {
        it.status = if (it.kind == "WITHDRAWAL") "COMPLETED" else "CONFIRMED"
    }
    user.purchases.filter { it.status == "PENDING" && !it.confirmAfter.isAfter(now) }.forEach { it.status = "CONFIRMED" }
    val first = user.purchases.firstOrNull { it.id == user.firstPurchaseId }
    if (first?.status == "CONFIRMED" && FIRST_PURCHASE_TASK in user.claimRequests && user.claimedTasks.add(FIRST_PURCHASE_TASK)) {
        credit(user, "Первая покупка", FIRST_PURCHASE_REWARD)
    }
}

private fun User.balance(): BigDecimal = operations.filter {
    if (it.kind == "WITHDRAWAL") it.status != "DECLINED" else it.status == "CONFIRMED"
}.sumOf { it.amount }

private fun User.issuedCards(): Int = cards.values.count { it.equals("Issued", ignoreCase = true) }

private fun User.lifetimeCap(): BigDecimal = BASE_LIFETIME_CAP + CAP_PER_CARD * BigDecimal(issuedCards())

private fun User.remainingCap(): BigDecimal =
    (lifetimeCap() - purchases.filter { it.status != "DECLINED" }.sumOf { it.cashback }).max(BigDecimal.ZERO)

private fun User.withdrawalPending(): Boolean = operations.any { it.kind == "WITHDRAWAL" && it.status == "PENDING" }

private fun User.withdrawalEnabled(): Boolean = !anonymous && issuedCards() > 0

fun BackendState.config(): JsonObject = buildJsonObject {
    put("cardIssueEnabled", true); put("guestPurchaseReportingEnabled", true); put("finalCheckEnabled", true)
}

fun BackendState.wallet(user: User): JsonObject = synchronized(this) {
    settle(user)
    buildJsonObject {
        put("balance", num(user.balance())); put("minWithdrawalAmount", num(MIN_WITHDRAWAL))
        put("pendingAmount", num(user.operations.filter { it.status == "PENDING" && it.amount.signum() > 0 }.sumOf { it.amount }))
        put("remainingLifetimeCap", num(user.remainingCap())); put("lifetimeCap", num(user.lifetimeCap()))
        put("lifetimeCapWithNextCard", num(user.lifetimeCap() + CAP_PER_CARD)); put("maxCashbackPerPurchase", num(MAX_PER_PURCHASE))
        put("withdrawalEnabled", user.withdrawalEnabled()); put("withdrawalPending", user.withdrawalPending())
        put("withdrawalStep", num(WITHDRAWAL_STEP)); put("maxWithdrawalAmount", num(MAX_WITHDRAWAL))
    }
}

/**
 * The client's rules: a real account with an issued card, no withdrawal pending, and an amount that
 * is one of the first ten multiples of the step from the minimum, and at most min(maximum, balance).
 */
fun BackendState.withdraw(user: User, body: JsonObject): JsonObject = synchronized(this) {
    settle(user)
    if (!user.withdrawalEnabled()) throw ApiError(403, "withdrawal-disabled", "Вывод доступен после выпуска карты")
    if (user.withdrawalPending()) throw ApiError(409, "withdrawal-pending", "Предыдущая заявка ещё обрабатывается")
    val amount = body.decimal("amount")
    val fullName = body.str("fullName")?.trim().orEmpty()
    val phone = body.str("phone")?.filter { it.isDigit() || it == '+' }.orEmpty()
    val max = MAX_WITHDRAWAL.min(user.balance())
    val first = MIN_WITHDRAWAL.divide(WITHDRAWAL_STEP, 0, RoundingMode.CEILING)
    val options = (0..9).map { (first + BigDecimal(it)) * WITHDRAWAL_STEP }.filter { it >= MIN_WITHDRAWAL && it <= max }
    val errors = buildList {
        if (amount == null || options.none { it.compareTo(amount) == 0 }) {
            add("amount" to "Сумма должна быть кратна $WITHDRAWAL_STEP ₽, от $MIN_WITHDRAWAL ₽ и не больше ${max.toPlainString()} ₽")
        }
        if (fullName.split(' ').count { it.isNotBlank() } < 2) add("fullName" to "Укажите фамилию и имя")
        if (!Regex("\\+?\\d{10,15}").matches(phone)) add("phone" to "Неверный номер телефона")
    }
    if (errors.isNotEmpty()) throw ApiError(422, "invalid-input", "Проверьте данные", errors)
    val op = Operation(newId(), Clock.now(), "Вывод", amount!!.negate(), "WITHDRAWAL", "PENDING", Clock.now().plus(Duration.ofDays(1)))
    user.operations += op
    buildJsonObject { put("id", op.id); put("amount", num(amount)); put("status", op.status) }
}

/** A page {page, totalPages, content} of [items], from the query's page (from 0) and size. */
private fun <T> paged(items: List<T>, query: Map<String, String>, item: (T) -> JsonObject): JsonObject {
    val page = query["page"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
    val size = query["size"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
    return buildJsonObject {
        put("page", page)
        put("totalPages", (items.size + size - 1) / size)
        putJsonArray("content") { items.drop(page * size).take(size).forEach { add(item(it)) } }
    }
}

fun BackendState.history(user: User, query: Map<String, String>): JsonObject = synchronized(this) {
    settle(user)
    paged(user.operations.sortedByDescending { it.at }, query) { op ->
        buildJsonObject {
            put("id", op.id); put("datetime", iso(op.at)); put("title", op.title)
            put("amount", num(op.amount)); put("kind", op.kind); put("status", op.status)
        }
    }
}

fun BackendState.tasks(user: User): JsonArray = synchronized(this) {
    settle(user)
    val first = user.purchases.firstOrNull { it.id == user.firstPurchaseId }
    fun task(id: Int, kind: String, status: String, reward: BigDecimal, accrual: String? = null) = buildJsonObject {
        put("id", id); put("kind", kind); put("status", status); put("reward", money(reward))
        put("awaitingCap", accrual == "PENDING" && user.remainingCap().signum() == 0)
        if (accrual != null) { put("accrualStatus", accrual); put("accruedReward", money(reward)) }
    }
    buildJsonArray {
        add(task(DEFAULT_BROWSER_TASK, "DEFAULT_BROWSER", if (DEFAULT_BROWSER_TASK in user.claimedTasks) "COMPLETED" else "AVAILABLE", DEFAULT_BROWSER_REWARD))
        add(when {
            AUTH_BONUS_TASK in user.claimedTasks -> task(AUTH_BONUS_TASK, "AUTH_BONUS", "COMPLETED", AUTH_BONUS_REWARD, "CONFIRMED")
            // Every site authorized: the bonus waits for its claim.
            TASK_SITES.keys.all { (AUTH_BONUS_TASK to it) in user.siteAccounts } -> task(AUTH_BONUS_TASK, "AUTH_BONUS", "PENDING", AUTH_BONUS_REWARD)
            else -> task(AUTH_BONUS_TASK, "AUTH_BONUS", "AVAILABLE", AUTH_BONUS_REWARD)
        })
        add(when {
            FIRST_PURCHASE_TASK in user.claimedTasks -> task(FIRST_PURCHASE_TASK, "FIRST_PURCHASE", "COMPLETED", FIRST_PURCHASE_REWARD, "CONFIRMED")
            first?.status == "DECLINED" -> task(FIRST_PURCHASE_TASK, "FIRST_PURCHASE", "DECLINED", FIRST_PURCHASE_REWARD, "DECLINED")
            first != null -> task(FIRST_PURCHASE_TASK, "FIRST_PURCHASE", "PENDING", FIRST_PURCHASE_REWARD, "PENDING")
            else -> task(FIRST_PURCHASE_TASK, "FIRST_PURCHASE", "AVAILABLE", FIRST_PURCHASE_REWARD)
        })
    }
}

private fun taskId(raw: String): Int = raw.toIntOrNull()?.takeIf { it in 1..3 } ?: throw ApiError(404, "task-not-found", "Нет такого задания")

private fun siteId(task: Int, raw: String): Int {
    if (task != AUTH_BONUS_TASK) throw ApiError(404, "site-not-found", "У задания нет сайтов")
    return raw.toIntOrNull()?.takeIf { it in TASK_SITES } ?: throw ApiError(404, "site-not-found", "Нет такого сайта")
}

private fun siteJson(user: User, task: Int, site: Int) = buildJsonObject {
    put("siteId", site); put("title", TASK_SITES.getValue(site).first)
    put("status", if ((task to site) in user.siteAccounts) "Authorized" else "NotAuthorized")
}

fun BackendState.sites(user: User, rawTask: String): JsonArray = synchronized(this) {
    val task = taskId(rawTask)
    buildJsonArray { if (task == AUTH_BONUS_TASK) TASK_SITES.keys.forEach { add(siteJson(user, task, it)) } }
}

/** Another user holding the same marketplace account on this site. */
private fun BackendState.accountOwner(task: Int, site: Int, account: String): User? =
    users.values.firstOrNull { other -> other.siteAccounts[task to site]?.takeIf { it.isNotEmpty() } == account }

fun BackendState.accountAvailability(call: Call) = synchronized(this) {
    val user = call.user()
    val task = taskId(call.params[0])
    val site = siteId(task, call.params[1])
    val account = call.query["marketplaceAccountId"]?.trim()?.takeIf { it.isNotEmpty() }
        ?: throw ApiError(422, "invalid-input", "marketplaceAccountId обязателен", listOf("marketplaceAccountId" to "Пусто"))
    val owner = accountOwner(task, site, account)
    call.json(200, buildJsonObject { put("available", owner == null || owner.id == user.id) })
}

/** Binds a marketplace account to the user for this site; one account serves one user only. */
fun BackendState.authorizeSite(call: Call) = synchronized(this) {
    val user = call.user()
    val task = taskId(call.params[0])
    val site = siteId(task, call.params[1])
    val account = call.body.str("marketplaceAccountId")?.trim().orEmpty()
    val owner = account.takeIf { it.isNotEmpty() }?.let { accountOwner(task, site, it) }
    if (owner != null && owner.id != user.id) throw ApiError(409, "task-site-account-already-used", "Аккаунт уже привязан к другому пользователю")
    user.siteAccounts[task to site] = account
    call.json(200, siteJson(user, task, site))
}

/**
 * Claims a task's reward. Default browser pays at once. The auth bonus needs every site authorized, with
 * accounts no other claimant used, and room under the lifetime cap; it pays at once. The first-purchase
 * task needs a reported first purchase, an order no other claimant used, and room under the lifetime cap;
 * its reward is paid when the purchase is confirmed.
 */
fun BackendState.claimTask(user: User, rawTask: String): JsonObject = synchronized(this) {
    settle(user)
    val task = taskId(rawTask)
    if (task in user.claimedTasks || task in user.claimRequests) throw ApiError(409, "task-already-claimed", "Награда уже получена")
    if (task == DEFAULT_BROWSER_TASK) {
        user.claimedTasks += task
        credit(user, "Браузер по умолчанию", DEFAULT_BROWSER_REWARD)
        return@synchronized buildJsonObject { put("reward", money(DEFAULT_BROWSER_REWARD)) }
    }
    val others = users.values.filter { it.id != user.id && (task in it.claimRequests || task in it.claimedTasks) }
    if (task == AUTH_BONUS_TASK) {
        if (TASK_SITES.keys.any { (task to it) !in user.siteAccounts }) throw ApiError(409, "task-not-ready", "Нужен вход на сайтах")
        val accounts = user.siteAccounts.filter { (key, acc) -> key.first == task && acc.isNotEmpty() }
        if (others.any { o -> accounts.any { (key, acc) -> o.siteAccounts[key] == acc } }) throw ApiError(409, "task-site-account-already-used", "Аккаунт уже использован")
        if (user.remainingCap().signum() == 0) throw ApiError(409, "task-reward-cap-reached", "Достигнут лимит начислений")
        user.claimedTasks += task
        credit(user, "Бонус за авторизацию", AUTH_BONUS_REWARD)
        return@synchronized buildJsonObject { put("reward", money(AUTH_BONUS_REWARD)) }
    }
    val purchase = user.purchases.firstOrNull { it.id == user.firstPurchaseId } ?: throw ApiError(409, "task-not-ready", "Нужна покупка")
    if (others.any { o -> o.purchases.any { it.domain == purchase.domain && it.orderId == purchase.orderId } }) {
        throw ApiError(409, "task-purchase-already-used", "Заказ уже использован")
    }
    if (user.remainingCap().signum() == 0) throw ApiError(409, "task-reward-cap-reached", "Достигнут лимит начислений")
    user.claimRequests += task
    settle(user)
    buildJsonObject { put("reward", money(FIRST_PURCHASE_REWARD)) }
}

private fun Call.today(): LocalDate =
    Clock.now().atZone(runCatching { ZoneId.of(header("X-Time-Zone")) }.getOrDefault(ZoneOffset.UTC)).toLocalDate()

/** The streak day a claim today would be: the next day after yesterday's claim, otherwise day 1. */
private fun User.dayForToday(today: LocalDate): Int = when (lastBonusDate) {
    today -> bonusStreakDay
    today.minusDays(1) -> bonusStreakDay % BONUS_AMOUNTS.size + 1
    else -> 1
}

fun BackendState.bonusDays(call: Call): JsonObject = synchronized(this) {
    val user = call.user()
    val size = call.query["size"]?.toIntOrNull() ?: 7
    val today = call.today()
    val claimedToday = user.lastBonusDate == today
    val current = user.dayForToday(today)
    buildJsonObject {
        putJsonArray("content") {
            BONUS_AMOUNTS.take(size.coerceIn(1, BONUS_AMOUNTS.size)).forEachIndexed { index, amount ->
                val day = index + 1
                val state = when {
                    day < current || (day == current && claimedToday) -> "CLAIMED"
                    day == current -> "AVAILABLE_TODAY"
                    else -> "AVAILABLE"
                }
                add(buildJsonObject { put("dayNumber", day); put("amount", num(amount)); put("state", state) })
            }
        }
        put("streak", buildJsonObject {
            put("canClaimToday", !claimedToday); put("currentDayNumber", current); put("alreadyClaimedToday", claimedToday)
        })
    }
}

/** One claim per calendar day in the client's time zone; a missed day starts the streak over. */
fun BackendState.claimDailyBonus(call: Call): JsonObject = synchronized(this) {
    val user = call.user()
    val today = call.today()
    if (user.lastBonusDate == today) throw ApiError(409, "daily-bonus-already-claimed", "Бонус за сегодня уже получен")
    val day = user.dayForToday(today)
    user.bonusStreakDay = day
    user.lastBonusDate = today
    val amount = BONUS_AMOUNTS[day - 1]
    credit(user, "Ежедневный бонус, день $day", amount)
    buildJsonObject { put("reward", money(amount)) }
}

fun BackendState.cards(user: User): JsonArray = synchronized(this) {
    buildJsonArray {
        user.cards.forEach { (offerId, status) ->
            val offer = CARD_OFFERS.first { it.id == offerId }
            add(buildJsonObject {
                put("offerId", offerId); put("status", status); put("title", offer.title); put("subtitle", offer.subtitle)
                put("conversionStatus", status.uppercase())
                put("activationTerms", "Оплатите картой покупку от 500 ₽ в течение 30 дней")
                put("declinedAt", user.cardDeclinedAt[offerId]?.let(::iso))
                put("button", buildJsonObject { put("title", "Открыть"); put("url", "https://bank.example/cards/$offerId") })
            })
        }
    }
}

fun BackendState.cardOffers(): JsonArray = buildJsonArray {
    CARD_OFFERS.forEach { offer ->
        add(buildJsonObject {
            put("offerId", offer.id); put("title", offer.title); put("appKey", offer.scheme); put("androidScheme", "${offer.scheme}://")
            put("scheme", "${offer.scheme}://"); put("imageUrl", "https://bank.example/img/${offer.id}.png")
            putJsonArray("advantages") { offer.advantages.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
            put("actionButton", buildJsonObject { put("title", "Оформить"); put("url", "https://bank.example/apply/${offer.id}") })
            put("promotionUrl", "https://bank.example/apply/${offer.id}")
        })
    }
}

/** Debug: the bank's postback for a user's card (status Pending, Ordered, Issued or Declined). */
fun BackendState.setCard(body: JsonObject): JsonObject = synchronized(this) {
    val user = body.int("userId")?.let(users::get) ?: body.str("email")?.let { e -> users.values.firstOrNull { it.email == e.lowercase() } }
        ?: throw ApiError(404, "user-not-found", "Нет такого пользователя")
    val offer = body.int("offerId")?.takeIf { id -> CARD_OFFERS.any { it.id == id } } ?: throw ApiError(422, "invalid-input", "offerId")
    val status = body.str("status")?.takeIf { it in setOf("Pending", "Ordered", "Issued", "Declined") } ?: throw ApiError(422, "invalid-input", "status")
    user.cards[offer] = status
    if (status == "Declined") user.cardDeclinedAt[offer] = Clock.now()
    buildJsonObject { put("userId", user.id); put("offerId", offer); put("status", status) }
}

fun BackendState.shopRates(): JsonObject = buildJsonObject {
    putJsonArray("shops") { SHOP_RATES.forEach { (d, r) -> add(buildJsonObject { put("domain", d); put("ratePercent", num(r)) }) } }
}

fun BackendState.recordVisit(user: User, body: JsonObject): JsonObject = synchronized(this) {
    val domain = normalDomain(body.str("domain")).ifEmpty { throw ApiError(422, "invalid-input", "domain", listOf("domain" to "Пусто")) }
    val partner = SHOP_RATES.keys.firstOrNull { domain == it || domain.endsWith(".$it") }
    if (partner != null) user.visits.merge(partner, 1, Int::plus)
    buildJsonObject { put("recorded", partner != null) }
}

/**
 * A purchase at a partner shop earns rate x amount (down to kopecks), capped per purchase and by the
 * remaining lifetime cap; nothing left under the cap declines it. It is confirmed after the return
 * window. The same order reported twice is a 409.
 */
fun BackendState.reportPurchase(user: User, body: JsonObject): JsonObject = synchronized(this) {
    settle(user)
    val domain = normalDomain(body.str("domain"))
    val orderId = body.str("orderId")?.trim().orEmpty()
    val amount = body.decimal("amount")
    val errors = buildList {
        if (domain.isEmpty()) add("domain" to "Пусто")
        if (orderId.isEmpty()) add("orderId" to "Пусто")
        if (amount == null || amount.signum() <= 0) add("amount" to "Сумма должна быть больше нуля")
        if ((body.str("currency") ?: "RUB") != "RUB") add("currency" to "Поддерживаются только рубли")
    }
    if (errors.isNotEmpty()) throw ApiError(422, "invalid-input", "Проверьте данные покупки", errors)
    val shop = SHOP_RATES.keys.firstOrNull { domain == it || domain.endsWith(".$it") }
        ?: throw ApiError(422, "shop-not-supported", "Магазин не участвует в программе", listOf("domain" to "Не партнёр"))
    if (user.purchases.any { it.domain == shop && it.orderId == orderId }) throw ApiError(409, "purchase-already-reported", "Покупка уже учтена")
    val rate = SHOP_RATES.getValue(shop)
    val cashback = (amount!! * rate).divide(BigDecimal(100), 2, RoundingMode.DOWN).min(MAX_PER_PURCHASE).min(user.remainingCap())
    val declined = cashback.signum() == 0
    val now = Clock.now()
    val confirmAfter = now.plus(Duration.ofDays(RETURN_WINDOW_DAYS))
    if (!declined) user.operations += Operation(newId(), now, shop, cashback, "PURCHASE", "PENDING", confirmAfter)
    val purchase = Purchase(newId(), shop, orderId, amount, cashback, if (declined) "DECLINED" else "PENDING", confirmAfter, true, body.str("deliveredAt"))
    user.purchases += purchase
    val firstBonus = if (!declined && user.firstPurchaseId == null && amount >= FIRST_PURCHASE_MIN) {
        user.firstPurchaseId = purchase.id
        FIRST_PURCHASE_REWARD
    } else null
    buildJsonObject {
        put("purchaseId", purchase.id); put("status", purchase.status); put("ratePercent", num(rate)); put("cashbackAmount", num(cashback))
        put("declineReason", if (declined) "lifetime-cap-reached" else null)
        put("firstPurchaseBonus", firstBonus?.let(::num) ?: kotlinx.serialization.json.JsonNull)
        put("confirmAfter", iso(confirmAfter)); put("finalCheck", purchase.finalCheck)
    }
}

fun BackendState.markInTransit(user: User, body: JsonObject): JsonObject = synchronized(this) {
    val domain = normalDomain(body.str("domain"))
    val orderId = body.str("orderId")?.trim().orEmpty()
    val purchase = user.purchases.firstOrNull { it.orderId == orderId && (domain == it.domain || domain.endsWith(".${it.domain}")) }
        ?: throw ApiError(404, "purchase-not-found", "Заказ не найден")
    purchase.inTransitAt = purchase.inTransitAt ?: Clock.now()
    buildJsonObject { put("purchaseId", purchase.id); put("inTransitAt", iso(purchase.inTransitAt!!)) }
}

fun BackendState.awaitingDelivery(user: User, query: Map<String, String>): JsonObject = synchronized(this) {
    settle(user)
    paged(user.purchases.filter { it.status == "PENDING" && it.deliveredAt == null }, query) { p ->
        buildJsonObject {
            put("domain", p.domain); put("orderId", p.orderId); put("amount", num(p.amount)); put("currency", "RUB")
            if (query["includeReturnWindow"] == "true") put("confirmAfter", iso(p.confirmAfter))
            if (query["includeFinalCheck"] == "true") put("finalCheck", p.finalCheck)
        }
    }
}

fun BackendState.resolveLink(slug: String, source: String?): JsonObject = synchronized(this) {
    val url = links[slug] ?: throw ApiError(404, "link-not-found", "Ссылка не найдена")
    linkHits.merge("$slug:${source ?: ""}", 1, Int::plus)
    buildJsonObject { put("url", url) }
}

fun BackendState.createLink(body: JsonObject): JsonObject = synchronized(this) {
    val url = body.str("url")?.takeIf { it.startsWith("https://") || it.startsWith("http://") } ?: throw ApiError(422, "invalid-input", "url")
    val slug = body.str("slug") ?: generateSequence { (1..7).map { "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("") }
        .first { it !in links }
    if (!Regex("[A-Za-z0-9]{1,16}").matches(slug)) throw ApiError(422, "invalid-input", "slug")
    links[slug] = url
    buildJsonObject { put("slug", slug); put("url", url) }
}

/** Stores the device's report of which bank apps are installed; answers how many entries it took. */
fun BackendState.installedApps(user: User, body: JsonObject): JsonObject = synchronized(this) {
    val apps = body.arr("apps") ?: throw ApiError(422, "invalid-input", "apps обязателен", listOf("apps" to "Нужен список"))
    val device = body.obj("device")
    if (device != null && device.str("id").isNullOrBlank()) throw ApiError(422, "invalid-input", "device.id", listOf("device.id" to "Пусто"))
    val accepted = apps.filterIsInstance<JsonObject>().filter { !it.str("scheme").isNullOrBlank() && it.bool("installed") != null }
    user.installedApps = JsonArray(accepted)
    buildJsonObject { put("accepted", accepted.size) }
}
