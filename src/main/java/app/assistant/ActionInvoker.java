/*
 * Turns a stored callback and string into a function with no arguments, and which branch runs
 * depends on index. Index 0 wraps the string in a LinkClicked before passing it on. Indices 1
 * through 10 pass the raw string. Any other index, negatives included, wraps the string in an
 * OpenUrl. Every branch ends by returning Unit.INSTANCE.
 */
package app.assistant;

import kotlin.Unit;

import app.sync3.OpenUrl;

public final class ActionInvoker implements kotlin.jvm.functions.Function0 {
    public final int index;
    public final kotlin.jvm.functions.Function1 callback;
    public final String argument;

    /**
     * Parameters come in as callback, string and index, which is not the order the fields are
     * declared in. The string is stored once and used unchanged by every branch.
     */
    public ActionInvoker(kotlin.jvm.functions.Function1 function1, String fqn, int i) {
        this.index = i;
        this.callback = function1;
        this.argument = fqn;
    }

    @Override
    public final Object invoke() {
        // Example: index 3 with argument "x" calls the callback with "x", while index 11 calls it
        // with new OpenUrl("x").
        switch (index) {
            case 0:
                LinkClicked indicatorColor = new LinkClicked(this.argument);
                this.callback.invoke(indicatorColor);
                return Unit.INSTANCE;
            case 1:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 2:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 3:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 4:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 5:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 6:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 7:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 8:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 9:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            case 10:
                this.callback.invoke(this.argument);
                return Unit.INSTANCE;
            // Catches every index outside 0 to 10, so out-of-range values never throw here.
            default:
                OpenUrl outbound = new OpenUrl(this.argument);
                this.callback.invoke(outbound);
                return Unit.INSTANCE;
        }
    }
}
