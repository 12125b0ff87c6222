/*
 * Exposes the Kotlin function object that an implementing adapter delegates to.
 */
package kotlin.jvm.internal;

public interface FunctionAdapter {
    kotlin.Function<?> getFunctionDelegate();
}
