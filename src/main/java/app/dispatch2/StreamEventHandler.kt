package app.dispatch2

import android.os.Build
import android.view.View
import assistant.AssistantProduct
import app.assistant.Match
import app.assistant.Matches
import assistant.SummaryToken
import app.browser3.MarketplaceDetector
import app.json.intField
import app.json.stringField
import app.webview.ShoppingWebTracker
import app.chat.x1_2

class StreamEventHandler(
  val branch: Int,
  val state: Any?,
) : ec.j_2<Any?>
{
  override suspend fun c(
    value: Any?,
  )
  {
    when (branch) {
      0 -> {
        val store = state as StoreCore
        // No sync is done once the state is already FinalState.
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
        val stylusHandwritingSdk = 34
        // Handwriting starts only on SDK 34 and above; on lower versions the event is ignored.
        if (Build.VERSION.SDK_INT >= stylusHandwritingSdk) {
          input.m().startStylusHandwriting(input.b as View)
        }
      }

      3 -> {
        val data = value as String
        // "[DONE]" ends the stream and produces no update.
        if (data != "[DONE]") {
          val parsed = runCatching {
            // Malformed JSON gives null here, so no error is thrown and no update is sent.
            rc.c_2.d.d(data) as? rc.a0_2
          }.getOrNull()
          val eventNode = parsed?.get("event") as? rc.f0_2
          val event = eventNode?.let { if (it is rc.x_2) null else it.a() }
          if (event == "error") {
            val messageNode = parsed?.get("message") as? rc.f0_2
            val message = messageNode?.let { if (it is rc.x_2) null else it.a() } ?: ""
            // A blank message falls back to the fixed text.
            throw IllegalStateException(
              (if (message.isBlank()) {
                "Не удалось сравнить товары"
              } else {
                message
              }).toString()
            )
          }
          val payload = runCatching {
            rc.c_2.d.d(data) as? rc.a0_2
          }.getOrNull()
          val update = if (payload != null) {
            // rc.x_2 nodes count as absent and turn into empty strings. Unknown event names give
            // null and are dropped.
            val eventName = (payload["event"] as? rc.f0_2)?.let { if (it is rc.x_2) null else it.a() }.orEmpty()
            when (eventName) {
              "summary_token" -> {
                SummaryToken(text = (payload["text"] as? rc.f0_2)?.let { if (it is rc.x_2) null else it.a() }.orEmpty())
              }
              "matches" -> {
                Matches(
                  items = ((payload["matches"] as? rc.e_2) ?: emptyList<rc.n_2>()).mapNotNull { elementNode ->
                    val obj = elementNode as? rc.a0_2 ?: return@mapNotNull null
                    // URLs that fail isValidUrl become null, and blank price or rating values
                    // become null too.
                    val url = stringField("url", obj).takeIf { MarketplaceDetector.isValidUrl(it) }
                    Match(
                      product =
                        AssistantProduct(
                          productId = stringField("product_id", obj),
                          name = stringField("name", obj),
                          productUrl = url,
                          imageUrl = stringField("image_url", obj).takeIf { MarketplaceDetector.isValidUrl(it) },
                          marketplace = stringField("marketplace", obj),
                          currentPrice = stringField("price", obj).takeIf { !it.isBlank() },
                          originalPrice = stringField("original_price", obj).takeIf { !it.isBlank() },
                          rating = stringField("rating", obj).takeIf { !it.isBlank() },
                          reviewCount = intField("review_count", obj),
                        ),
                      score = intField("score", obj),
                      notes = ((obj["notes"] as? rc.e_2) ?: emptyList<rc.n_2>()).mapNotNull { noteNode ->
                        (noteNode as? rc.f0_2)?.let { if (it is rc.x_2) null else it.a() }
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
          if (update != null) {
            (state as dc.s_2).d.q(update)
          }
        }
      }

      4 -> {
        val tracker = state as ShoppingWebTracker
        // A snapshot of the keys is iterated, so refresh may change trackedViews during the loop.
        for (webView in tracker.trackedViews.keys.toList()) {
          tracker.refresh(webView)
        }
      }

      else -> {
        val intValue = ((value as cb.l_2).a as Number).toInt()
        // Only positive values are decremented; for example, 3 calls i with 2, and 0 leaves the
        // state alone.
        if (intValue > 0) {
          y.q_2.i(state as y.q_2, intValue - 1)
        }
      }
    }
  }
}
