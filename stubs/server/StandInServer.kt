// Backend stand-in: a local replacement for the app's own HTTP backend, written from the client's
// calls only. Not part of the app. This file holds the HTTP plumbing, the routes, the debug calls
// and main().
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.OutputStream
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

/** An error answered in the client's envelope: {type, id, message, details[{target, message}]}. */
class ApiError(
    val status: Int,
    val type: String,
    message: String,
    val details: List<Pair<String, String>> = emptyList(),
    val retryAfter: Long? = null,
) : RuntimeException(message)

/** Server time; a debug call can move it forward so day and date rules can be exercised. */
object Clock {
    @Volatile var offsetSeconds = 0L
    fun now(): Instant = Instant.now().plusSeconds(offsetSeconds)
}

@OptIn(ExperimentalSerializationApi::class)
fun num(value: BigDecimal): JsonElement = JsonUnquotedLiteral(value.stripTrailingZeros().toPlainString())

/** An ISO-8601 date-time with offset, to the second, as the client parses it with OffsetDateTime. */
fun iso(at: Instant): String = at.truncatedTo(java.time.temporal.ChronoUnit.SECONDS).atOffset(java.time.ZoneOffset.UTC).toString()

fun money(value: BigDecimal): JsonObject = buildJsonObject { put("value", num(value)); put("currency", "RUB") }

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull

fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

fun JsonObject.arr(key: String): JsonArray? = this[key] as? JsonArray

fun JsonObject.decimal(key: String): BigDecimal? = str(key)?.trim()?.toBigDecimalOrNull()

fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull

fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull ?: str(key)?.toIntOrNull()

/** One request: path parameters, query, JSON body, and the session behind its cookie. */
class Call(val exchange: HttpExchange, val params: List<String>, val state: BackendState) {
    val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
        .associate { part ->
            val key = part.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(part.substringAfter('=', ""), "UTF-8")
        }
    val rawBody: ByteArray by lazy { exchange.requestBody.readBytes() }
    val text: String get() = String(rawBody, Charsets.UTF_8)

    /** The body as a JSON object; an empty body reads as {}. */
    val body: JsonObject by lazy {
        if (text.isBlank()) JsonObject(emptyMap()) else runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject
            ?: throw ApiError(400, "malformed-json", "Тело запроса не является JSON-объектом")
    }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    val sessionToken: String?
        get() = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$SESSION_COOKIE=") }?.substringAfter('=')

    /** The signed-in user (guest or real); 401 without a live session. */
    fun user(): User = state.userFor(sessionToken) ?: throw ApiError(401, "unauthorized", "Нужна сессия")

    fun setSession(token: String?) {
        val cookie = if (token == null) "$SESSION_COOKIE=; Path=/; Max-Age=0; HttpOnly" else "$SESSION_COOKIE=$token; Path=/; HttpOnly"
        exchange.responseHeaders.add("Set-Cookie", cookie)
    }

    fun json(status: Int, value: JsonElement) = bytes(status, "application/json; charset=utf-8", value.toString().toByteArray())

    fun noContent() = exchange.sendResponseHeaders(204, -1).also { exchange.close() }

    fun bytes(status: Int, contentType: String, data: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, if (data.isEmpty()) -1 else data.size.toLong())
        if (data.isNotEmpty()) exchange.responseBody.use { it.write(data) } else exchange.close()
    }

    /** A server-sent event stream: each event is one `data: {json}` line, closed when [block] returns. */
    fun sse(block: (emit: (JsonObject) -> Unit) -> Unit) {
        exchange.responseHeaders.set("Content-Type", "text/event-stream; charset=utf-8")
        exchange.responseHeaders.set("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        val out: OutputStream = exchange.responseBody
        try {
            block { event ->
                out.write("data: $event\n\n".toByteArray(Charsets.UTF_8))
                out.flush()
            }
            out.write("data: [DONE]\n\n".toByteArray())
        } finally {
            runCatching { out.close() }
        }
    }
}

const val SESSION_COOKIE = "session"

/** The stand-in's kept script-signing key pair, whose public key the app trusts by default (script_trusted_keys). */
const val KEY_FILE = "stubs/server/key.txt"

private class Route(val method: String, val pattern: Regex, val handler: (Call) -> Unit)

