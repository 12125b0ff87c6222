/*
 * Groups one account id with a list of pages whose elements are untyped and may be null.
 */
package purchases

data class OrderRefreshPlan(val accountId: Int, val pages: List<Any?>)
