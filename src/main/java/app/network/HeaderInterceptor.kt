/*
 * Runs twice in ApiClient's chain, once as an application interceptor and once as a network
 * interceptor. The first stage stamps each request with the current session generation. The second
 * compares that stamp with the generation when the response arrives, so cookies from a response
 * that outlived a session change never reach the jar.
 */
package app.network

import java.time.ZoneId
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

// Kind 0 adds the client headers to outgoing requests; any other kind drops
// Set-Cookie from responses whose request belongs to an older session.
class HeaderInterceptor(
    val api: ApiClient,
    val kind: Int
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        if (kind == 0) {
            val request = chain.request()
            val baseUrl = api.baseUrl
            // Any request that is not for the base origin fails with IllegalArgumentException
            // before the device headers are added.
            require(
                request.url.scheme == baseUrl.scheme &&
                    request.url.host == baseUrl.host &&
                    request.url.port == baseUrl.port
            )
            val builder = request.newBuilder()
            builder.header("X-Device-Id", api.deviceInfo.deviceId)
            builder.header("X-Request-Id", UUID.randomUUID().toString())
            builder.header("X-App-Version", "1.0.0+1")
            builder.header("X-Time-Zone", ZoneId.systemDefault().id)
            // The generation is captured at send time and compared again in the network stage.
            builder.tag(SessionCookie::class.java, SessionCookie(api.endpoint.generation))
            val metricaId = api.deviceInfo.metricaIdGetter()
                ?.ifBlank { null }
            if (metricaId != null) {
                builder.header("X-AppMetrica-Device-Id", metricaId)
            }
            return chain.proceed(builder.build())
        }
        val response = chain.proceed(chain.request())
        val requestCookie = response.request.tag(SessionCookie::class.java)
        // A request with no tag is also treated as stale, because a null value never equals the
        // generation.
        return if (requestCookie?.value != api.endpoint.generation) {
            response.newBuilder()
                .removeHeader("Set-Cookie")
                .build()
        } else response
    }
}
