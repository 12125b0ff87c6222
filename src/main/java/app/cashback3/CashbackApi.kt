/*
 * Wraps the cashback backend endpoints. Most calls go through AuthRepository's fetchAccount or
 * postData, while recordShopVisit uses ApiClient directly and expects status 200. Where a method
 * checks the response shape, a wrong shape becomes EmptyBodyException. Other methods return the
 * backend result unchecked.
 */
package app.cashback3

import app.library.MultiRoleHolder
import app.network.ApiClient
import app.network.EmptyBodyException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import session.AuthRepository
import java.math.BigDecimal
import java.net.URLEncoder

class CashbackApi(
    private val api: ApiClient,
    private val backend: AuthRepository,
) {

    suspend fun isAccountAvailable(taskId: Int, siteId: Int, marketplaceAccountId: String): Boolean {
        // The id is URL-encoded as UTF-8 so characters such as & or spaces stay inside the query
        // value.
        val path = "/v1/tasks/$taskId/sites/$siteId/account-availability" +
            "?marketplaceAccountId=${URLEncoder.encode(marketplaceAccountId, "UTF-8")}"
        val data = backend.fetchAccount(path) as? JsonObject ?: throw EmptyBodyException()
        // toBooleanStrictOrNull accepts exactly "true" or "false". Anything else, or a missing or
        // non-primitive field, throws EmptyBodyException.
        return (data["available"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull()
            ?: throw EmptyBodyException()
    }

    /**
     * Posts with no body and returns postData's result unchanged.
     */
    suspend fun claimDailyBonus() = backend.postData("/v1/daily-bonus/claim", null)

    /** One page of the account's orders awaiting delivery (purchases.AwaitingDeliveryPage). */
    suspend fun awaitingDelivery(page: Int, size: Int): Any = MultiRoleHolder(backend).fetchAwaitingDelivery(page, size)

    suspend fun withdraw(amount: BigDecimal, fullName: String, phone: String) {
        val data = backend.postData(
            "/v1/transactions/withdraw",
            buildJsonObject {
                // The BigDecimal goes in as a numeric primitive built from its string form, so
                // 12.50 is sent as 12.50.
                put("amount", JsonPrimitive(amount))
                put("fullName", fullName)
                put("phone", phone)
            },
        )
        // Only an object response counts as success, and its content is discarded.
        if (data !is JsonObject) throw EmptyBodyException()
    }

    suspend fun recordShopVisit(domain: String) {
        val response = api.sendRequest(
            "/v1/shops/visits",
            "POST",
            buildJsonObject { put("domain", domain) },
            expectedStatus = 200,
        )
        // "recorded" must be a boolean primitive, but whether it is true or false is not checked.
        if (response !is JsonObject || (response["recorded"] as? JsonPrimitive)?.booleanOrNull == null) {
            throw EmptyBodyException()
        }
    }

    /** The account's cards (GET /v1/cards). */
    suspend fun cards(): JsonElement = backend.fetchAccount("/v1/cards") ?: throw EmptyBodyException()

    /** The account's tasks, which CashbackMapper.offers reads (GET /v1/tasks). */
    suspend fun offers(): JsonElement = backend.fetchAccount("/v1/tasks") ?: throw EmptyBodyException()

    /**
     * Unlike cards and offers, a null result is returned as is rather than thrown.
     */
    suspend fun fetchSites(taskId: Int) = backend.fetchAccount("/v1/tasks/$taskId/sites")

    /**
     * An empty marketplaceAccountId sends null params instead of an object.
     */
    suspend fun authorizeMarketplaceAccount(
        taskId: Int,
        siteId: Int,
        marketplaceAccountId: String,
    ) = backend.postData(
        path = "/v1/tasks/$taskId/sites/$siteId/authorize",
        params = marketplaceAccountId.takeIf { it.isNotEmpty() }?.let { id ->
            buildJsonObject { put("marketplaceAccountId", id) }
        },
    )
}
