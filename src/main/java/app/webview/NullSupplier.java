/*
 * Shared no-argument function that always returns null; use INSTANCE rather than creating new
 * objects.
 */
package app.webview;

import kotlin.jvm.functions.Function0;

public final class NullSupplier implements Function0 {
    public static final NullSupplier INSTANCE = new NullSupplier();

    @Override
    public final Object invoke() {
        return null;
    }
}
