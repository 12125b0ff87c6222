/*
 * Resolves a tapped link against the message text. A resolved link emits ProductClicked, and an
 * unresolved one emits a plain link event.
 */
package app.assistant3

import assistant.LinkIndex
import assistant.Message

internal class LinkClickHandler(private val repository: LinkIndex, private val chatContext: Message, private val onLink: (Any) -> Unit, private val kind: Int) : (String) -> Unit {
    override operator fun invoke(target: String) {
        // Kind 0 tags "user_link" and falls back to UserLinkClicked. Other kinds use "text_link"
        // and LinkClicked.
        when (kind) {
            0 -> {
                val product = repository.resolve(target, chatContext.text)
                if (product != null) onLink(ProductClicked(product, "user_link")) else onLink(UserLinkClicked(target))
            }
            else -> {
                val product = repository.resolve(target, chatContext.text)
                if (product != null) onLink(ProductClicked(product, "text_link")) else onLink(LinkClicked(target))
            }
        }
    }
}
