/*
 * Sends each url and source as a SubmitRequest through trySend on the holder's channel, so submit
 * never suspends.
 */
package state

import app.browser.data.ChannelHolder
import app.browser3.SourceInput
import app.browser3.SubmitRequest

public class SourceSubmitter(
    val repository: ChannelHolder,
) {
    public fun submit(url: String, source: SourceInput) {
        repository.channel.trySend(SubmitRequest(url, source))
    }
}
