// Backend stand-in: a local replacement for the app's own HTTP backend, written from the client's
// calls only. Not part of the app. This file holds the in-memory state, users, sessions, one-time
// email codes, promo codes and push tokens.
package stubs.server

import java.math.BigDecimal
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** One line of the operations history; [amount] is signed (withdrawals are negative). */
class Operation(val id: Long, val at: Instant, val title: String, val amount: BigDecimal, val kind: String, var status: String, val settleAt: Instant? = null)

class Purchase(
    val id: Long, val domain: String, val orderId: String, val amount: BigDecimal, val cashback: BigDecimal, var status: String,
    val confirmAfter: Instant, val finalCheck: Boolean, val deliveredAt: String?, var inTransitAt: Instant? = null,
)

class User(val id: Int, var email: String?, var anonymous: Boolean) {
    val operations = mutableListOf<Operation>()
    val purchases = mutableListOf<Purchase>()
    /** offerId -> card status as the bank reported it (Pending, Issued, Declined). */
    val cards = linkedMapOf<Int, String>()
    val cardDeclinedAt = mutableMapOf<Int, Instant>()
    /** (taskId, siteId) -> the marketplace account authorized for it ("" when none was given). */
    val siteAccounts = mutableMapOf<Pair<Int, Int>, String>()
    val claimedTasks = mutableSetOf<Int>()
    /** Tasks whose reward was claimed and is paid once the purchase behind it is confirmed. */
    val claimRequests = mutableSetOf<Int>()
    val redeemedPromos = mutableSetOf<String>()
    var bonusStreakDay = 0
    var lastBonusDate: LocalDate? = null
    var visits = mutableMapOf<String, Int>()
    var installedApps: JsonElement? = null
    var firstPurchaseId: Long? = null
}

class EmailChallenge(val email: String, val code: String, val issuedAt: Instant, var attempts: Int = 0)

class PushToken(val token: String, val userId: Int, val deviceId: String?, val allowed: Boolean, val appVersion: String?)

/** All of the stand-in's state; every method runs under the object's lock. */
class BackendState {
    private val random = SecureRandom()
    private var nextUserId = 1000
    private var nextId = 1L
    val users = mutableMapOf<Int, User>()
    private val sessions = mutableMapOf<String, Int>()
    private val challenges = mutableMapOf<String, EmailChallenge>()
    val promoCodes = mutableMapOf("WELCOME" to ("START" to BigDecimal(100)), "SOVA300" to ("PARTNER" to BigDecimal(300)))
    val pushTokens = mutableMapOf<String, PushToken>()
    val links = mutableMapOf<String, String>()
    val linkHits = mutableMapOf<String, Int>()
    val debugReports = mutableListOf<JsonObject>()

    fun newId(): Long = synchronized(this) { nextId++ }

    fun userFor(token: String?): User? = synchronized(this) { token?.let(sessions::get)?.let(users::get) }

    private fun openSession(call: Call, user: User) {
        call.sessionToken?.let(sessions::remove)
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.id
        call.setSession(token)
    }

    fun accountJson(user: User, absorbed: JsonObject? = null, promoBonus: BigDecimal? = null): JsonObject = buildJsonObject {
        put("id", user.id); put("email", user.email); put("givenName", null as String?); put("anonymous", user.anonymous)
        if (absorbed != null) put("absorbed", absorbed)
        if (promoBonus != null) put("promoBonus", num(promoBonus))
    }

    fun signInAnonymously(call: Call) = synchronized(this) {
        val user = User(nextUserId++, null, true)
        users[user.id] = user
        openSession(call, user)
        call.json(200, accountJson(user))
    }

