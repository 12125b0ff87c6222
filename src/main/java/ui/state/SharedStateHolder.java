/*
 * Keeps one static, mutable CoroutineScope slot, which stays null until some caller assigns it.
 */
package ui.state;

import kotlinx.coroutines.CoroutineScope;

public final class SharedStateHolder {
    public static final SharedStateHolder instance = new SharedStateHolder();
    public static CoroutineScope sharedState = null;
}
