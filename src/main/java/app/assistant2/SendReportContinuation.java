package app.assistant2;

import assistant.Chat;
import assistant.ChatModel;
import app.network.ApiException;

/**
 * Suspended-call frame for sendReport; conversation, model, prompt, tools and history survive each
 * suspension so the report can resume mid-send.
 */
public final class SendReportContinuation extends ib.c_2 {
    public Chat conversation;
    public String text;
    public ChatModel model;
    public String prompt;
    public rc.a0_2 tools;
    public ApiException history;
    public Object value;
    public int flags;
    public final AssistantSession owner;

    public SendReportContinuation(AssistantSession session, ib.c_2 continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The four nulls are ignored on resume; sendReport reads the saved fields from this frame.
        return this.owner.sendReport(null, null, null, null, this);
    }
}
