/*
 * Handles agent stream events one at a time, chosen by event kind. A tool_call event becomes a
 * ToolResultSender, launched through the dispatcher under the conversation id and the event's tool
 * id. An error event stops collection with an exception, and a token event forwards its text into
 * the producer scope. Other kinds are ignored, and every field is final, so nothing changes
 * between events.
 */
package app.assistant2;

import app.agent.AgentContext;
import app.shell.support.TaggedHolder;
import assistant.AssistantProduct;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.text.StringsKt;
import kotlinx.coroutines.channels.ProducerScope;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.serialization.json.JsonObject;
import util.JsonFieldsKt;

import java.util.LinkedHashMap;

public final class ToolCallHandler implements FlowCollector {
    public final ProducerScope repository;
    public final TaggedHolder dispatcher;
    public final String conversationId;
    public final AgentContext chatClient;
    public final AssistantProduct toolRegistry;

    public ToolCallHandler(ProducerScope repository, TaggedHolder dispatcher, String str, AgentContext productStore, AssistantProduct assistantProduct) {
        this.repository = repository;
        this.dispatcher = dispatcher;
        this.conversationId = str;
        this.chatClient = productStore;
        this.toolRegistry = assistantProduct;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        AgentEvent event = (AgentEvent) obj;
        String str = event.getKind();
        JsonObject data = event.getData();
        // Each hashCode match is confirmed with equals, so an unknown kind that happens to share a
        // hash still falls through to Unit.
        switch (str.hashCode()) {
            case -416479067:
                if (str.equals("tool_call")) {
                    String toolId = JsonFieldsKt.stringField("tool_id", data);
                    String toolName = JsonFieldsKt.stringField("tool_name", data);
                    Object rawArgs = data.get("args");
                    // A missing or non-object args value turns into an empty JsonObject, so the
                    // sender always gets an object.
                    JsonObject args = rawArgs instanceof JsonObject ? (JsonObject) rawArgs : null;
                    if (args == null) {
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        args = new JsonObject(linkedHashMap);
                    }
                    ToolResultSender sender = new ToolResultSender(this.chatClient, toolName, args, this.toolRegistry, this.conversationId, toolId);
                    this.dispatcher.launchKeyed(this.conversationId, toolId, sender);
                }
                break;
            case 96784904:
                if (str.equals("error")) {
                    String message = JsonFieldsKt.stringField("message", data);
                    // A blank message is swapped for a fixed fallback text, so the exception never
                    // carries an empty message.
                    if (StringsKt.isBlank(message)) {
                        message = "Не удалось собрать сводку";
                    }
                    // The exception leaves emit and ends the collection, so events after an error
                    // are not handled.
                    throw new IllegalStateException(String.valueOf(message));
                }
                break;
            case 110541305:
                if (str.equals("token")) {
                    Object objSave = this.repository.send(JsonFieldsKt.stringField("text", data), continuation);
                    // If send suspends, the marker is passed up, and the continuation handed to
                    // send resumes the collector once the text is accepted.
                    if (objSave == CoroutineSingletons.COROUTINE_SUSPENDED) {
                        return objSave;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
