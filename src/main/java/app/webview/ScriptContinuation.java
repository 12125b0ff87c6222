/*
 * Holds the state of WebDiagnosticHost.runDiagnostics while the call is suspended. On each
 * resumption it records the result, sets the sign bit of flags, and calls runDiagnostics again
 * with itself as the continuation.
 */
package app.webview;

import coroutine.impl.ContinuationImpl;

import raltario.MutexLock;

public final class ScriptContinuation extends ContinuationImpl {
    public ToolRequest state;
    public MutexLock resultHolder;
    public int index;
    public Object value;
    public int flags;
    public final WebDiagnosticHost owner;

    public ScriptContinuation(WebDiagnosticHost ozonWebViewDiagnosticsV2, ContinuationImpl completion) {
        super(completion);
        this.owner = ozonWebViewDiagnosticsV2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.flags |= Integer.MIN_VALUE;
        return this.owner.runDiagnostics(null, this);
    }
}
