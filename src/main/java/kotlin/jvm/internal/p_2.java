/*
 * Declaration container for use when Kotlin reflection is absent: it wraps a Java Class, compares
 * and hashes by it, and reports that reflection is missing instead of listing members.
 */
package kotlin.jvm.internal;

public final class p_2 implements ClassBasedDeclarationContainer {
    public final Class jClass;

    public p_2(Class jClass) {
        // A null class is rejected at construction.
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        this.jClass = jClass;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final java.util.Collection getMembers() {
        throw new kotlin.jvm.KotlinReflectionNotSupportedError();
    }

    @Override
    public final boolean equals(Object obj) {
        // Two wrappers of the same Class are equal, which matches hashCode.
        return (obj instanceof p_2) && Intrinsics.areEqual(this.jClass, ((p_2) obj).jClass);
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
