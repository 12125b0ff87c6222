/*
 * Event carrying a URL, emitted by the chat link preview callback.
 */
package app.assistant3

data class LinkClicked(val url: String) : AssistantEvent
