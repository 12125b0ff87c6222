/*
 * Event pairing a tapped product with its source; chat suggestions pass "chat".
 */
package app.assistant3

import assistant.AssistantProduct

data class ProductClicked(val product: AssistantProduct, val source: String) : AssistantEvent
