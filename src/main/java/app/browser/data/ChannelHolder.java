package app.browser.data;

import app.review.e1_2;
import app.review.n0_2;
import app.review.s0;

public final class ChannelHolder {
    /**
     * The fields below derive from this channel, so it has to be declared first.
     */
    public final dc.e_2 channel = s5.v_2.a(-2, 6, null);
    public final ec.d_2 eventFlow = s0.p(this.channel);
    public final e1_2 stateFlow = s0.b(null);
    /**
     * Wraps stateFlow, which therefore has to be initialized before this line.
     */
    public final n0_2 sharedEvents = new n0_2(this.stateFlow);
}
