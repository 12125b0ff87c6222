package app.assistant2;

import app.shell.support.TaggedHolder;
import assistant.AssistantProduct;
import q8.StringResources;

import java.util.LinkedHashMap;

/**
 * Handles agent events for one conversation: launches tool calls, fails on errors, and saves
 * streamed tokens.
 */
public final class ToolCallHandler implements ec.j_2 {
    public final dc.t_2 repository;
    public final TaggedHolder dispatcher;
    public final String conversationId;
    public final l9.ProductStore chatClient;
    public final AssistantProduct toolRegistry;

    public ToolCallHandler(dc.t_2 repository, TaggedHolder dispatcher, String str, l9.ProductStore productStore, AssistantProduct assistantProduct) {
        this.repository = repository;
        this.dispatcher = dispatcher;
        this.conversationId = str;
        this.chatClient = productStore;
        this.toolRegistry = assistantProduct;
    }

    /**
     * Returns COROUTINE_SUSPENDED only when saving a token suspends; unknown event kinds are
     * ignored and return the unit value.
     */
    @Override
    public final Object c(Object obj, gb.c_2 continuation) {
        AgentEvent event = (AgentEvent) obj;
        String str = event.kind;
        rc.a0_2 data = event.data;
        // Switching on hashCode is only a shortcut; each case rechecks equals, so a hash collision
        // with an unknown kind falls through to break.
        switch (str.hashCode()) {
            case -416479067:
                if (str.equals("tool_call")) {
                    String toolId = StringResources.getField("tool_id", data);
                    String toolName = StringResources.getField("tool_name", data);
                    Object rawArgs = data.get("args");
                    // A missing or non-object args value is replaced by an empty map, so the tool
                    // always receives an argument object.
                    rc.a0_2 args = rawArgs instanceof rc.a0_2 ? (rc.a0_2) rawArgs : null;
                    if (args == null) {
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        args = new rc.a0_2(linkedHashMap);
                    }
                    ToolResultSender sender = new ToolResultSender(this.chatClient, toolName, args, this.toolRegistry, this.conversationId, toolId, null);
                    // The task is keyed by conversation and tool id, so the dispatcher can tell
                    // calls within the same conversation apart.
                    this.dispatcher.launchKeyed(this.conversationId, toolId, sender);
                }
                break;
            case 96784904:
                if (str.equals("error")) {
                    String message = StringResources.getField("message", data);
                    // A blank server message is replaced with a fixed fallback text, so the thrown
                    // exception always carries readable text.
                    if (yb.m_2.Q(message)) {
                        message = "Не удалось собрать сводку";
                    }
                    // Throwing aborts collection of the event stream, so the caller sees the error
                    // as a failure rather than a normal end.
                    throw new IllegalStateException(String.valueOf(message));
                }
                break;
            case 110541305:
                if (str.equals("token")) {
                    Object objSave = ((dc.s_2) this.repository).d.q(continuation, StringResources.getField("text", data));
                    // The suspended marker must be passed up unchanged so the caller suspends too;
                    // any other result falls through to completion.
                    if (objSave == hb.a_2.COROUTINE_SUSPENDED) {
                        return objSave;
                    }
                }
                break;
        }
        return cb.c0_2.a;
    }
}
