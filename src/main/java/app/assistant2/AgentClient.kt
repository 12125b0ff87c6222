/*
 * Wraps the assistant and app-sync HTTP calls over one ApiClient. Each method builds a JSON body,
 * sends it through sendRequest and, where a result is needed, reads it from the returned JSON
 * element. fetchSuggestions and syncInstalledApps turn a missing or unreadable response into
 * EmptyBodyException, while submitAnswer, stopRun and sendWithTimeout discard whatever comes back.
 */
package app.assistant2

import app.browser3.MarketplaceDetector
import app.cashback.dto.InstalledAppDto
import app.cashback.dto.InstalledAppsRequestDto
import app.cashback.dto.InstalledAppsResponseDto
import app.cashback.dto.InstalledDeviceDto
import app.cashback.model.InstalledAppState
import app.cashback.model.InstalledAppsSnapshot
import app.network.ApiClient
import app.network.EmptyBodyException
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.put

/** HTTP-клиент ассистента; транспорт через [ApiClient]. */
class AgentClient(internal val backend: ApiClient) {

    suspend fun fetchSuggestions(url: String, title: String): List<String> {
        val params = buildJsonObject {
            put("url", url)
            put("title", title)
            put("text_excerpt", "")
            // The marketplace key is added only when the detector returns a non-null value for
            // this URL.
            MarketplaceDetector.detectMarket(url)?.let { put("marketplace", it) }
        }
        // A null response, or one that is not a JSON object, raises EmptyBodyException.
        val raw = backend.sendRequest("/v1/agent/suggestions", "POST", params) as? JsonObject
            ?: throw EmptyBodyException()
        val items = raw["suggestions"] as? JsonArray
        // Берём только непустые строковые элементы массива.
        val parsed = items?.mapNotNull { element ->
            (element as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull?.takeUnless { it.isBlank() }
        } ?: emptyList()
        // Filtering runs before the cap, so six valid strings plus blanks yield the first four
        // valid ones, and a missing suggestions array yields an empty list.
        return parsed.take(SUGGESTION_LIMIT)
    }

    suspend fun submitAnswer(runId: String, questionId: String, answer: String) {
        val params = buildJsonObject {
            put("run_id", runId)
            put("question_id", questionId)
            put("answer", answer)
        }
        backend.sendRequest("/v1/agent/answer", "POST", params)
    }

    suspend fun stopRun(runId: String) {
        val params = buildJsonObject { put("run_id", runId) }
        backend.sendRequest("/v1/agent/stop", "POST", params)
    }

    suspend fun sendWithTimeout(body: JsonObject) {
        // If the request takes longer than 20 seconds, withTimeout cancels it and throws
        // TimeoutCancellationException to the caller.
        withTimeout(REQUEST_TIMEOUT_MS) {
            // No method is passed, so the ApiClient default is used.
            backend.sendRequest("/v3/automation/installed-apps", body = body)
        }
    }

    /** Отправляет список установленных приложений на сервер и возвращает число из ответа. */
    suspend fun syncInstalledApps(snapshot: InstalledAppsSnapshot): Int {
        val request = InstalledAppsRequestDto(
            device = InstalledDeviceDto(
                id = snapshot.device.id,
                model = snapshot.device.model,
                osVersion = snapshot.device.osVersion,
            ),
            apps = snapshot.apps.map { app -> (app as InstalledAppState).let { InstalledAppDto(scheme = it.scheme, installed = it.installed) } },
        )
        val body = Json.encodeToJsonElement(InstalledAppsRequestDto.serializer(), request)
        val raw = backend.sendRequest(
            "/v1/apps/installed",
            "POST",
            body = body,
        ) ?: throw EmptyBodyException()
        // Both decode failures are rethrown as EmptyBodyException, so callers handle one error
        // type for empty and malformed bodies.
        return try {
            backend.jsonDecoder.decodeFromJsonElement(InstalledAppsResponseDto.serializer(), raw).accepted
        } catch (e: SerializationException) {
            throw EmptyBodyException()
        } catch (e: IllegalArgumentException) {
            throw EmptyBodyException()
        }
    }

    companion object {
        private const val REQUEST_TIMEOUT_MS = 20_000L
        private const val SUGGESTION_LIMIT = 4
    }
}
