/*
 * Event carrying a URL; same shape as LinkClicked but a separate type.
 */
package app.assistant3

data class UserLinkClicked(val url: String) : AssistantEvent
