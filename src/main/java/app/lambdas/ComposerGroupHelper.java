package app.lambdas;

import app.di.DoubleCheckProvider;
import app.di.ProviderSwitch;
import app.di.ScopedProvider;
import javax.inject.Provider;

/**
 * Static helpers shared by generated toString/hashCode bodies, and the cached switching providers of the
 * application container.
 */
public final class ComposerGroupHelper {
    private ComposerGroupHelper() {
    }

    public static String build(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendAndBuild(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** One step of a 31-based hash: adds the float's hash to the running value, then multiplies. */
    public static int mixHash(float value, int hash, int multiplier) {
        return (hash + Float.hashCode(value)) * multiplier;
    }

    /** The provider of object {@code id}: built by the container on the first get(), then cached. */
    public static Provider provider(ProviderSwitch container, int id) {
        return DoubleCheckProvider.of(new SwitchingProvider(container, id));
    }

    static final class SwitchingProvider implements ScopedProvider {
        private final ProviderSwitch container;
        private final int id;

        SwitchingProvider(ProviderSwitch container, int id) {
            this.container = container;
            this.id = id;
        }

        @Override
        public Object get() {
            return container.create(id);
        }
    }
}
