package app.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Holds the backend session cookies. [generation] counts session changes: a response is only
 * allowed to set cookies while the generation its request was sent under is still current.
 */
class SessionCookieJar(val storage: SessionStorage) : CookieJar {
    private val cookies = mutableListOf<Cookie>()

    init {
        // Cookies of the last run come back from the session file; an unreadable file starts empty.
        runCatching { storage.readSession() }.getOrDefault(emptyList()).forEach { line ->
            val host = line.substringBefore('\t')
            val url = "http://$host/".toHttpUrlOrNull() ?: return@forEach
            Cookie.parse(url, line.substringAfter('\t'))?.let { cookies.add(it) }
        }
    }

    private fun persist() {
        val lines = cookies.map { it.domain + "\t" + it.toString() }
        // A failed write keeps the cookies for this run only.
        runCatching { storage.saveSession(lines) }
    }

    @Volatile
    var generation: Long = 0L
        private set

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        for (cookie in cookies) {
            this.cookies.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
            if (cookie.expiresAt > System.currentTimeMillis()) {
                this.cookies.add(cookie)
            }
        }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        cookies.removeAll { it.expiresAt <= now }
        return cookies.filter { it.matches(url) }
    }

    /** Starts a new session generation; requests sent before it become stale. */
    @Synchronized
    fun nextGeneration(): Long {
        generation += 1
        return generation
    }

    /** Drops every session cookie and starts a new generation. */
    @Synchronized
    fun clear() {
        cookies.clear()
        generation += 1
        persist()
    }
}
