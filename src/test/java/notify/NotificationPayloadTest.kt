/*
 * Checks where NotificationPayload.resolveTarget sends a tapped link and how linkCategory
 * classifies it. App-scheme links map to app screens, https links become Web targets, and anything
 * else resolves to null.
 */
package notify

import app.notify.NotificationPayload
import app.notify.NotificationTarget
import app.notify.Web
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Where a tapped notification's link leads (push-open routing). */
class NotificationPayloadTest {
    /**
     * The kind is fixed here because only the link decides the target.
     */
    private fun target(link: String?) = NotificationPayload("daily_bonus", link).resolveTarget()

    @Test
    fun appLinksAndHttpsPagesResolve() {
        assertEquals(NotificationTarget.Cashback, target("shopperapp://cashback"))
        // The scheme is matched case-insensitively, and a trailing slash after the path is
        // accepted.
        assertEquals(NotificationTarget.Settings, target("SHOPPERAPP://settings/notifications/"))
        assertEquals(Web("https://www.ozon.ru/product/1"), target("https://www.ozon.ru/product/1"))
    }

    @Test
    fun unsafeOrUnknownLinksResolveToNothing() {
        // Plain http, embedded credentials, an unknown app host and an unparseable string all
        // resolve to null.
        assertNull(target("http://ozon.ru"))
        assertNull(target("https://user:pw@ozon.ru/"))
        assertNull(target("shopperapp://profile"))
        assertNull(target("not a uri"))
        assertEquals("invalid", NotificationPayload(null, "shopperapp://profile").linkCategory())
        // A blank link counts as none, not as invalid.
        assertEquals("none", NotificationPayload(null, " ").linkCategory())
        assertEquals("web", NotificationPayload(null, "https://ozon.ru").linkCategory())
    }
}