/**
 * The stand-in server. [start] binds 127.0.0.1 on [port] (0 picks a free port); [port] then holds the
 * bound port.
 */
class StandInServer(
    private var requestedPort: Int = 8787,
    scriptsDir: File? = null,
    keyFile: File? = File(KEY_FILE),
    appToken: String? = null,
) {
    val state = BackendState()
    val scripts = ScriptStore(scriptsDir, keyFile, appToken)
    private val agent = Agent()
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: requestedPort

    init {
        fun route(method: String, path: String, handler: (Call) -> Unit) {
            routes += Route(method, Regex(path.replace("{}", "([^/]+)")), handler)
        }
        val s = state
        route("POST", "/v1/users/signin/anonym") { s.signInAnonymously(it) }
        route("POST", "/v1/users/signin/email") { s.requestCode(it) }
        route("POST", "/v1/users/signin/email/confirm") { s.confirmCode(it) }
        route("POST", "/v1/users/signin/promo-code") { s.quotePromo(it) }
        route("GET", "/v1/users/me") { it.json(200, s.accountJson(it.user())) }
        route("DELETE", "/v1/users/me") { s.deleteAccount(it) }
        route("POST", "/v1/users/signout") { s.signOut(it) }
        route("POST", "/v1/push/tokens") { s.registerPush(it) }
        route("POST", "/v1/push/tokens/unregister") { s.unregisterPush(it) }
        route("GET", "/v1/config") { it.json(200, s.config()) }
        route("GET", "/v1/transactions/balance") { it.json(200, s.wallet(it.user())) }
        route("POST", "/v1/transactions/withdraw") { it.json(200, s.withdraw(it.user(), it.body)) }
        route("GET", "/v1/transactions") { it.json(200, s.history(it.user(), it.query)) }
        route("GET", "/v1/tasks") { it.json(200, s.tasks(it.user())) }
        route("GET", "/v1/tasks/{}/sites") { it.json(200, s.sites(it.user(), it.params[0])) }
        route("GET", "/v1/tasks/{}/sites/{}/account-availability") { s.accountAvailability(it) }
        route("POST", "/v1/tasks/{}/sites/{}/authorize") { s.authorizeSite(it) }
        route("POST", "/v1/tasks/{}/claim") { it.json(200, s.claimTask(it.user(), it.params[0])) }
        route("GET", "/v1/daily-bonus/days") { it.json(200, s.bonusDays(it)) }
        route("POST", "/v1/daily-bonus/claim") { it.json(200, s.claimDailyBonus(it)) }
        route("GET", "/v1/cards") { it.json(200, s.cards(it.user())) }
        route("GET", "/v1/cards/offers") { it.json(200, s.cardOffers()) }
        route("GET", "/v1/shops/rates") { it.json(200, s.shopRates()) }
        route("POST", "/v1/shops/visits") { it.json(200, s.recordVisit(it.user(), it.body)) }
        route("POST", "/v1/purchases") { it.json(200, s.reportPurchase(it.user(), it.body)) }
        route("POST", "/v1/purchases/in-transit") { it.json(200, s.markInTransit(it.user(), it.body)) }
        route("GET", "/v1/purchases/awaiting-delivery") { it.json(200, s.awaitingDelivery(it.user(), it.query)) }
        route("GET", "/v1/links/{}") { it.json(200, s.resolveLink(it.params[0], it.query["source"])) }
        route("POST", "/v1/apps/installed") { it.json(200, s.installedApps(it.user(), it.body)) }
        route("POST", "/v3/automation/installed-apps") { it.json(200, s.installedApps(it.user(), it.body)) }
        route("POST", "/v1/debug") { it.json(202, s.debugReport(it)) }
        route("GET", "/v1/scripts/manifest") { scripts.manifest(it) }
        route("GET", "/v1/scripts/public-key") { scripts.checkToken(it); it.json(200, scripts.publicKeyJson()) }
        route("GET", "/v1/scripts/{}") { scripts.script(it) }
        route("POST", "/v1/agent/chat") { agent.chat(it) }
        route("POST", "/v1/agent/tool-result") { it.json(200, agent.toolResult(it)) }
        route("POST", "/v1/agent/answer") { it.json(200, agent.answer(it)) }
        route("POST", "/v1/agent/stop") { it.json(200, agent.stop(it)) }
        route("POST", "/v1/agent/suggestions") { it.user(); it.json(200, agent.suggestions(it.body)) }
        route("POST", "/v1/agent/report") { it.json(200, agent.report(it)) }
        route("POST", "/v1/agent/summary") { agent.summary(it) }
        route("POST", "/v1/products/ingest") { it.json(200, agent.ingest(it)) }
        route("GET", "/v1/products/{}/report") { agent.productReport(it) }
        route("POST", "/v1/products/compare") { agent.compare(it) }
        // Debug calls: what a real backend does by mail, by bank postback or by hand.
        route("GET", "/debug/last-code") { c ->
            val email = c.query["email"] ?: throw ApiError(422, "invalid-input", "email обязателен")
            val code = s.lastCode(email) ?: throw ApiError(404, "otp-no-active-code", "Кода для $email нет")
            c.json(200, buildJsonObject { put("email", email); put("code", code) })
        }
        route("POST", "/debug/clock") { c ->
            Clock.offsetSeconds += c.body.str("advanceSeconds")?.toLongOrNull() ?: throw ApiError(422, "invalid-input", "advanceSeconds")
            c.json(200, buildJsonObject { put("now", Clock.now().toString()); put("offsetSeconds", Clock.offsetSeconds) })
        }
        route("POST", "/debug/cards") { it.json(200, s.setCard(it.body)) }
        route("POST", "/debug/links") { it.json(200, s.createLink(it.body)) }
        route("POST", "/debug/promo-codes") { it.json(200, s.addPromo(it.body)) }
        route("GET", "/debug/script-key") { it.json(200, scripts.publicKeyJson()) }
        route("POST", "/debug/scripts/{}") { it.json(200, scripts.publish(it.params[0], it.text)) }
    }

    fun start(): StandInServer {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", requestedPort), 64)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").also { it.isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> dispatch(exchange) }
        http.start()
        server = http
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        agent.close()
        server = null
    }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val call = runCatching {
            val matches = routes.mapNotNull { r -> r.pattern.matchEntire(path)?.let { r to it } }
            val (route, match) = matches.firstOrNull { it.first.method == exchange.requestMethod }
                ?: throw if (matches.isEmpty()) ApiError(404, "not-found", "Нет такого адреса: $path")
                else ApiError(405, "method-not-allowed", "Метод ${exchange.requestMethod} не поддерживается")
            Call(exchange, match.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, state).also(route.handler)
        }
        val error = call.exceptionOrNull() ?: return
        val api = error as? ApiError ?: ApiError(500, "internal", error.toString()).also { error.printStackTrace() }
        runCatching {
            if (api.retryAfter != null) exchange.responseHeaders.set("Retry-After", api.retryAfter.toString())
            Call(exchange, emptyList(), state).json(api.status, buildJsonObject {
                put("type", api.type)
                put("id", java.util.UUID.randomUUID().toString())
                put("message", api.message)
                put("details", buildJsonArray { api.details.forEach { (t, m) -> add(buildJsonObject { put("target", t); put("message", m) }) } })
            })
        }
        exchange.close()
    }

    companion object {
        /**
         * Arguments: [port] [--scripts-dir DIR] [--key-file FILE] [--app-token TOKEN], or the system
         * properties stand-in.port, stand-in.scriptsDir, stand-in.keyFile, stand-in.appToken (handy under
         * exec:java, where -Dexec.args would also reach the build's own exec step). Port 0 picks a free one.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val options = args.toList().zipWithNext().filter { it.first.startsWith("--") }.toMap()
            fun option(name: String, property: String) = options[name] ?: System.getProperty(property)
            val port = args.firstOrNull { it.all(Char::isDigit) }?.toInt() ?: System.getProperty("stand-in.port")?.toIntOrNull()
                ?: System.getenv("STAND_IN_PORT")?.toIntOrNull() ?: 8787
            val server = StandInServer(
                port,
                (option("--scripts-dir", "stand-in.scriptsDir") ?: "stubs/server/scripts").let(::File).takeIf { it.isDirectory },
                File(option("--key-file", "stand-in.keyFile") ?: KEY_FILE),
                option("--app-token", "stand-in.appToken"),
            ).start()
            println("Backend stand-in listening on http://127.0.0.1:${server.port}")
            println("port=${server.port}")
            println("Script-signing key: ${server.scripts.publicKeyJson()}")
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}
