/*
 * Checks that the assistant routes survive a kotlinx JSON round trip. The chat route needs
 * fromPage but may leave out fromResume, and the chats list route decodes back to its one
 * instance.
 */
package assistant

import app.assistant.route.AssistantChatsRoute
import app.assistant.route.AssistantRoute
import app.assistant.route.AssistantRouteSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class AssistantRoutesTest {
    @Test
    fun assistantRouteRoundTripsAndNeedsFromPage() {
        val route = AssistantRoute(true, true)
        val json = Json.encodeToString(AssistantRouteSerializer, route)
        assertEquals(route, Json.decodeFromString(AssistantRouteSerializer, json))
        // fromResume is optional and defaults to false
        assertEquals(AssistantRoute(false, false), Json.decodeFromString(AssistantRouteSerializer, """{"fromPage":false}"""))
        // Only MissingFieldException is caught. Any other exception fails the test, and a
        // successful decode reaches the AssertionError.
        try {
            Json.decodeFromString(AssistantRouteSerializer, """{"fromResume":true}""")
            throw AssertionError("decoded without fromPage")
        } catch (expected: MissingFieldException) {
        }
    }

    @Test
    fun chatsRouteIsAnObjectRoute() {
        // serializer() on the object is loosely typed, so it is cast. assertSame then checks that
        // decoding yields INSTANCE itself, not an equal copy.
        @Suppress("UNCHECKED_CAST")
        val serializer = AssistantChatsRoute.INSTANCE.serializer() as KSerializer<AssistantChatsRoute>
        assertSame(AssistantChatsRoute.INSTANCE, Json.decodeFromString(serializer, Json.encodeToString(serializer, AssistantChatsRoute.INSTANCE)))
    }
}
