/*
 * Wraps one OkHttp client for JSON calls to a single API origin. The constructor copies the given
 * client and adds the session cookie jar, turns off redirects and retries, sets fixed timeouts and
 * adds two HeaderInterceptor stages. sendRequest builds a request through buildRequest, suspends
 * until the enqueued call answers, then turns the response into a JsonElement, into null for 204,
 * or into an exception. Non-2xx responses other than 304 go through parseError, which reads the
 * error body into an ApiException.
 */
package app.network

import app.device.DeviceInfo
import com.vffin.browsershell.BuildConfig
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class ApiClient(
    baseUrl: String = BuildConfig.API_BASE_URL,
    val deviceInfo: DeviceInfo,
    val endpoint: SessionCookieJar,
    httpClient: OkHttpClient
) {
    val baseUrl: HttpUrl
    val jsonDecoder: Json
    val errorJsonDecoder: Json
    val httpClient: OkHttpClient

    init {
        this.baseUrl = baseUrl.toHttpUrl()
        this.jsonDecoder = Json { ignoreUnknownKeys = true }
        this.errorJsonDecoder = Json { ignoreUnknownKeys = true }
        // newBuilder shares the given client's connection pool and dispatcher, and the settings
        // below apply only to this copy.
        val builder = httpClient.newBuilder()
        builder.cookieJar(endpoint)
        // With redirects off, a 3xx reaches sendRequest unchanged. It is not successful, so apart
        // from 304 it ends in parseError.
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        // A connection failure goes to onFailure and the request is not resent, so a POST is not
        // repeated by OkHttp on that path.
        builder.retryOnConnectionFailure(false)
        val unit = TimeUnit.SECONDS
        builder.connectTimeout(20L, unit)
        builder.readTimeout(30L, unit)
        // The application stage (kind 0) runs once per call and adds the headers and the session
        // tag. The network stage (kind 1) sees each raw response before OkHttp hands its headers
        // to the cookie jar, so stripping Set-Cookie there keeps those cookies out of the jar.
        builder.addInterceptor(HeaderInterceptor(this, 0))
        builder.addNetworkInterceptor(HeaderInterceptor(this, 1))
        this.httpClient = builder.build()
    }

    /**
     * Decoding is best effort. A missing, non-JSON or mismatched body gives a null envelope, and
     * the exception then carries only the status, the tag value and Retry-After.
     */
    fun parseError(response: Response): ApiException {
        val envelope = runCatching {
            val raw = response.body?.string() ?: ""
            errorJsonDecoder.decodeFromString(ErrorEnvelope.serializer(), raw)
        }.getOrNull()
        val errors = envelope?.details ?: emptyList()
        // This reads the SessionCookie tag that the kind 0 interceptor put on the request. Its
        // value is the cookie jar generation at send time.
        val requestCookie = response.request.tag(SessionCookie::class.java)
        return ApiException(
            statusCode = response.code,
            code = envelope?.type,
            serverMessage = envelope?.id,
            fallbackMessage = envelope?.message,
            details = errors.map {
                ErrorDetail(
                    target = it.target,
                    message = it.message
                )
            },
            cookieExpiry = requestCookie?.value,
            retryAfter = response.header("Retry-After")
                ?.trim()
                ?.toIntOrNull()
                ?.takeIf { it in 1..86400 }
        )
    }

    /**
     * Returns the parsed body or throws. A 304 gives NotModifiedException and any other non-2xx
     * gives the ApiException from parseError. A 2xx that differs from expectedStatus, or an empty
     * or non-JSON body, gives EmptyBodyException.
     */
    suspend fun sendRequest(
        path: String,
        method: String = "GET",
        body: JsonElement? = null,
        expectedStatus: Int? = null
    ): JsonElement? {
        val request = buildRequest(path, method, body)
        val response = suspendCancellableCoroutine<Response> { continuation ->
            val call = httpClient.newCall(request)
            // This is registered before enqueue, so cancelling the coroutine also cancels the HTTP
            // call, even when the call has only just started.
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // If the coroutine was already cancelled, ResponseCloser closes the
                        // response that is dropped here.
                        continuation.resume(response, ResponseCloser)
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        continuation.resumeWithException(e)
                    }
                }
            )
        }
        // use closes the response on every exit path, including each throw below.
        response.use {
            if (response.code == 304) {
                throw NotModifiedException("Данные не изменились")
            }
            if (!response.isSuccessful) {
                throw parseError(response)
            }
            // This check runs before the 204 case. So with expectedStatus 200, a 204 reply throws
            // instead of returning null, and with expectedStatus 201 a 200 reply throws too.
            if (expectedStatus != null && response.code != expectedStatus) {
                throw EmptyBodyException()
            }
            if (response.code == 204) return null
            val raw = response.body?.string()
            if (raw.isNullOrBlank()) {
                throw EmptyBodyException()
            }
            return try {
                jsonDecoder.parseToJsonElement(raw)
            } catch (e: Exception) {
                throw EmptyBodyException()
            }
        }
    }

    /**
     * sendRequest calls this before any network work. A failed require here throws
     * IllegalArgumentException straight to the caller.
     */
    fun buildRequest(
        path: String,
        method: String,
        body: JsonElement?
    ): Request {
        // Only paths under /v1/ are accepted. For example "/v1/a/../b" and "/v1/a#x" fail here.
        require(path.startsWith("/v1/") &&
            !path.contains("..") &&
            !path.contains('#')
        )
        val url = baseUrl.resolve(path) ?: throw EmptyBodyException()
        val base = baseUrl
        // This confirms that the resolved URL still has the scheme, host and port of baseUrl.
        require(
            url.scheme == base.scheme &&
                url.host == base.host &&
                url.port == base.port
        )
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.header("Accept", "application/json")
        // Only /v1/scripts/ paths get the X-App-Token header, and check throws
        // IllegalStateException if the token is blank.
        if (url.encodedPath.startsWith("/v1/scripts/")) {
            val token = "YOUR_APP_TOKEN"
            check(token.isNotBlank()) { "APP_TOKEN is required for script updates" }
            requestBuilder.header("X-App-Token", token)
        }
        // Every method except GET gets a body. A null body becomes an empty payload, so a DELETE
        // without a body sends zero bytes with a JSON content type.
        val requestBody = if (method != "GET") {
            val payload = body?.toString() ?: ""
            var mediaType: MediaType? = "application/json; charset=utf-8".toMediaType()
            var charset = Charsets.UTF_8
            // The literal already names utf-8, so the else branch runs. The if branch adds utf-8
            // only for a media type that has no charset.
            val explicitCharset = mediaType!!.charset(null)
            if (explicitCharset == null) {
                mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
            } else {
                charset = explicitCharset
            }
            val bytes = payload.toByteArray(charset)
            bytes.toRequestBody(mediaType, 0, bytes.size)
        } else null
        requestBuilder.method(method, requestBody)
        return requestBuilder.build()
    }
}
