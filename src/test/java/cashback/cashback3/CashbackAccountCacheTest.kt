/*
 * Checks CashbackAccountCache, a file-backed store of the current account and of per-section JSON
 * results. refreshSection runs the given fetch, parses the result with the supplied parser and
 * returns Refreshed. If the fetch throws an IOException, it returns the cached section as Found,
 * or Failed with an AuthState when nothing is cached; a 401 ApiException is rethrown instead.
 * setAccount returns false for the first account and true when a different one replaces it, after
 * which the old sections are gone. A new instance over the same file sees what an earlier one
 * wrote.
 */
package cashback.cashback3

import app.cashback.model.AuthState
import app.cashback.model.CashbackSection
import app.cashback.model.Failed
import app.cashback.model.Found
import app.cashback.model.Refreshed
import app.cashback3.CashbackAccountCache
import app.network.ApiException
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import model.Account
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class CashbackAccountCacheTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh temp directory and
     * starts with no cache file.
     */
    private val file = File(Files.createTempDirectory("cashback").toFile(), "cache.json")
    private val anna = Account(42, "anna@example.test", "Анна", false)
    /**
     * The parser reads the balance field as an Int, so a cached WALLET section of {"balance":150}
     * comes back as 150.
     */
    private val parse: (JsonElement) -> Any = { it.jsonObject["balance"]!!.jsonPrimitive.int }

    private fun wallet(balance: Int) = buildJsonObject { put("balance", balance) }

    @Test
    fun freshSectionIsKeptAndServedWhenTheServerFails() = runBlocking {
        val cache = CashbackAccountCache(file)
        // false here because no account was stored before, so nothing was replaced.
        assertFalse(cache.setAccount(anna))
        assertEquals(Refreshed(150), cache.refreshSection(CashbackSection.WALLET, parse) { wallet(150) })

        // A new cache over the same file (next start) still has the account and the section.
        val restarted = CashbackAccountCache(file)
        assertEquals(42, restarted.getAccount()!!.id)
        // The fetch throws, yet the section written before the restart is returned as Found(150),
        // not Refreshed.
        assertEquals(Found(150), restarted.refreshSection(CashbackSection.WALLET, parse) { throw IOException("offline") })
        // Nothing cached for the history: the failure is reported with its reason.
        assertEquals(Failed(AuthState.OFFLINE), restarted.refreshSection(CashbackSection.HISTORY, parse) { throw IOException("offline") })
        // Offers are never cached.
        restarted.refreshSection(CashbackSection.OFFERS, parse) { wallet(1) }
        assertNull(restarted.readSection(CashbackSection.OFFERS, parse))
    }

    @Test
    fun signInErrorsAreNotHiddenAndAnotherAccountStartsEmpty() = runBlocking {
        val cache = CashbackAccountCache(file)
        cache.setAccount(anna)
        cache.refreshSection(CashbackSection.WALLET, parse) { wallet(150) }
        try {
            cache.refreshSection(CashbackSection.WALLET, parse) {
                // Even with a WALLET value cached, a 401 is not turned into Found or Failed; the
                // caller gets the exception.
                throw ApiException(401, "unauthorized", null, null, emptyList(), null, null)
            }
            fail("401 must be rethrown")
        } catch (e: ApiException) {
            assertEquals(401, e.statusCode)
        }
        // Switching to another account id returns true and clears the previous account's sections,
        // as the next line checks.
        assertTrue(cache.setAccount(Account(7, null, null, true)))
        assertNull(cache.readSection(CashbackSection.WALLET, parse))
        // The new account's anonymous flag is written to the file and read back by a fresh
        // instance.
        assertTrue(CashbackAccountCache(file).getAccount()!!.isAnonymous)
    }
}