    private fun normalEmail(raw: String?): String {
        val email = raw?.trim()?.lowercase() ?: ""
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) || email.length > 254) {
            throw ApiError(422, "invalid-input", "Неверный адрес", listOf("email" to "Проверьте адрес почты"))
        }
        return email
    }

    /** Issues a 6-digit code valid for [CODE_TTL] seconds; a new one only after [RESEND_AFTER] seconds. */
    fun requestCode(call: Call) = synchronized(this) {
        val email = normalEmail(call.body.str("email"))
        val now = Clock.now()
        challenges[email]?.let { previous ->
            val wait = previous.issuedAt.plusSeconds(RESEND_AFTER).epochSecond - now.epochSecond
            if (wait > 0) throw ApiError(429, "otp-resend-cooldown", "Новый код можно запросить позже", retryAfter = wait)
        }
        val code = (1..CODE_LENGTH).joinToString("") { random.nextInt(10).toString() }
        challenges[email] = EmailChallenge(email, code, now)
        // No mail is sent: the code goes to the log and to GET /debug/last-code?email=.
        println("[stand-in] one-time code for $email: $code")
        call.json(200, buildJsonObject {
            put("email", email)
            put("codeLength", CODE_LENGTH)
            put("newCodeCanBeRequestedAfter", iso(now.plusSeconds(RESEND_AFTER)))
        })
    }

    fun lastCode(email: String): String? = synchronized(this) {
        challenges[email.trim().lowercase()]?.takeIf { it.issuedAt.plusSeconds(CODE_TTL) > Clock.now() }?.code
    }

    /**
     * Checks the code and signs in the account for the email (created on first use). A guest behind
     * the request's cookie is absorbed: its purchases and operations move to the account.
     */
    fun confirmCode(call: Call) = synchronized(this) {
        val email = normalEmail(call.body.str("email"))
        val challenge = challenges[email]?.takeIf { it.issuedAt.plusSeconds(CODE_TTL) > Clock.now() }
            ?: throw ApiError(400, "otp-no-active-code", "Срок действия кода истёк")
        if (challenge.code != call.body.str("code")?.trim()) {
            challenge.attempts++
            if (challenge.attempts >= MAX_ATTEMPTS) {
                challenges.remove(email)
                throw ApiError(400, "otp-attempts-exceeded", "Слишком много попыток")
            }
            throw ApiError(400, "otp-invalid", "Неверный код")
        }
        challenges.remove(email)
        val guest = userFor(call.sessionToken)?.takeIf { it.anonymous }
        val user = users.values.firstOrNull { it.email == email && !it.anonymous }
            ?: User(nextUserId++, email, false).also { users[it.id] = it }
        val absorbed = guest?.let { absorb(it, user) }
        val promoBonus = call.body.str("promoCode")?.trim()?.uppercase()?.let { code ->
            promoCodes[code]?.takeIf { code !in user.redeemedPromos }?.let { (_, amount) ->
                user.redeemedPromos += code
                credit(user, "Промокод $code", amount)
                amount
            }
        }
        openSession(call, user)
        call.json(200, accountJson(user, absorbed, promoBonus))
    }

    private fun absorb(guest: User, user: User): JsonObject? {
        if (guest.purchases.isEmpty() && guest.operations.isEmpty()) {
            users.remove(guest.id)
            return null
        }
        settle(guest)
        val pending = guest.operations.filter { it.status == "PENDING" && it.amount.signum() > 0 }.sumOf { it.amount }
        val credited = guest.operations.filter { it.status == "CONFIRMED" }.sumOf { it.amount }
        val inTransit = guest.purchases.count { it.status == "PENDING" }
        user.operations += guest.operations
        user.purchases += guest.purchases
        if (user.firstPurchaseId == null) user.firstPurchaseId = guest.firstPurchaseId
        guest.siteAccounts.forEach { (key, account) -> user.siteAccounts.putIfAbsent(key, account) }
        users.remove(guest.id)
        return buildJsonObject {
            put("ordersInTransit", inTransit)
            put("pendingCashback", num(pending))
            put("creditedCashback", num(credited))
        }
    }

    fun credit(user: User, title: String, amount: BigDecimal, kind: String = "BONUS") {
        user.operations += Operation(nextId++, Clock.now(), title, amount, kind, "CONFIRMED")
    }

    /** Quotes a promo code: its tariff code and the amount it gives. */
    fun quotePromo(call: Call) = synchronized(this) {
        val code = call.body.str("promoCode")?.trim()?.uppercase()
        if (code.isNullOrEmpty()) throw ApiError(422, "invalid-input", "Введите промокод", listOf("promoCode" to "Введите промокод"))
        val (tariff, amount) = promoCodes[code] ?: throw ApiError(422, "promo-code-not-found", "Промокод не найден")
        call.json(200, buildJsonObject { put("code", tariff); put("amount", num(amount)) })
    }

    fun addPromo(body: JsonObject): JsonObject = synchronized(this) {
        val code = body.str("promoCode")?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: throw ApiError(422, "invalid-input", "promoCode")
        val amount = body.decimal("amount")?.takeIf { it.signum() > 0 } ?: throw ApiError(422, "invalid-input", "amount")
        promoCodes[code] = (body.str("code") ?: "PROMO") to amount
        buildJsonObject { put("promoCode", code); put("amount", num(amount)) }
    }

    fun signOut(call: Call) = synchronized(this) {
        call.sessionToken?.let(sessions::remove) ?: throw ApiError(401, "unauthorized", "Нужна сессия")
        call.setSession(null)
        call.noContent()
    }

    /** Deletes a real account with its sessions and push tokens; a guest gets 403. */
    fun deleteAccount(call: Call) = synchronized(this) {
        val user = call.user()
        if (user.anonymous) throw ApiError(403, "forbidden", "Удалить можно только аккаунт с почтой")
        users.remove(user.id)
        sessions.values.removeAll { it == user.id }
        pushTokens.values.removeAll { it.userId == user.id }
        call.setSession(null)
        call.noContent()
    }

    fun registerPush(call: Call) = synchronized(this) {
        val user = call.user()
        val body = call.body
        val token = body.str("token")?.trim()
        val errors = buildList {
            if (token.isNullOrEmpty()) add("token" to "Пустой токен")
            if (body.str("provider") != "fcm") add("provider" to "Поддерживается только fcm")
            if ((body.str("deviceId")?.length ?: 0) > 64) add("deviceId" to "Слишком длинный идентификатор")
            if (body.bool("notificationsAllowed") == null) add("notificationsAllowed" to "Нужно true или false")
        }
        if (errors.isNotEmpty()) throw ApiError(422, "invalid-input", "Неверные данные токена", errors)
        // A token belongs to one user: registering it again moves it to the current session's user.
        pushTokens[token!!] = PushToken(token, user.id, body.str("deviceId"), body.bool("notificationsAllowed")!!, body.str("appVersion"))
        call.noContent()
    }

    fun unregisterPush(call: Call) = synchronized(this) {
        val token = call.body.str("token")?.trim()
        if (token.isNullOrEmpty()) throw ApiError(422, "invalid-input", "Пустой токен", listOf("token" to "Пустой токен"))
        pushTokens.remove(token)
        call.noContent()
    }

    fun debugReport(call: Call): JsonObject = synchronized(this) {
        val report = call.body
        if (report.str("source").isNullOrBlank()) throw ApiError(422, "invalid-input", "source обязателен", listOf("source" to "Нужен источник"))
        debugReports += report
        println("[stand-in] debug report: $report")
        buildJsonObject { put("id", debugReports.size) }
    }

    companion object {
        const val CODE_LENGTH = 6
        const val CODE_TTL = 600L
        const val RESEND_AFTER = 60L
        const val MAX_ATTEMPTS = 5
    }
}
