/*
 * Passes raw key events to optional callbacks, wrapping each event in a ComposeKeyEvent first.
 */
package app.utils;

import android.view.KeyEvent;

import kotlin.jvm.functions.Function1;

import androidx.compose.ui.Modifier.Node;

public final class KeyInputNode extends Node implements KeyInputHandler {
    public Function1 onKeyEventCallback;
    public Function1 onPreKeyEventCallback;

    @Override
    public boolean onPreKeyEvent(KeyEvent event) {
        // The callback's Boolean is the result, and true means the event was consumed. With no
        // callback set, the event is left unconsumed and false is returned.
        Function1 function1 = this.onPreKeyEventCallback;
        if (function1 != null) {
            return ((Boolean) function1.invoke(new ComposeKeyEvent(event))).booleanValue();
        }
        return false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        Function1 function1 = this.onKeyEventCallback;
        if (function1 != null) {
            return ((Boolean) function1.invoke(new ComposeKeyEvent(event))).booleanValue();
        }
        return false;
    }
}
