/*
 * A FlowCollector whose emit switches on branch, with state holding the object that branch acts
 * on. Branch 3 handles one streamed data line. "[DONE]" is ignored, and an "error" event throws
 * IllegalStateException. "summary_token" and "matches" events become SummaryToken and Matches sent
 * to the producer scope, and anything else is dropped. The other branches sync a store that is not
 * final, push a float, start stylus handwriting on SDK 34 or later, refresh every tracked web
 * view, or pass a pair's first value minus one on.
 */
package app.dispatch2

import android.os.Build
import android.view.View
import assistant.AssistantProduct
import app.assistant.Match
import app.assistant.Matches
import assistant.SummaryToken
import app.browser3.MarketplaceDetector
import app.json.intField
import util.stringField
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import app.webview.ShoppingWebTracker
import app.chat.x1_2

class StreamEventHandler(
  val branch: Int,
  val state: Any?,
) : FlowCollector<Any?>
{
  override suspend fun emit(
    value: Any?,
  )
  {
    // Any branch other than 0 through 4 takes the else branch.
    when (branch) {
      0 -> {
        val store = state as StoreCore
        // Once the state flow holds a FinalState, emissions no longer trigger a sync.
        if (store.stateFlow.k() !is FinalState) {
          StoreCore.syncState(store, true)
        }
      }

      1 -> {
        val floatValue = (value as Number).toFloat()
        val target = (state as x1_2).a
        target.i(floatValue)
      }

      2 -> {
        val input = state as o0.j_2
        // Below SDK 34 this emission does nothing.
        val stylusHandwritingSdk = 34
        if (Build.VERSION.SDK_INT >= stylusHandwritingSdk) {
          input.m().startStylusHandwriting(input.b as View)
        }
      }

      3 -> {
        val data = value as String
        if (data != "[DONE]") {
          // Malformed JSON, or JSON that is not an object, gives null, so only an explicit "error"
          // event throws.
          val parsed = runCatching {
            Json.Default.parseToJsonElement(data) as? JsonObject
          }.getOrNull()
          val eventNode = parsed?.get("event") as? JsonPrimitive
          val event = eventNode?.let { if (it is JsonNull) null else it.content }
          if (event == "error") {
            val messageNode = parsed?.get("message") as? JsonPrimitive
            // A missing, null or blank message falls back to the fixed text.
            val message = messageNode?.let { if (it is JsonNull) null else it.content } ?: ""
            throw IllegalStateException(
              (if (message.isBlank()) {
                "Не удалось сравнить товары"
              } else {
                message
              }).toString()
            )
          }
          // The line is parsed again here, separately from the error check, and gives the same
          // result for the same data.
          val payload = runCatching {
            Json.Default.parseToJsonElement(data) as? JsonObject
          }.getOrNull()
          val update = if (payload != null) {
            // JsonNull nodes count as absent and turn into empty strings. Unknown event names give
            // null and are dropped.
            val eventName = (payload["event"] as? JsonPrimitive)?.let { if (it is JsonNull) null else it.content }.orEmpty()
            when (eventName) {
              "summary_token" -> {
                SummaryToken(text = (payload["text"] as? JsonPrimitive)?.let { if (it is JsonNull) null else it.content }.orEmpty())
              }
              "matches" -> {
                // A missing "matches" array gives an empty list; for example, {"event":"matches"}
                // sends Matches with no items, and entries that are not objects are skipped.
                Matches(
                  items = ((payload["matches"] as? JsonArray) ?: emptyList<JsonElement>()).mapNotNull { elementNode ->
                    val obj = elementNode as? JsonObject ?: return@mapNotNull null
                    // A URL that fails isValidUrl becomes null, but the match is still kept.
                    val url = stringField("url", obj).takeIf { MarketplaceDetector.isValidUrl(it) }
                    // Blank price, original price or rating becomes null, and notes keep only
                    // primitive entries that are not null.
                    Match(
                      product =
                        AssistantProduct(
                          id = stringField("product_id", obj),
                          name = stringField("name", obj),
                          url = url,
                          imageUrl = stringField("image_url", obj).takeIf { MarketplaceDetector.isValidUrl(it) },
                          shop = stringField("marketplace", obj),
                          price = stringField("price", obj).takeIf { !it.isBlank() },
                          oldPrice = stringField("original_price", obj).takeIf { !it.isBlank() },
                          rating = stringField("rating", obj).takeIf { !it.isBlank() },
                          reviews = intField("review_count", obj),
                        ),
                      score = intField("score", obj),
                      notes = ((obj["notes"] as? JsonArray) ?: emptyList<JsonElement>()).mapNotNull { noteNode ->
                        (noteNode as? JsonPrimitive)?.let { if (it is JsonNull) null else it.content }
                      },
                    )
                  },
                )
              }
              else -> null
            }
          } else {
            null
          }
          // A null update sends nothing; send may suspend until the channel accepts the update.
          if (update != null) {
            (state as ProducerScope<Any?>).send(update)
          }
        }
      }

      4 -> {
        val tracker = state as ShoppingWebTracker
        // Looping over a copied key list means changes refresh makes to the map do not affect the
        // loop.
        for (webView in tracker.trackedViews.keys.toList()) {
          tracker.refresh(webView)
        }
      }

      else -> {
        val intValue = ((value as Pair<*, *>).first as Number).toInt()
        // For example, a first value of 3 calls with 2, while 0 or a negative value does nothing.
        if (intValue > 0) {
          y.q_2.i(state as y.q_2, intValue - 1)
        }
      }
    }
  }
}
