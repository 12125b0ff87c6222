/*
 * Captures a generic Java type at runtime and exposes both the type and its raw class. Both are
 * canonicalized through Gson's $Gson$Types helpers. The type comes either from the type argument
 * of an anonymous direct subclass or from an explicit Type. Equality compares the canonical types,
 * and hashCode returns a hash cached at construction.
 */
package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public class TypeToken<T> {
    public final Class rawType;
    public final Type type;
    /**
     * Hash of the canonical type, computed once in the constructor and returned unchanged by
     * hashCode().
     */
    public final int hashCodeValue;

    /**
     * Reads the direct superclass's type argument. For example, new TypeToken<List<String>>() {}
     * yields type List<String> and rawType List. A subclass of raw TypeToken throws the message
     * about the missing type argument.
     */
    public TypeToken() {
        Type genericSuperclass = getClass().getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) genericSuperclass;
            if (parameterized.getRawType() == TypeToken.class) {
                this.type = $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
                this.rawType = $Gson$Types.getRawType(this.type);
                this.hashCodeValue = this.type.hashCode();
                return;
            }
        } else if (genericSuperclass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }
        // Reached when the superclass is parameterized but is not TypeToken, or is a plain class
        // other than TypeToken. This is the case for a subclass of a subclass.
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    public TypeToken(Type type) {
        // A null type fails here with NullPointerException, before canonicalizing.
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hashCodeValue = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares canonical types, so tokens for the same type made by the two different
        // constructors are equal. A null or non-TypeToken argument gives false.
        if (obj instanceof TypeToken) {
            Type type = ((TypeToken) obj).type;
            if ($Gson$Types.equals(this.type, type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hashCodeValue;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
