package kotlin.jvm.internal;

public final class n_2 extends MutablePropertyReference1Impl implements kotlin.reflect.KMutableProperty1 {
    public n_2(String name, String signature) {
        // Bound to no receiver, with owner class SemanticsPropertiesKt and a flags value of 1.
        super(CallableReference.NO_RECEIVER, androidx.compose.ui.semantics.SemanticsPropertiesKt.class, name, signature, 1);
    }

    public final void c() {
        ((n_2) (kotlin.reflect.KMutableProperty1) getReflected()).c();
    }

    @Override
    public final kotlin.reflect.KCallable computeReflected() {
        // The reflected form is the stdlib's own property reference for this object.
        return Reflection.mutableProperty1(this);
    }

    @Override
    public final Object invoke(Object receiver) {
        c();
        // This path always throws, because both invoke and get end in throw null.
        throw null;
    }

    @Override
    public final Object get(Object receiver) {
        throw null;
    }
}
