package app.lambdas

import app.di.DoubleCheckProvider
import app.di.ScopedProvider
import javax.inject.Provider

/**
 * Shared helpers the generated and data classes call: the component's cached providers, and the
 * tails of toString and hashCode bodies.
 */
object ComposerGroupHelper {

    /**
     * The component's switch: builds the object with the given provider id, asking the
     * component's other providers for its dependencies.
     */
    fun interface Switch {
        fun build(id: Int): Any?
    }

    /** Asks the component's switch for object [id] on every get(). */
    class SwitchingProvider(@JvmField val component: Switch, @JvmField val id: Int) : ScopedProvider {
        override fun get(): Any? = component.build(id)
    }

    /**
     * A provider of object [id] that builds it once, on the first get(), and then returns the same
     * instance.
     */
    @JvmStatic
    fun provider(component: Switch, id: Int): Provider<*> =
        DoubleCheckProvider.of(SwitchingProvider(component, id))

    /** Appends [value] and [suffix] to [builder] and returns the text. */
    @JvmStatic
    fun build(builder: StringBuilder, value: String?, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /** Appends [value] and [suffix] to [builder] and returns the text. */
    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, value: Int, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    /** One step of a field-by-field hash: (hash of [value] + [hash]) * [factor]. */
    @JvmStatic
    fun mixHash(value: Float, hash: Int, factor: Int): Int = (value.hashCode() + hash) * factor
}
