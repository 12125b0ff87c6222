/*
 * Event for a tapped prompt kind; chat suggestions pass false for isProductPage.
 */
package app.assistant3

data class PromptTapped(val kind: String, val isProductPage: Boolean) : AssistantEvent
