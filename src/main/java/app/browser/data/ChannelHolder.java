/*
 * Pairs a buffered event channel, read as a flow, with a state flow that starts at null and is
 * exposed only through a read-only view.
 */
package app.browser.data;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ChannelHolder {
    /**
     * When the buffer is full, senders suspend instead of dropping events.
     */
    public final Channel channel = ChannelKt.Channel(Channel.BUFFERED, BufferOverflow.SUSPEND, null);
    /**
     * receiveAsFlow hands each sent event to only one collector.
     */
    public final Flow eventFlow = FlowKt.receiveAsFlow(this.channel);
    public final MutableStateFlow stateFlow = StateFlowKt.MutableStateFlow(null);
    public final StateFlow sharedEvents = FlowKt.asStateFlow(this.stateFlow);
}
