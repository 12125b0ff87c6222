/*
 * Marks a delegatable node that receives raw key events before and after dispatch.
 */
package app.utils;

import android.view.KeyEvent;

import androidx.compose.ui.node.DelegatableNode;

public interface KeyInputHandler extends DelegatableNode {
    boolean onKeyEvent(KeyEvent event);
    boolean onPreKeyEvent(KeyEvent event);
}
