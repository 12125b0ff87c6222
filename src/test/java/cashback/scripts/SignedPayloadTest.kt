/*
 * Checks the kotlinx.serialization form of the script manifest payload: which fields are required,
 * which take defaults, and that encoding and then decoding gives an equal value.
 */
package cashback.scripts

import app.scripts.ActiveScripts
import app.scripts.ScriptEntry
import app.scripts.SignedPayload
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class SignedPayloadTest {
    /**
     * ignoreUnknownKeys lets the "extra" field below pass instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun manifestPayloadDecodesWithDefaultsAndNeedsSeqAndExpiry() {
        val payload = json.decodeFromString(
            SignedPayload.serializer(),
            """{"seq":12,"expiresAt":1700000000,"scripts":{"ozon":{"version":3,"sha256":"abc"}},"extra":1}""",
        )
        assertEquals(12L, payload.seq)
        // Comparing with a two-argument ScriptEntry works because the omitted size takes its
        // default, shown next as -1.
        assertEquals(ScriptEntry(3, "abc"), payload.scripts["ozon"])
        assertEquals(-1, payload.scripts["ozon"]!!.size)
        assertNull(payload.androidScripts)
        // the stored form reads back the same
        assertEquals(payload, json.decodeFromString(SignedPayload.serializer(), json.encodeToString(SignedPayload.serializer(), payload)))
        try {
            // seq is present, so only expiresAt is reported missing.
            json.decodeFromString(SignedPayload.serializer(), """{"seq":12}""")
            fail("expiresAt is required")
        } catch (e: MissingFieldException) {
            assertEquals(listOf("expiresAt"), e.missingFields)
        }
        // Every ActiveScripts field has a default, so an empty object decodes to the no-argument
        // instance.
        assertEquals(ActiveScripts(), json.decodeFromString(ActiveScripts.serializer(), "{}"))
    }
}
