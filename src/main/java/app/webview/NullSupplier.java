package app.webview;

import functions.Action;

/**
 * Shared action that always returns null.
 */
public final class NullSupplier implements Action {
    public static final NullSupplier INSTANCE = new NullSupplier();

    @Override
    public final Object invoke() {
        return null;
    }
}
