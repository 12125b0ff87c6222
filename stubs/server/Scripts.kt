// Backend stand-in: a local replacement for the app's own HTTP backend, written from the client's
// calls only. Not part of the app. This file serves the page scripts and their manifest, signed with
// an Ed25519 key pair of the stand-in's own (kept in a key file, stubs/server/key.txt unless another is
// given; generated at start without one).
package stubs.server

import java.io.File
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

private class Script(val source: ByteArray, val version: Int) {
    val sha256: String = MessageDigest.getInstance("SHA-256").digest(source).joinToString("") { "%02x".format(it) }
}

/**
 * The manifest is {"signed": {"payload": base64(JSON), "signatures": [{"keyId", "sig"}]}}, the
 * payload {"seq", "expiresAt", "scripts": {id: {"version", "sha256", "size"}}} with seq and expiresAt
 * in epoch seconds (expiry 30 days after seq), as app/scripts/ManifestVerifier checks it. Signatures
 * are raw 64-byte Ed25519 over the payload bytes; the trusted key is the raw 32-byte public key.
 */
class ScriptStore(dir: File?, keyFile: File?, private val appToken: String?) {
    private val privateKey: PrivateKey
    val publicKeyRaw: ByteArray
    val keyId: String
    private val scripts = sortedMapOf<String, Script>()
    private var seq = 0L
    private var manifest: Pair<String, String>? = null

    init {
        val lines = keyFile?.takeIf { it.isFile }?.readLines()?.filter { it.isNotBlank() && !it.startsWith("#") }
        val (private, public) = if (lines != null && lines.size >= 2) {
            lines[0].trim() to lines[1].trim()
        } else {
            val pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
            val encoder = Base64.getEncoder()
            (encoder.encodeToString(pair.private.encoded) to encoder.encodeToString(pair.public.encoded)).also { (pr, pu) ->
                keyFile?.apply { parentFile?.mkdirs(); writeText("$pr\n$pu\n") }
            }
        }
        privateKey = KeyFactory.getInstance("Ed25519").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(private)))
        // The X.509 form ends with the raw 32-byte key.
        publicKeyRaw = Base64.getDecoder().decode(public).takeLast(32).toByteArray()
        keyId = "stand-in-" + MessageDigest.getInstance("SHA-256").digest(publicKeyRaw).take(4).joinToString("") { "%02x".format(it) }
        dir?.listFiles { f -> f.isFile && f.name.endsWith(".js") }?.forEach { scripts[it.name.removeSuffix(".js")] = Script(it.readBytes(), 1) }
    }

    fun publicKeyJson(): JsonObject = buildJsonObject {
        put("keyId", keyId)
        put("publicKey", Base64.getEncoder().encodeToString(publicKeyRaw))
        put("algorithm", "Ed25519")
    }

    fun checkToken(call: Call) {
        val token = call.header("X-App-Token")?.trim()
        if (token.isNullOrEmpty() || (appToken != null && token != appToken)) throw ApiError(401, "app-token-invalid", "Нужен X-App-Token")
    }

    /** Publishes a new body for [id] (its version goes up by one) and re-signs the manifest. */
    fun publish(id: String, source: String): JsonObject = synchronized(this) {
        if (!Regex("[A-Za-z0-9._-]{1,64}").matches(id) || source.isEmpty()) throw ApiError(422, "invalid-input", "id или тело скрипта")
        val script = Script(source.toByteArray(), (scripts[id]?.version ?: 0) + 1)
        scripts[id] = script
        manifest = null
        buildJsonObject { put("id", id); put("version", script.version); put("sha256", script.sha256) }
    }

    /** Current (etag, body); rebuilt after a change or a day before it would expire. */
    private fun current(): Pair<String, String> = synchronized(this) {
        // Real time, not the debug clock: the app checks seq and expiresAt against its own clock.
        val now = java.time.Instant.now().epochSecond
        manifest?.takeIf { seq + EXPIRY - DAY > now }?.let { return it }
        seq = maxOf(now, seq + 1)
        val payload = buildJsonObject {
            put("seq", seq)
            put("expiresAt", seq + EXPIRY)
            putJsonObject("scripts") {
                scripts.forEach { (id, s) ->
                    putJsonObject(id) { put("version", s.version); put("sha256", s.sha256); put("size", s.source.size) }
                }
            }
        }.toString().toByteArray()
        val signer = Signature.getInstance("Ed25519").apply { initSign(privateKey); update(payload) }
        val encoder = Base64.getEncoder()
        val body = buildJsonObject {
            putJsonObject("signed") {
                put("payload", encoder.encodeToString(payload))
                putJsonArray("signatures") {
                    add(buildJsonObject { put("keyId", keyId); put("sig", encoder.encodeToString(signer.sign())) })
                }
            }
        }.toString()
        ("\"m$seq\"" to body).also { manifest = it }
    }

    fun manifest(call: Call) {
        checkToken(call)
        val (etag, body) = current()
        call.exchange.responseHeaders.set("ETag", etag)
        if (call.header("If-None-Match") == etag) {
            call.exchange.sendResponseHeaders(304, -1)
            call.exchange.close()
        } else {
            call.bytes(200, "application/json; charset=utf-8", body.toByteArray())
        }
    }

    fun script(call: Call) {
        checkToken(call)
        val id = call.params[0].removeSuffix(".js")
        val script = synchronized(this) { scripts[id] } ?: throw ApiError(404, "script-not-found", "Нет скрипта $id")
        call.exchange.responseHeaders.set("ETag", "\"${script.sha256}\"")
        call.bytes(200, "application/javascript; charset=utf-8", script.source)
    }

    private companion object {
        const val DAY = 86_400L
        const val EXPIRY = 30 * DAY
    }
}
