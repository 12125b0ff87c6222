package app.assistant2;

import assistant.Chat;
import assistant.ReportReason;
import app.network.ApiException;

/**
 * Suspended-call frame for sendReport; conversation, model, prompt, tools and history survive each
 * suspension so the report can resume mid-send.
 */
public final class SendReportContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Chat conversation;
    public String text;
    public ReportReason model;
    public String prompt;
    public kotlinx.serialization.json.JsonObject tools;
    public ApiException history;
    public Object value;
    public int flags;
    public final ChatViewModel owner;

    public SendReportContinuation(ChatViewModel session, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The four nulls are ignored on resume; reportDialog reads the saved fields from this frame.
        return this.owner.reportDialog(null, null, null, null, this);
    }
}
