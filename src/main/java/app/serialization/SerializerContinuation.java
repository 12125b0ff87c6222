/*
 * Holds the locals of JsonTreeParser.readObjectAsync while the call is suspended. On resume it
 * stores the incoming result, sets the sign bit of flags, and re-enters readObjectAsync with
 * itself as the continuation, so the state comes from these fields rather than from the null
 * argument.
 */
package app.serialization;

import java.util.LinkedHashMap;

import core.RecursionScope;

import coroutine.impl.BaseContinuation;
import coroutine.impl.ContinuationImpl;

public final class SerializerContinuation extends ContinuationImpl {
    public LinkedHashMap bufferMap;
    public String currentKey;
    public int position;
    public Object lastValue;
    public int flags;
    public final JsonTreeParser owner;
    public JsonTreeParser stateHolder;
    public RecursionScope resultHolder;

    public SerializerContinuation(JsonTreeParser downloadPlannerV2, BaseContinuation completion) {
        super(completion);
        this.owner = downloadPlannerV2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.lastValue = result;
        // In the Kotlin coroutine state-machine layout, the sign bit marks this call as a
        // resumption rather than a fresh start.
        this.flags |= Integer.MIN_VALUE;
        return JsonTreeParser.readObjectAsync(this.owner, null, this);
    }
}
